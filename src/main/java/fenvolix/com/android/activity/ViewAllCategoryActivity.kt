/*
 * Lists the products passed as a JSON array in the "product" extra, using
 * ViewAllProductRankAdapter in a vertical RecyclerView, and keeps a cart-count badge current.
 * onCreate sets the badge once from ShareData.cartModel. After that, the EventBus subscriber
 * onEvent refreshes it on each UpdateCartEvent. Registration happens only on the product path and
 * is undone in onDestroy. Tapping the cart container restarts TabMainMenuActivity on its cart tab
 * in a fresh task.
 */
package fenvolix.com.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_view_all_category.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import fenvolix.com.android.BaseObject.BaseOnActivity
import fenvolix.com.android.EventBusCustom.UpdateCartEvent
import fenvolix.com.android.R
import fenvolix.com.android.adapter.ViewAllProductRankAdapter
import fenvolix.com.android.model.BannerEventModel
import fenvolix.com.android.model.ProductCategoryListModel
import fenvolix.com.android.model.ProductModel
import fenvolix.com.android.model.ProductRankRecommendModel
import fenvolix.com.android.model.ProductRankRegularlyModel
import fenvolix.com.android.`object`.ShareData

class ViewAllCategoryActivity : BaseOnActivity() {
    /**
     * Empty by default; filled from the origin_ga extra when present.
     */
    var origin_ga = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all_category)

        val i = intent
        val bundle = i.extras

        if(bundle != null){

            if(bundle.containsKey("product")){

                // EventBus rejects registering the same subscriber twice, so the check guards the
                // call.
                if(!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this)
                }

                val json = bundle.getString("product")
                // The anonymous TypeToken subclass keeps the generic List<ProductModel> type at
                // runtime, so Gson builds ProductModel items rather than untyped maps.
                val listType = object : TypeToken<List<ProductModel>>() {

                }.type
                val arLstProduct = Gson().fromJson<ArrayList<ProductModel>>(json, listType)

                if(arLstProduct.size == 0)
                    finish()

                bindView(arLstProduct)
            }

            if(bundle.containsKey("ItemFirstDisplayCount"))
                // Shows the ItemFirstDisplayCount extra as the result count inside a Thai label.
                tvResult.text = "จำนวน ${bundle.getInt("ItemFirstDisplayCount")} รายการ"

            if(bundle.containsKey("origin_ga"))
                origin_ga = bundle.getString("origin_ga") ?: ""

        }else
            finish()

        // A null cart or list shows 0; a cart holding three products shows 3.
        tvBadge.text = (ShareData.cartModel?.arLstProductModel?.size ?: 0).toString()
    }

    private fun bindView(arLstProduct: java.util.ArrayList<ProductModel>){
        // The adapter's click callbacks are left empty; this screen handles only the back and cart
        // taps itself.
        val rvAdapter = ViewAllProductRankAdapter(this,origin_ga,arLstProduct,object: ViewAllProductRankAdapter.OnItemClickListener {
            override fun onClickBanner(bannerModel: BannerEventModel) {
            }

            override fun onSelectCategoryProduct(view: View?, position: Int, cartModel: ProductCategoryListModel?) {
            }

            override fun onClickViewAllProductRankRecommend(productRankRecommendModel: ProductRankRecommendModel?) {
            }

            override fun onClickViewAllProductRankRegularly(productRankRegularlyModel: ProductRankRegularlyModel?) {
            }

        })

        recycleView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        recycleView.adapter = rvAdapter

        flContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val launchNextActivity = Intent(this@ViewAllCategoryActivity, TabMainMenuActivity::class.java)
                // NEW_TASK together with CLEAR_TASK discards the existing back stack, so the main
                // menu starts fresh on the cart tab.
                launchNextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                launchNextActivity.putExtra("tab", "TAB_CART")
                startActivity(launchNextActivity)
                finish()
            }
        })

        ivBack.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })

    }

    /**
     * Called by EventBus on each posted UpdateCartEvent. It counts the products in
     * ShareData.cartModel, defaults to 0 when the list is null, and updates the badge only if the
     * view exists.
     */
    @Subscribe
    fun onEvent(event: UpdateCartEvent){
        BaseOnActivity.getInstance().Log(event.toString())
        var totalCart = 0

        if(ShareData.cartModel?.arLstProductModel != null){
            totalCart = ShareData.cartModel.arLstProductModel.size
        }

        if(tvBadge != null)
            tvBadge.text = totalCart.toString()
    }

    /**
     * Unregisters so EventBus stops delivering events to the destroyed activity. The isRegistered
     * check covers launches that never registered.
     */
    override fun onDestroy() {
        super.onDestroy()

        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this)
        }
    }
}
