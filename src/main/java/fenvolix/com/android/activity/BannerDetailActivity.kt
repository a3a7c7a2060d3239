/*
 * Shows one banner's details, reached either from a push launch carrying "from_firebase" and
 * "banner_id" or from an in-app launch carrying the banner as JSON under "data". The push path
 * first signs in again with the stored user and password through processLogin and saves the
 * returned token, and only then calls callApiGetBannerDetail. Without stored credentials it hands
 * the banner id to LoginActivity instead. Both paths end in the same detail request, whose
 * response runs verifyData, bindView and bindEvent in that order. The bannerId field carries the
 * id from onCreate to the open-link tracker in bindEvent.
 */
package fenvolix.com.android.activity

import fenvolix.com.android.API.ApiHelper

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_banner_detail.*

import org.json.JSONObject

import fenvolix.com.android.API.ApiManager
import fenvolix.com.android.API.PicassoTrustAll
import fenvolix.com.android.BaseObject.BaseApplication
import fenvolix.com.android.BaseObject.BaseOnActivity
import fenvolix.com.android.BaseObject.SharePreferenceManager
import fenvolix.com.android.CallApi.GetBannerDetailResponse
import fenvolix.com.android.R
import fenvolix.com.android.activity.Login.LoginActivity
import fenvolix.com.android.model.BannerDetailModel
import fenvolix.com.android.model.BannerEventModel
import fenvolix.com.android.`object`.utils

