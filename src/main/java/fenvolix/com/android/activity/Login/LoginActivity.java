/*
 * Runs a login screen that collects a user name and password, requires four runtime permissions
 * before any login request, then authenticates against the server. Stored credentials prefill the
 * fields at start and trigger the permission check right away, so a returning user is logged in
 * without a tap. After a successful authentication the token, user and password are saved, user
 * info is fetched, and TabMainMenuActivity is opened, either directly or after banner events are
 * loaded into ShareData. An application-config call can also show a maintenance dialog or an
 * update dialog before login. The callbacks share the input fields, mProgressDialog and the two
 * dialog fields, which onDestroy dismisses and nulls.
 */
package fenvolix.com.android.activity.Login;

import fenvolix.com.android.API.ApiHelper;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.GetDealerEventResponse;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.TabMainMenuActivity;
import fenvolix.com.android.customView.InputFieldView;
import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * Helpers such as getScreenWidth, isPrompPlus, getUserGUID, resetShareData, Log and tracker are
 * inherited from BaseOnActivity.
 */
public class LoginActivity extends BaseOnActivity {

    /**
     * The custom field wrappers show the label and error text, while the inner EditTexts hold the
     * values that are validated, sent and saved.
     */
    InputFieldView edtCustomUserName, edtCustomPassword;
    EditText edtUserName, edtPassword;
    Button btnLogin;
    TextView tvVersionName;
    /**
     * Both dialogs are kept as fields so onDestroy can dismiss whichever one is open.
     */
    Dialog dlgMaintenance,dlgUpdate;
    /**
     * One progress dialog is shared by every request below, and each callback dismisses this same
     * instance.
     */
    ProgressDialog mProgressDialog;
    String userName, password;
    LinearLayout llContainer;

