/*
 * Scans barcodes with the camera and either hands the code back over the event bus or searches for
 * it and opens the search results. onCreate reads the launch extras; when a "fragment" extra is
 * present the activity is in search mode and keeps the category list and dealer GUID to pass on.
 * onResume checks the camera permission and starts the scanner, onPause stops it, and handleResult
 * receives each decoded code. In search mode processSearch posts one product search, whose success
 * either opens ProductSearchResultActivity and finishes or resumes the preview for another scan.
 * The barcode is also stored in ShareData before either path runs.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.EventBusCustom.ScanBarcodeModel;
import fenvolix.com.android.model.ProductCategoryListModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * The scanner delivers codes to handleResult only after setResultHandler(this), which runs only
 * once camera permission is granted.
 */
public class ScanBarcodeActivity extends BaseOnActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    /**
     * Null or empty selects event mode; any non-empty value sends handleResult down the search
     * path.
     */
    private String fromFragment ;
    /**
     * Read from the launch intent only in search mode and passed unchanged to the results screen;
     * stays null otherwise.
     */
    private ArrayList<ProductCategoryListModel> arLstProductCategoryListModel;
    /**
     * Both stay null unless their extras come with a "fragment" extra; of the two, only
     * parentDealerGUID is forwarded to the results screen.
     */
    private String selectedCategory,parentDealerGUID;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);                // Set the scanner view as the content view
        Bundle data = getIntent().getExtras();
        // The other extras are read only when "fragment" is present, so a launch without it leaves
        // these fields null and selects event mode.
        if(data!=null && data.containsKey("fragment")){
        fromFragment = data.getString("fragment");
            arLstProductCategoryListModel = (ArrayList<ProductCategoryListModel>) getIntent().getSerializableExtra("ProductCategoryList");
            if (data.containsKey("CategorySelected")){
                selectedCategory = data.getString("CategorySelected");
            }
            if (data.containsKey("ParentDealerGUID")){
                parentDealerGUID = data.getString("ParentDealerGUID");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the app settings screen, so a permission
        // granted there starts the camera here.
        checkPermissionCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera; onResume starts it again through the permission check.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        rawResult.toString();
        // Stored in shared state on both paths, before the branch.
        ShareData.barcode= rawResult.toString();
        if (TextUtils.isEmpty(fromFragment)){
            String barcode= rawResult.toString();
            // The posted event is a ScanBarcodeModel wrapping another that holds the code text;
            // subscribers on the default EventBus receive it, then the scanner closes.
            ScanBarcodeModel BarcodeModel=new ScanBarcodeModel(barcode);
            BarcodeModel.setBarcode(rawResult.toString());
            ScanBarcodeModel customEvent = new ScanBarcodeModel(BarcodeModel);
            EventBus.getDefault().post(customEvent);
            finish();
        }else {
            processSearch(rawResult.toString());
            // Scanning resumes only if the search fails, so one code starts one search. Offline,
            // no search is sent.
            if (!utils.isNetworkAvailable(this))
                mScannerView.resumeCameraPreview(this);
            return;
        }
        // Reached only from the event branch, since the search branch returns above.
        mScannerView.resumeCameraPreview(this);
    }
    /**
     * Sends one keyword search for the scanned text, asking for the first page of up to 150
     * records with empty price, group and category filters.
     */
    private void processSearch(final String keyword){


        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        try {
            JSONObject temp = new JSONObject();
            JSONObject priceRangeObj = new JSONObject();
            priceRangeObj.put("start", "");
            priceRangeObj.put("end", "");
            temp.put("priceRange", priceRangeObj);
            temp.put("productGroup", "");
            // The dealer comes from ShareData, not from the ParentDealerGUID extra; that extra is
            // only forwarded to the results screen.
            temp.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
            temp.put("productCategory", "");
            temp.put("keyword", keyword);
            temp.put("RECORD_SIZE", 150);
            temp.put("PAGE_NUMBER", 1);
            params.url = ApiHelper.URL_PRODUCT_SEARCH;
            params.jRequest = temp;
        } catch (Exception ex) {
            Log.e("", "SearchProductActivity-->ex = " + ex.toString());
        }

        // Only onSuccess(JSONObject) and onFail act; the other two callbacks are left empty.
        ApiManager api = new ApiManager(this, new ApiManager.ApiManagerListener() {

            @Override
            public void onUpdateView(JSONObject obj) {

            }

            @Override
            public void onSuccess(JSONObject obj) {
                Log.e("", "SearchProductActivity-->success = " + obj.toString());
                // A response with no productList key makes obj.get throw, so it lands in the catch
                // and scanning resumes instead of taking the null branch.
                try {

                    // An array opens the results with the products re-serialised as a JSON string.
                    // An explicit null opens the results with an empty product string and the
                    // keyword. Any other value scans again.
                    if (obj.get("productList") instanceof JSONArray) {
                        JSONArray ProductArry = obj.getJSONArray("productList");
                        // The array is parsed into ProductModel objects and written back to JSON,
                        // so the results screen receives only the fields ProductModel declares.
                        Type listType = new TypeToken<List<ProductModel>>(){}.getType();
                        ArrayList<ProductModel> productModels = new ArrayList<ProductModel>();
                        productModels = new Gson().fromJson(ProductArry.toString(), listType);

                        Gson gson = new Gson();
                        String productSt = gson.toJson(productModels);
                        Intent intent = new Intent(ScanBarcodeActivity.this, ProductSearchResultActivity.class);
                        intent.putExtra("product", productSt);
                        // getInt and getString throw if RECORD_TOTAL or searchCriteria is missing.
                        // The catch below then logs and scans again, and the activity stays open.
                        intent.putExtra("RECORD_TOTAL", obj.getInt("RECORD_TOTAL"));
                        intent.putExtra("search_criteria", obj.getString("searchCriteria"));
                        intent.putExtra("ProductCategoryList", arLstProductCategoryListModel);
                        intent.putExtra("parentDealerGUID", parentDealerGUID);
                        // The results screen gets an empty category on both result branches.
                        intent.putExtra("selectedCategory", "");
                        startActivity(intent);
                        // Closing after startActivity keeps the scanner off the back stack, so
                        // Back from the results does not return here.
                        finish();
                    } else if (obj.isNull("productList")) {
                        Intent intent = new Intent(ScanBarcodeActivity.this, ProductSearchResultActivity.class);
                        // Unlike the array branch, this one adds the scanned keyword and an empty
                        // productGUDI alongside an empty product string.
                        intent.putExtra("productGUDI", "");
                        intent.putExtra("keyword", keyword);
                        intent.putExtra("RECORD_TOTAL", obj.getInt("RECORD_TOTAL"));
                        intent.putExtra("search_criteria", obj.getString("searchCriteria"));
                        intent.putExtra("product", "");
                        intent.putExtra("ProductCategoryList", arLstProductCategoryListModel);
                        intent.putExtra("parentDealerGUID", parentDealerGUID);
                        intent.putExtra("selectedCategory", "");
                        startActivity(intent);
                        finish();
                    } else {
                        mScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                    }
                } catch (Exception ex) {
                    Log.e("SearchProductActivity", "success -->ex = " + ex.toString());
                    mScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                }
            }
            @Override
            public void onFail(JSONObject obj) {
                // Posted to the UI thread before touching the scanner view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                    }
                });
            }

            @Override
            public void onSuccess(String success) {
            }
        });

        api.doPostRequest(params);

    }
    /**
     * Matched in onRequestPermissionsResult; it is the code passed to requestPermissions in
     * checkPermissionCamera.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 0x01;
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 0x02;
    public static final int READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 0x03;
    /**
     * Starts the scanner if camera access is already granted; otherwise shows the rationale dialog
     * when Android asks for one, or requests the permission and leaves starting the camera to
     * onRequestPermissionsResult.
     */
    private void checkPermissionCamera()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // Explain why the camera is needed; pressing Ok opens the app settings.
                alert(this, new Runnable() {
                    @Override
                    public void run() {
                        openSettingPermission();
                    }
                }, "ขออนุญาติเข้าถึงกล้องเพื่อใช้สแกน บาร์โค๊ด");

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST_CODE);
            }
        } else {
            // Permission has already been granted
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Other request codes fall through the switch and are ignored.
            case CAMERA_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mScannerView.setResultHandler(this);
                    mScannerView.startCamera();
                } else {

                    // A denial shows the same message as the rationale path; Ok leads to the app
                    // settings, and onResume checks again on return.
                    alert(this, new Runnable() {
                        @Override
                        public void run() {
                            openSettingPermission();
                        }
                    }, "ขออนุญาติเข้าถึงกล้องเพื่อใช้สแกน บาร์โค๊ด");
                }
                return;
            }

        }
    }
    /**
     * Holds the last dialog shown so alert skips a new one while it is visible, such as a denial
     * result followed by onResume taking the rationale path.
     */
    private AlertDialog permissionDialog;

    /**
     * Shows a message with an Ok button. A non-null callback runs only when Ok is pressed; nothing
     * is shown while a previous message is still showing.
     */
    public void alert(Context context, final Runnable callback, String message)
    {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        // Alert dialog builder
        AlertDialog.Builder btnRequest = new AlertDialog.Builder(context);
        // set dialog message
        btnRequest.setMessage(message);
        btnRequest.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(callback != null)
                {
                    callback.run();
                }
            }
        });
        permissionDialog = btnRequest.show();
    }

    private void openSettingPermission()
    {
        // Opens this app's details page in system settings, where the camera permission can be
        // granted by hand.
        Intent intent = new Intent();
        intent.setAction(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name tells settings which app's details to
        // show.
        Uri uri = Uri.fromParts("package",
                getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