class BannerDetailActivity : BaseOnActivity() {
    /**
     * Set by either intent path before any click listener exists, and read by the open-link
     * tracker; it stays empty if the activity finishes early.
     */
    var bannerId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_banner_detail)

        val i = intent
        val bundle = i.extras

        // A launch without extras, or with extras holding neither key, finishes the activity at
        // once without showing anything.
        if(bundle != null){

            if(bundle.containsKey("from_firebase")){

                var user = SharePreferenceManager.getData("user")
                var password = SharePreferenceManager.getData("password")

                // Both stored values must be non-empty to try the silent login; a saved user with
                // an empty password, for example, goes to the login screen instead.
                if(user.length > 0 && password.length > 0){
                    bannerId = bundle.getString("banner_id")!!
                    processLogin(bannerId)
                }else{
                    var i = Intent(this,LoginActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // The banner id travels with the login intent, the same way openLogin passes
                    // it.
                    i.putExtra("banner_id", bundle.getString("banner_id"))
                    startActivity(i)
                    this.finish()
                }
            }else if(bundle.containsKey("data")){

                val jSON = bundle.getString("data")

                // Only the BannerID of the deserialized BannerEventModel is used here.
                var banner = Gson().fromJson(jSON,BannerEventModel::class.java)

                callApiGetBannerDetail(banner.BannerID)

                bannerId = banner.BannerID

                // Records a detail view for this banner; a later link tap records "openlink" under
                // the same id.
                tracker(banner.BannerID,"BANNER","detail")

            }else
                this.finish() //intent data not found

        }else
            this.finish() //intent data not found
    }

    /**
     * Returns true when other activities sit below this one in the task, so back can simply
     * finish. False means this is the task root, and back opens TabMainMenuActivity instead.
     */
    fun isFinishActivity(): Boolean? {
        if (!isTaskRoot)
            return true
        return false
    }

    private fun callApiGetBannerDetail(bannerId: String){
        try {
            val json = JSONObject()
            json.put("BannerID", bannerId)

            val apiParams = ApiManager.ApiMangerParams()
            apiParams.jRequest = json
            apiParams.url = ApiHelper.URL_GET_BANNER_DETAIL

            // verifyData must run before bindView and bindEvent. Because bindEvent is only called
            // from this callback, the back arrow and the link do nothing until a response arrives.
            GetBannerDetailResponse(this, apiParams, object : GetBannerDetailResponse.ResponseApi {
                override fun onPrepare() {

                }

                override fun onResponse(bannerDetailModel: BannerDetailModel?) {
                    verifyData(bannerDetailModel!!)
                    bindView(bannerDetailModel)
                    bindEvent()

                }
            })
        } catch (e: Exception) {
            BaseOnActivity.getInstance().Log(e.toString())
        }
    }

    /**
     * Hides each optional view whose model field is null or empty (TextUtils.isEmpty treats both
     * alike) and shows it otherwise. tvTitle's visibility is not touched.
     */
    fun verifyData(model: BannerDetailModel){

        if(TextUtils.isEmpty(model.Description)){
            tvBannerDetail.visibility = View.GONE
        }else{
            tvBannerDetail.visibility = View.VISIBLE
        }

        if(TextUtils.isEmpty(model.PeriodText)){
            tvPeriodPromotion.visibility = View.GONE
        }else{
            tvPeriodPromotion.visibility = View.VISIBLE
        }

        if(TextUtils.isEmpty(model.ImageHighUrl)){
            ivBanner.visibility = View.GONE
        }else{
            ivBanner.visibility = View.VISIBLE
        }

        if(TextUtils.isEmpty(model.External_URL_Description)){
            tvExternal_URL_Description.visibility = View.GONE
        }else{
            tvExternal_URL_Description.visibility = View.VISIBLE
        }

        if(TextUtils.isEmpty(model.External_URL_Text)){
            tvExternal_URL_Text.visibility = View.GONE
        }else{
            tvExternal_URL_Text.visibility = View.VISIBLE
        }

    }

    fun bindView(model: BannerDetailModel){

        tvBannerDetail.text = model.Description
        tvPeriodPromotion.text = model.PeriodText
        tvTitle.text = model.Name
        tvExternal_URL_Description.text = model.External_URL_Description
        // Wrapping the link text in <u> and parsing it with Html.fromHtml renders it underlined.
        // The target URL goes into the view's tag for the click listener to read.
        val content = "<u>"+model.External_URL_Text+"</u>"
        tvExternal_URL_Text.text = Html.fromHtml(content)
        tvExternal_URL_Text.tag = model.External_URL

        // Loads the high-resolution image into ivBanner with the application context, then turns
        // on logging for the returned instance.
        val picasso = PicassoTrustAll.download(BaseApplication.getContext(),model.ImageHighUrl,ivBanner)
        picasso.setLoggingEnabled(true)
    }


    fun bindEvent(){
        ivBack.setOnClickListener {
            // When this is the task root, back clears the saved dealer value and opens
            // TabMainMenuActivity with CLEAR_TOP, so finishing does not leave the task empty.
            if(isFinishActivity()!!){
                finish()
            }else{
                SharePreferenceManager.save("dealer","")
                val launchNextActivity = Intent(this, TabMainMenuActivity::class.java)
                launchNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(launchNextActivity)
                finish()
            }
        }

        tvExternal_URL_Text.setOnClickListener {
            // The tag holds External_URL from bindView. When that is null the tap does nothing;
            // otherwise it logs an openlink event and opens the URL in VdoWebViewActivity.
            if(it.tag != null){
                val url = it.tag.toString()
                BaseOnActivity.getInstance().tracker(bannerId,"BANNER","openlink")
                val launchNextActivity = Intent(this, VdoWebViewActivity::class.java)
                launchNextActivity.putExtra("url",url)
                startActivity(launchNextActivity)
            }
        }
    }

    /**
     * Falls back to the login screen with the banner id and finishes this activity; used whenever
     * the silent login fails.
     */
    private fun openLogin(bannerId: String) {
        val i = Intent(this, LoginActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.putExtra("banner_id", bannerId)
        startActivity(i)
        finish()
    }

    /**
     * Signs in again with the stored credentials plus device details (OS version, app version name
     * from the package info, device id), without a progress dialog.
     */
    private fun processLogin(bannerId: String){
        try {
            val user = SharePreferenceManager.getData("user")
            val password = SharePreferenceManager.getData("password")
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName

            val json = JSONObject()
            json.put("password",password)
            json.put("username",user)
            json.put("device_type","android")
            json.put("os_version",utils.getOSVersion())
            json.put("app_version",version)
            json.put("device_id",utils.getUDID(this))

            val apiMangerParams = ApiManager.ApiMangerParams()
            apiMangerParams.url = ApiHelper.URL_AUTHENTICATE
            apiMangerParams.jRequest = json
            apiMangerParams.isShowDialog = false
            ApiManager(this, object : ApiManager.ApiManagerListener {
                override fun onUpdateView(jResponse: JSONObject) {

                }

                // The response's "value" field is saved as the token before the banner detail is
                // requested. If the field is missing, getString throws and the flow goes to
                // openLogin.
                override fun onSuccess(jResponse: JSONObject) {
                    try {
                        SharePreferenceManager.save("token",jResponse.getString("value"))
                        callApiGetBannerDetail(bannerId)
                    } catch (e: Exception) {
                        BaseOnActivity.getInstance().Log(e.toString())
                        openLogin(bannerId)
                    }
                }

                override fun onSuccess(response: String) {

                }

                // openLogin is posted to the UI thread because it starts an activity and finishes
                // this one.
                override fun onFail(jResponse: JSONObject) {
                    runOnUiThread { openLogin(bannerId) }
                }
            }).doPostRequest(apiMangerParams)
        } catch (e: Exception) {

        }
    }
}