    /**
     * This is the request code passed by checkAndRequestPermissions and matched in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 100;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 3;
    // ขออนุญาติการใช้ กล้อง , โทรศัพท์ , ที่เก็บข้อมูล

    @Override
    public void onCreate(Bundle paramBundle) {
        // The dialog fields exist before any callback can touch them, and onDestroy dismisses
        // them.
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_login);
        dlgMaintenance = new Dialog(this);
        mProgressDialog = new ProgressDialog(this);

        // initial must run before initialEvent, because it assigns btnLogin and the EditTexts that
        // the click listener reads. It may also start the auto-login path at once.
        initial();
        initialEvent();
        initialValue();
        Log.e("", "");
    }

    /**
     * Shows the installed versionName and resets the shared banner list to empty, so later screens
     * see no banners from an earlier session.
     */
    private void initialValue() {
        // Any exception is swallowed. If the package lookup throws, the banner reset after it is
        // skipped too.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersionName.setText(version);
            ShareData.arLstBanner = new ArrayList<>();
        } catch (Exception ex) {
        }
    }

    /**
     * Binds the views, configures both input fields, and then either leaves the form blank or
     * prefills it from preferences and starts login.
     */
    private void initial() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvVersionName = (TextView) findViewById(R.id.tvVersionCode);
        edtCustomUserName = (InputFieldView) findViewById(R.id.edtUserName);
        edtCustomPassword = (InputFieldView) findViewById(R.id.edtPassword);

        edtUserName = edtCustomUserName.getEditText();
        edtPassword = edtCustomPassword.getEditText();

        // Switching to a password input type can change the field's font, so the typeface read
        // before the change is put back afterwards.
        Typeface mTypeface = edtPassword.getTypeface();
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtPassword.setTypeface(mTypeface);

        edtCustomUserName.setHintText("กรอกข้อมูล");
        edtCustomPassword.setHintText("กรอกข้อมูล");

        edtCustomPassword.getTextView().setText("รหัสผ่าน");
        edtCustomUserName.getTextView().setText("ชื่อผู้ใช้งาน");

        edtCustomPassword.getTextView().setVisibility(View.VISIBLE);
        edtCustomUserName.getTextView().setVisibility(View.VISIBLE);

        edtCustomUserName.setErrorText("กรอกข้อมูล");
        edtCustomPassword.setErrorText("กรอกข้อมูล");

        llContainer = (LinearLayout)findViewById(R.id.llContainer);
        // These values are written by processLogin after a successful authentication.
        String strUser = SharePreferenceManager.getData("user");
        String strPass = SharePreferenceManager.getData("password");
        // The form stays blank only when both stored values are empty. If either one exists, the
        // else branch fills the fields and starts checkPermission, which logs in as soon as the
        // permissions are granted. For example, a stored user with an empty password still sends a
        // login request with an empty password.
        if (TextUtils.isEmpty(strUser) && TextUtils.isEmpty(strPass)) {
            llContainer.setVisibility(View.VISIBLE);
            edtUserName.setText("");
            edtPassword.setText("");
        } else {
            edtUserName.setText(strUser);
            edtPassword.setText(strPass);
            llContainer.setVisibility(View.VISIBLE);
            checkPermission();
        }

    }

    /**
     * Asks for phone state, both storage permissions and camera through the Permissions library,
     * which shows the rationale and settings dialogs. Login proceeds only from onGranted. On
     * denial the method calls itself again, so the request repeats until everything is granted.
     * The return value is always true.
     */
    private boolean checkPermission() {
        Permissions.check(this, new String[]{Manifest.permission.READ_PHONE_STATE
                ,Manifest.permission.READ_EXTERNAL_STORAGE
                ,Manifest.permission.WRITE_EXTERNAL_STORAGE
                ,Manifest.permission.CAMERA
        }, "Please provide permission for use application", new Permissions.Options()
                .setSettingsText("Settings")
                .setRationaleDialogTitle("Permission")
                .setSettingsDialogMessage("Please provide permission")
                .setSettingsDialogTitle(""),
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // Both the button and the auto-login from stored credentials reach
                        // processLogin only through this grant.
                        processLogin();
                    }
                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        // Asks for the same four permissions again.
                        checkPermission();
                    }
                });
        return true;
    }

    /**
     * The click handler validates the user name before the password, so only the first empty field
     * shows its error. Only when both are filled does it go on to the permission gate.
     */
    private void initialEvent() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(edtUserName.getText().toString())) {
                    edtCustomUserName.showError();
                } else if (TextUtils.isEmpty(edtPassword.getText().toString())) {
                    edtCustomPassword.showError();
                } else {

                    checkPermission();
                }

            }
        });
    }

    /**
     * Fetches the application config, stores the discount flags, and then decides between the
     * maintenance dialog, an update dialog or a direct login. The progress dialog shown here is
     * dismissed by onFail, onUpdateView or the outer catch.
     */
    private void getApplicationConfig() {
        try {

            mProgressDialog.show();
            ApiManager.ApiMangerParams apiParams = new ApiManager.ApiMangerParams();
            apiParams.url = ApiHelper.URL_GET_APPLICATION_CONFIG;
            apiParams.isShowDialog = false;
            ApiManager apiManager = new ApiManager(LoginActivity.this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    try {

                        // Each get call throws JSONException if its key is missing. The exception
                        // lands in the catch below, which only logs it, and no dialog or login
                        // follows.
                        JSONObject str = responseObj.getJSONObject("AOS");
                        boolean IsAllowItemDiscount = responseObj.getBoolean("IsAllowItemDiscount");
                        boolean IsAllowOrderDiscount = responseObj.getBoolean("IsAllowOrderDiscount");
                        boolean IsAPIMaintenance = responseObj.getBoolean("IsAPIMaintenance");
                        final String strMessageMaintenance = responseObj.getString("Message");

                        int current_version = str.getInt("CurrentVersion");
                        final boolean IsForceUpdate = str.getBoolean("IsForceUpdate");
                        final String strMessage = str.getString("Message");
                        final String strDownloadLink = str.getString("DownloadLink");


                        // The flags are saved before the maintenance and version checks, so they
                        // are stored even when login is never reached.
                        savePreference(IsAllowItemDiscount, IsAllowOrderDiscount);

                        // Compares the installed versionCode with the server's CurrentVersion.
                        if (!IsAPIMaintenance) {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            int current_Appversion = pInfo.versionCode;
                            // Both branches call the update dialog whenever the app is behind, and
                            // the dialog itself uses IsForceUpdate to choose a forced or optional
                            // layout. For example, installed 10 against current 12 gives the
                            // forced dialog when IsForceUpdate is true and the optional one when
                            // it is false. Installed 12 against current 12 goes straight to
                            // processLogin.
                            if (!(IsForceUpdate && current_Appversion < current_version)) {
                                if (current_Appversion < current_version) {
                                    ShowDialogUpdate(IsForceUpdate, strMessage, current_version, strDownloadLink);
                                } else {
                                    processLogin();
                                }
                            } else {
                                ShowDialogUpdate(IsForceUpdate, strMessage, current_version, strDownloadLink);
                            }
                        } else {


                            // The maintenance dialog is not cancelable and has no cancel button or
                            // title, so its confirm button is the only way out, and that closes
                            // the activity.
                            dlgMaintenance = new Dialog(LoginActivity.this, R.style.dialog_theme);
                            dlgMaintenance.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dlgMaintenance.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // The dialog takes 80 percent of the screen width. For example, a
                            // 1080-pixel-wide screen gives an 864-pixel dialog.
                            int mDialogWidth = (int) (getScreenWidth() * 0.80);

                            dlgMaintenance.getWindow().setLayout(mDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dlgMaintenance.setContentView(R.layout.dialog_alert);
                            dlgMaintenance.setCancelable(false);

                            final TextView tvMessage = (TextView) dlgMaintenance.findViewById(R.id.tvMessage);
                            final TextView tvTitle = (TextView) dlgMaintenance.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                            final TextView tvConfirm = (TextView) dlgMaintenance.findViewById(R.id.tvConfirm);
                            final TextView tvCancel = (TextView) dlgMaintenance.findViewById(R.id.tvCancel);
                            tvCancel.setVisibility(View.GONE);
                            tvTitle.setVisibility(View.GONE);
                            // The server sends a literal backslash followed by n, and this replace
                            // turns each one into a real line break.
                            tvMessage.setText(strMessageMaintenance.replace("\\n", "\n"));
                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlgMaintenance.dismiss();
                                    finish();
                                }
                            });
                            dlgMaintenance.show();
                        }

                    } catch (Exception ex) {
                        Log.e("", "ex = " + ex.toString());
                    }
                }

                @Override
                public void onSuccess(String responseObj) {

                }

                @Override
                public void onFail(JSONObject responseObj) {
                    mProgressDialog.dismiss();
                }

                @Override
                public void onUpdateView(JSONObject responseObj) {
                    mProgressDialog.dismiss();
                }
            });
            apiManager.doPostRequest(apiParams);

        } catch (Exception ex) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Disables the inputs and the button so a second tap cannot send a duplicate request while
     * this one is pending. It then posts the credentials along with device and version details to
     * the authentication endpoint.
     */
    private void processLogin() {
        try {

            edtPassword.setEnabled(false);
            edtUserName.setEnabled(false);
            btnLogin.setEnabled(false);

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            // The keys in this request body are the field names that the authentication endpoint
            // reads.
            JSONObject jData = new JSONObject();
            jData.put("password", edtPassword.getText().toString());
            jData.put("username", edtUserName.getText().toString());
            jData.put("device_type", "android");
            jData.put("os_version", utils.getOSVersion());
            jData.put("app_version", version);
            jData.put("device_id", utils.getUDID(LoginActivity.this));

            ApiManager.ApiMangerParams apiParams = new ApiManager.ApiMangerParams();
            apiParams.url = ApiHelper.URL_AUTHENTICATE;
            apiParams.jRequest = jData;
            apiParams.isShowDialog = false;
            ApiManager apiManager = new ApiManager(LoginActivity.this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    try {

                        // The token comes from the response's value field. The user and password
                        // saved here are what initial reads for auto-login on the next start.
                        SharePreferenceManager.save("token", responseObj.getString("value"));
                        SharePreferenceManager.save("password", edtPassword.getText().toString());
                        SharePreferenceManager.save("user", edtUserName.getText().toString());
                        // This leads on to getUserInfo, which opens the main menu.
                        startActivityTabMainMenu();
                    } catch (Exception ex) {
                        // If the response lacks the value key, or saving fails, the form is
                        // unlocked again.
                        enableLoginInputs();
                    }
                }

                @Override
                public void onSuccess(String responseObj) {
                    enableLoginInputs();
                }

                @Override
                public void onFail(JSONObject responseObj) {
                    enableLoginInputs();
                }

                @Override
                public void onUpdateView(JSONObject responseObj) {
                    // This callback re-enables the form directly rather than through
                    // enableLoginInputs.
                    llContainer.setVisibility(View.VISIBLE);
                    edtPassword.setEnabled(true);
                    edtUserName.setEnabled(true);
                    btnLogin.setEnabled(true);
                    mProgressDialog.dismiss();
                }
            });

            apiManager.doPostRequest(apiParams);

        } catch (Exception ex) {
            // If building the request throws, the form container is shown and the progress dialog
            // is closed.
            llContainer.setVisibility(View.VISIBLE);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds an update dialog that cannot be dismissed by tapping outside it. A forced update
     * shows only the confirm button. An optional update also shows a cancel button, which
     * continues to processLogin.
     */
    private void ShowDialogUpdate(final boolean isUpdate, final String strMessage, final int current_version, final String strDownloadLink) {
        dlgUpdate = new Dialog(LoginActivity.this, R.style.dialog_theme);
        dlgUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgUpdate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int mDialogWidth = (int) (getScreenWidth() * 0.80);

        dlgUpdate.getWindow().setLayout(mDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlgUpdate.setContentView(R.layout.dialog_alert);
        dlgUpdate.setCancelable(false);

        final TextView tvMessage = (TextView) dlgUpdate.findViewById(R.id.tvMessage);
        final TextView tvTitle = (TextView) dlgUpdate.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
        final TextView tvConfirm = (TextView) dlgUpdate.findViewById(R.id.tvConfirm);
        final TextView tvCancel = (TextView) dlgUpdate.findViewById(R.id.tvCancel);

        // The same literal backslash-n to line-break conversion as in the maintenance dialog.
        final String msg = strMessage.replace("\\n", "\n");
        if (isUpdate) {
            tvMessage.setText(msg);
            tvCancel.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.VISIBLE);
            tvConfirm.setText("อัพเดทพร้อมพลัส");

        } else {
            tvMessage.setText(msg);
            tvCancel.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.VISIBLE);
            tvCancel.setText("ไม่ต้องการ\nอัพเดทพร้อมพลัส");

            tvConfirm.setText("ต้องการ\nอัพเดทพร้อมพลัส");
        }
        tvTitle.setVisibility(View.GONE);


        // Cancel is visible only for an optional update, so from the UI this listener runs in the
        // processLogin branch.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgUpdate.dismiss();
                mProgressDialog.dismiss();
                if (isUpdate) {
                    finish();
                } else {
                    processLogin();
                }
            }
        });
        // Confirm opens this app's own store page and then closes the login screen, whether or not
        // the update is forced.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dlgUpdate.dismiss();
                    mProgressDialog.dismiss();

                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // The market scheme is tried first. When no installed app handles it,
                        // ActivityNotFoundException falls through to the web URL for the same
                        // package.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    LoginActivity.this.finish();

                } catch (Exception ex) {
                    Log.e("", "ex = " + ex.toString());
                }
            }
        });

        dlgUpdate.show();
    }

    /**
     * Stores the two discount flags from the config response under the same names as their JSON
     * keys.
     */
    private void savePreference(boolean IsAllowItemDiscount, boolean IsAllowOrderDiscount) {

        SharePreferenceManager.save("IsAllowItemDiscount", IsAllowItemDiscount);
        SharePreferenceManager.save("IsAllowOrderDiscount", IsAllowOrderDiscount);

    }

    /**
     * Dismissing the dialogs here keeps their windows from outliving the activity. Nulling them
     * lets the null checks in getUserInfo and enableLoginInputs skip a dialog that is already
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dlgMaintenance != null) {
            dlgMaintenance.dismiss();
            dlgMaintenance = null;
        }

        if(dlgUpdate != null) {
            dlgUpdate.dismiss();
            dlgUpdate = null;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Requests are sent only when a callback is given, and then asynchronously through enqueue,
     * with the result delivered to that callback. The returned JSONObject is always new and empty,
     * whether or not a request was sent.
     */
    private JSONObject downloadAPK(String strUrl, Callback callback) throws IOException {
        OkHttpClient client = new OkHttpClient();
        JSONObject responseObj = new JSONObject();
        Request request = new Request.Builder().url(strUrl).build();
        if (callback != null) {
            Call call = client.newCall(request);
            call.enqueue(callback);
        }
        return responseObj;
    }

    /**
     * Writes the response body to the update folder under external storage. The file name comes
     * from the version number, so version 12 gives App_v12.apk.
     */
    private String saveAPK(int current_version, Response response) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "update/";
        String filename = "App_v" + current_version + ".apk";

        File dir = new File(path);
        if (!dir.exists()) {
            // mkdir creates only the last folder level, which is enough because external storage
            // itself already exists.
            dir.mkdir();
        }
        File file = new File(path, filename);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Okio streams the body straight to the file, replacing any earlier contents of a file
            // with the same version name.
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
            bufferedSink.writeAll(response.body().source());
            bufferedSink.close();
            // Returns the full path on success and an empty string after any exception, so callers
            // can test for emptiness.
            return (path + filename);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "DownloadPdf-->ex = " + ex.toString() + "\nPath = " + path + filename);
            return "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is Activity.RESULT_CANCELED. A cancelled result for request code 1 still
        // moves on to the main menu flow.
        if (requestCode == 1 && resultCode == 0) {
            startActivityTabMainMenu();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("","onBackPressed");
    }

    /**
     * This does not start the menu itself. getUserInfo decides which path opens
     * TabMainMenuActivity.
     */
    private void startActivityTabMainMenu() {

        Log("--startActivityTabMainMenu--");
        getUserInfo();
    }

    /**
     * Loads the logged-in user's info, saves it as the Profile preference, and records a login
     * tracking event. Then it opens the main menu either directly or after fetching banner events
     * for the user's dealer GUID.
     */
    private void getUserInfo() {

        ApiManager.ApiMangerParams apiParams = new ApiManager.ApiMangerParams();
        apiParams.url = ApiHelper.URL_GER_USER_INFO;
        apiParams.isShowDialog = false;
        ApiManager apiManager = new ApiManager(LoginActivity.this, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject responseObj) {
                try {
                    // The null check covers a response that arrives after onDestroy has nulled the
                    // dialog.
                    if(mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // The whole response is stored as a JSON string.
                    SharePreferenceManager.save("Profile", responseObj.toString());
                    resetShareData();

                    BaseOnActivity.getInstance().tracker("label", "LOGIN", "login");
                    // In the non-isPrompPlus path the user's own GUID becomes the related dealer,
                    // and the menu opens only when the banner response arrives in getBannerEvent.
                    if(!isPrompPlus()) {

                        RelatedDealersModel relatedDealersModel = new RelatedDealersModel();
                        relatedDealersModel.DealerGUID = getUserGUID();
                        ShareData.relatedDealersModel = relatedDealersModel;
                        getBannerEvent(relatedDealersModel.DealerGUID);
                    }
                    else {
                        Log("--StartActivity--");
                        // The login button is disabled and dimmed so it cannot be tapped again
                        // while the menu starts.
                        btnLogin.setEnabled(false);
                        btnLogin.setAlpha(0.3f);
                        // The dealer preference is cleared to an empty string before the menu
                        // opens.
                        SharePreferenceManager.save("dealer","");
                        Intent i = new Intent(LoginActivity.this, TabMainMenuActivity.class);
                        // Copies the extras of the intent that launched this screen onto the menu
                        // intent, so they are passed on.
                        i.putExtras(getIntent());
                        startActivity(i);
                        LoginActivity.this.finish();
                    }
                } catch (Exception ex) {
                    Log.e("","ex.toString() = "+ex.toString());
                    // Any failure while handling the response, such as saving or building the
                    // dealer model, unlocks the form so the user can try again.
                    enableLoginInputs();
                }
            }

            @Override
            public void onSuccess(String responseObj) {
                enableLoginInputs();
            }

            @Override
            public void onFail(JSONObject responseObj) {
                enableLoginInputs();
            }

            @Override
            public void onUpdateView(JSONObject responseObj) {

            }
        });
        apiManager.doPostRequest(apiParams);

    }

    /**
     * Unlocks the form and closes the progress dialog. The work is posted to the UI thread so
     * every API callback can call it safely.
     */
    private void enableLoginInputs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llContainer.setVisibility(View.VISIBLE);
                edtPassword.setEnabled(true);
                edtUserName.setEnabled(true);
                btnLogin.setEnabled(true);
                // onDestroy nulls the dialog, and an answer can arrive after it.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Requests banner events for the given parent dealer with an empty ProductGUID. The response
     * both fills the shared banner list and opens the main menu.
     */
    private void getBannerEvent(String strDealerGUID) {
        JSONObject jRequest = new JSONObject();

        try {
            // A put failure is ignored, and the request is still sent with whatever the object
            // holds.
            jRequest.put("ParentDealerGUID", strDealerGUID);
            jRequest.put("ProductGUID", "");
        } catch (Exception ex) {
        }

        ApiManager.ApiMangerParams apiParams = new ApiManager.ApiMangerParams();
        apiParams.url = ApiHelper.URL_GET_BANNER;
        apiParams.isShowDialog = false;
        apiParams.jRequest = jRequest;

        new GetDealerEventResponse(LoginActivity.this, apiParams, new GetDealerEventResponse.ResponseApi() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onResponse(ArrayList<BannerEventModel> arLstBannerEvent) {
                // Replaces the empty list set in initialValue, so the menu screen reads the
                // fetched banners.
                ShareData.arLstBanner = arLstBannerEvent;
                Intent i = new Intent(LoginActivity.this, TabMainMenuActivity.class);
                i.putExtras(getIntent());
                startActivity(i);
                LoginActivity.this.finish();
            }
        });
    }

