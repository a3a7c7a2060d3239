/*
 * Shows one product's detail screen, with a cart badge, a back button and a tappable cart area.
 * onCreate reads the product from the intent and optionally sends a tracking event. It then wires
 * the header, builds a DetailProduct inside llRoot, and routes banner clicks to
 * BannerDetailActivity as JSON. The DetailProduct listener refreshes the badge and posts
 * UpdateCartEvent on EventBus when a product is added, and shows a toast and closes the screen on
 * request or failure messages. onDestroy stops DetailProduct's timer and releases the static
 * llRoot only when it still belongs to this instance.
 */
package fenvolix.com.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.ProductImageList;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.object.DetailProduct;
import fenvolix.com.android.object.ShareData;

public class ProductDetailActivity extends BaseOnActivity
{
    TextView tvNavigator, tvBadge;
    ImageView ivBack;
    /**
     * Stays null when the intent has no "product" extra, and is handed to DetailProduct either
     * way.
     */
    ProductModel model;
    FrameLayout flContainer;
    DetailProduct detailProduct;
    /**
     * Because this is static, every new instance overwrites it, and it keeps a reference to the
     * latest instance's layout until that instance is destroyed.
     */
    public static LinearLayout llRoot;
    public String origin_ga;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //Bundle
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            if (b.containsKey("product"))
            {
                model = (ProductModel) b.getSerializable("product");
            }

            if (b.containsKey("origin_ga"))
            {
                origin_ga = b.getString("origin_ga");
                // Reads model.matCode, so it depends on the "product" extra having been read just
                // above.
                trackerGA(origin_ga, model.matCode);
            }
        }

        tvBadge = (TextView) findViewById(fenvolix.com.scgpromt.R.id.tvBadge);

        ivBack = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        if (ivBack != null)
        {
            ivBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }


        tvNavigator = (TextView) findViewById(R.id.tvNavigator);
        tvNavigator.setText("รายละเอียดสินค้า");

        flContainer = (FrameLayout) findViewById(fenvolix.com.scgpromt.R.id.flContainer);
        // Tapping the cart area opens the main menu on the cart tab. NEW_TASK with CLEAR_TASK
        // clears the existing task so the menu becomes its root.
        flContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ProductDetailActivity.this, TabMainMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("tab", "TAB_CART");
                startActivity(intent);
            }
        });
        // Must run after tvBadge is found above, since updateBadge writes to it.
        updateBadge();

        // listenner is a field initializer, so it is already set when onCreate builds
        // DetailProduct.
        detailProduct = new DetailProduct(this, model, listenner);
        llRoot = (LinearLayout) findViewById(R.id.llRoot);
        llRoot.addView(detailProduct.getLayout());
        // DetailProduct gets its container only after its layout has been added to it.
        detailProduct.setRoot(llRoot);

        detailProduct.setOnClickBannerListener(new DetailProduct.ClickBannerListener()
        {
            @Override
            public void onClickBanner(BannerEventModel event)
            {
                String json = new Gson().toJson(event);
                Intent intent = new Intent(ProductDetailActivity.this, BannerDetailActivity.class);
                intent.putExtra("data", json);
                startActivity(intent);
            }
        });
    }


    public void trackerGA(String origin_ga, String matCode)
    {
        getInstance().tracker(matCode, "PRODUCT_DETAIL", origin_ga);

    }

    private void updateBadge()
    {
        // Counts the items in the shared cart and falls back to 0 if the cart or its list is null.
        // For example, three products in the cart show "3".
        int item = (ShareData.cartModel != null && ShareData.cartModel.arLstProductModel != null) ? ShareData.cartModel.arLstProductModel.size() : 0;
        // Concatenating with "" turns the count into text; setText(int) would treat the number as
        // a resource id.
        tvBadge.setText("" + item);
    }

    private DetailProduct.AddProductListener listenner = new DetailProduct.AddProductListener()
    {
        @Override
        public void onAdded()
        {
            updateBadge();
            // The event is broadcast on the default EventBus so other subscribed screens can
            // refresh their cart view.
            EventBus.getDefault().post(new UpdateCartEvent());
        }

        @Override
        public void onAddMore()
        {
            finish();
        }

        @Override
        public void onRefresh(ProductModel model)
        {

        }

        @Override
        public void onRequestProductForSale(String message)
        {
            toastMessage(message);
            finish();
        }

        @Override
        public void onRequestProductStock(String message)
        {
            toastMessage(message);
            finish();
        }

        @Override
        public void onFailler(String message)
        {
            toastMessage(message);
            finish();
        }

        @Override
        public void onClickImagePreview(ProductImageList imageModel)
        {
            Intent intent = new Intent(ProductDetailActivity.this, activityZoomPic.class);
            intent.putExtra("url_report", imageModel.ImageName);
            startActivity(intent);
        }

    };

    @Override
    protected void onDestroy()
    {
        // Stops DetailProduct's timer before the activity is torn down.
        detailProduct.cancelTimer();
        // The context check makes sure a newer instance's layout stored in llRoot is left in
        // place.
        if (llRoot != null && llRoot.getContext() == this)
        {
            llRoot = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