//permission
@Override
public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
    // Only results for the request made by checkAndRequestPermissions are handled here. The
    // Permissions library in checkPermission reports through its own handler.
    if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
        // Each permission starts at 0, which equals PERMISSION_GRANTED, so a permission missing
        // from the result arrays counts as granted. Only a permission reported as denied blocks
        // login.
        Map<String, Integer> perms = new HashMap<String, Integer>();
        perms.put(Manifest.permission.CAMERA, 0);
        perms.put(Manifest.permission.READ_PHONE_STATE, 0);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
        // An empty result array, as happens when the request is interrupted, leaves the screen
        // unchanged.
        if (grantResults.length > 0) {
            // The results line up with the permissions by index, and each reported value
            // overwrites its default.
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            int CAMERA = perms.get(Manifest.permission.CAMERA);
            int READ_PHONE_STATE = perms.get(Manifest.permission.READ_PHONE_STATE);
            int WRITE_EXTERNAL_STORAGE = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int READ_EXTERNAL_STORAGE = perms.get(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (CAMERA == PackageManager.PERMISSION_GRANTED
                    && READ_PHONE_STATE == PackageManager.PERMISSION_GRANTED
                    && WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED
                    && READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED
                    ) {
                Log.e("LoginActivity", "sms & location services permission granted");
                // process the normal flow
                processLogin();
            } else {
                Log.e("LoginActivity", "Some permissions are not granted ask again ");
                // a denied permission: explain and ask again
                if (CAMERA == -1 || READ_PHONE_STATE == -1 || WRITE_EXTERNAL_STORAGE == -1 || READ_EXTERNAL_STORAGE == -1
                        ) {
                    alert(LoginActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            checkAndRequestPermissions();
                        }
                    }, "ขออนุญาตเข้าถึงโทรศัพท์");

                }
            }
        }
    }
}

    /**
     * Shows a message with an OK button. When a callback is given it runs on every dismissal,
     * whether from OK or from closing the dialog another way.
     */
    public void alert(Context context, final Runnable callback, String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (callback != null) {
            alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.run();
                }
            });
        }
        alertBuilder.show();
    }

    /**
     * Collects only the permissions not yet granted and requests just those under
     * REQUEST_ID_MULTIPLE_PERMISSIONS. It returns false when a request was made and true when
     * everything was already granted.
     */
    private boolean checkAndRequestPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int readExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (readPhonePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (readExternalPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
       // With nothing left to request, no request is made and onRequestPermissionsResult is not
       // called.
       if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

}
