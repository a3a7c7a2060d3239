/*
 * Shows the stored profile, lets the user change the email, phone, line id and profile picture,
 * and posts the changes. onCreate binds the views, wires the listeners, then fills the fields from
 * the JSON saved under "Profile" in shared preferences. Tapping the picture or its caption opens a
 * popup menu whose choice launches an album or camera intent. onActivityResult keeps the returned
 * bitmap in bmp, which getBase64 later JPEG-encodes into the body built by processSave. A
 * successful response is broadcast on EventBus, saved back to preferences, and the screen closes.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseApplication;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.EventBusCustom.ModifyProfileEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.ProfileModel;
import fenvolix.com.android.object.ImagePicker;

public class EditProfileActivity extends BaseOnActivity  {

    private ImageView ivProfile = null;
    /**
     * Set by the popup menu to record whether the last picture request went to the camera or the
     * album.
     */
    private boolean isFromCamera = false;
    private EditText edtName = null;
    private EditText edtStoreName = null;
    private EditText edtLastName = null;
    private EditTextCustom edtEmail = null;
    private EditText edtId = null;
    private EditTextCustom edtTel = null;
    private EditTextCustom edtLineId = null;
    private PopupMenu popupMenu;
    private LinearLayout llLogout,llMenu;
    private ImageView ivBack;
    private TextView tvNavigator;
    private Button btnSave;
    private TextView tvChangePicture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Keeps the soft keyboard closed when the screen opens, even though editable fields are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);



        // Order matters: initialEvent and initialValue dereference the view fields, so initial
        // must bind them first or they throw NullPointerException.
        initial();
        initialEvent();
        initialValue();
    }
    /**
     * Looks up every view by id; each cast must match the widget type in the layout or a
     * ClassCastException is thrown here.
     */
    private void initial() {
        edtId = (EditText) findViewById(R.id.edtId);
        edtStoreName = (EditText) findViewById(R.id.edtNameStore);
        edtName = (EditText) findViewById(R.id.edtName);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        edtEmail = (EditTextCustom) findViewById(R.id.edtEmail);
        edtTel = (EditTextCustom) findViewById(R.id.edtTel);
        edtLineId = (EditTextCustom) findViewById(R.id.edtLineId);
        btnSave = (Button) findViewById(R.id.btnSave);
        ivBack = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        tvChangePicture = (TextView) findViewById(R.id.tvChangePicture);
        tvNavigator = (TextView) findViewById(R.id.tvNavigator);
        llMenu = (LinearLayout) findViewById(R.id.llMenu);
        llLogout = (LinearLayout) findViewById(R.id.llLogout);

    }

    private void initialEvent() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processSave();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A new PopupMenu is built on each tap, anchored to the tapped view; tvChangePicture below
        // does the same, so both open the same menu.
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu = new PopupMenu(EditProfileActivity.this, view);
                popupMenu.setOnDismissListener(new OnDismissListener());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
                popupMenu.inflate(R.menu.profile_menu);
                popupMenu.show();
            }
        });
        tvChangePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu = new PopupMenu(EditProfileActivity.this, view);
                popupMenu.setOnDismissListener(new OnDismissListener());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
                popupMenu.inflate(R.menu.profile_menu);
                popupMenu.show();
            }
        });

    }

    /**
     * Identity fields are read-only and only the contact fields are editable, so processSave's
     * FirstName and LastName always echo the stored values.
     */
    private void initialValue() {
        edtStoreName.setEnabled(false);
        edtId.setEnabled(false);
        edtName.setEnabled(false);
        edtLastName.setEnabled(false);
        edtEmail.setEnabled(true);
        edtTel.setEnabled(true);
        edtLineId.setEnabled(true);

        tvNavigator.setText("แก้ไขข้อมูล");
        String sJson = SharePreferenceManager.getData("Profile");

        // If nothing is stored under "Profile", Gson returns null for a null string, the first
        // field access throws, and the catch shows the error as a toast instead of crashing.
        try {
            Gson gson   = new Gson();
            ProfileModel profile = gson.fromJson(sJson,ProfileModel.class);

            edtStoreName.setText(profile.dealerName);
            edtId.setText(profile.empId);
            edtName.setText(profile.firstname);
            edtLastName.setText(profile.lastname);
            edtEmail.setText(profile.email);
            edtTel.setText(profile.mobileno);
            edtLineId.setText(profile.idLine);

            // Loads the stored image address into ivProfile through PicassoTrustAll.
            PicassoTrustAll.getInstance(BaseApplication.getContext(),
                    profile.userImage,ivProfile);

        } catch (Exception ex) {
            toastMessage("EditProfileActivity-->ex = " + ex.toString());
        }

        // Hides the menu and logout entries of the shared header, leaving only back navigation.
        llMenu.setVisibility(View.GONE);
        llLogout.setVisibility(View.GONE);


    }

    /**
     * Sends the edited profile to the update endpoint; if a put throws, the error is only logged
     * and the request still goes out with the keys added so far.
     */
    private void processSave(){

        JSONObject jBody = new JSONObject();

        try {

            String firstname =edtName.getText().toString();
            String lastname  = edtLastName.getText().toString();

            jBody.put("FirstName", edtName.getText().toString());
            jBody.put("LastName", edtLastName.getText().toString());
            jBody.put("Email", edtEmail.getText().toString());
            jBody.put("Mobile", edtTel.getText().toString());
            jBody.put("lineid", edtLineId.getText().toString());
            // Without a newly picked picture this is an empty string while ImageExtension still
            // says ".jpg".
            jBody.put("ImageContent",getBase64());
            jBody.put("ImageExtension",".jpg");

        } catch (Exception ex) {
            Log.e("EditProfileActivity", "ex = " + ex.toString());
        }

        // The success toast comes from ApiManager, and no progress dialog is shown while waiting.
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.jRequest = jBody;
        params.url = ApiHelper.URL_UPDATE_USER_INFO;
        params.isShowToastSuccess = true;
        params.isShowDialog = false;

        new ApiManager(this, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(String response) {

            }

            // The event is posted before saving and finishing so subscribers receive the new
            // profile JSON while this screen still exists; the empty failure callbacks leave the
            // screen open with the user's edits.
            @Override
            public void onSuccess(JSONObject jObj) {

                ModifyProfileEvent evenClose =
                        new ModifyProfileEvent(jObj);
                EventBus.getDefault().post(evenClose);

                SharePreferenceManager.save("Profile",
                        jObj.toString());


                finish();



            }

            @Override
            public void onFail(JSONObject jObj) {

            }

            @Override
            public void onUpdateView(JSONObject jObj) {

            }
        }).doPostRequest(params);

    }

    /**
     * Compresses bmp as JPEG at quality 100 and Base64-encodes it; NO_WRAP keeps the result on one
     * line with no line breaks, so it fits in a JSON string value.
     */
    private String getBase64(){

        if (bmp!=null){

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            String path = Base64.encodeToString(stream.toByteArray()
                    , Base64.NO_WRAP);
            return path;

        }else {

            return "";
        }
    }
    /**
     * Reverses the encoding: flag 0 is Base64.DEFAULT, and BitmapFactory returns null when the
     * decoded bytes are not a readable image.
     */
    public static Bitmap decodeBase64(String input)
    {
        byte[] decodedBytes = Base64.decode(input, 0);

        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    private class OnDismissListener implements PopupMenu.OnDismissListener {


        @Override
        public void onDismiss(PopupMenu popupMenu) {

        }
    }

    /**
     * Returning true marks the item as handled; any other item returns false so the popup's
     * default handling applies.
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menuAlbum:
                    isFromCamera = false;
                    Intent chooseImageIntent = ImagePicker.getPickImageIntent(EditProfileActivity.this);
                    // The result comes back to onActivityResult under PICK_IMAGE_ID.
                    startActivityForResult(chooseImageIntent, PICK_IMAGE_ID);
                    return true;
                case R.id.menuTakePicture:
                    isFromCamera = true;
                    Intent takePhotoIntent = ImagePicker.getStartTakePhoto(EditProfileActivity.this);
                    // The result comes back to onActivityResult under TAKE_PHOTO.
                    startActivityForResult(takePhotoIntent, TAKE_PHOTO);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Request codes let onActivityResult tell the album result from the camera result; they only
     * need to differ from each other.
     */
    public static final int PICK_IMAGE_ID = 234;
    public static final int TAKE_PHOTO = 235;
    /**
     * Null until a picture is returned; getBase64 sends an empty string while it stays null.
     */
    private Bitmap bmp;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so bmp and ivProfile keep the previous picture;
        // both request codes store and show the bitmap the same way.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_IMAGE_ID:
                    bmp = (Bitmap) ImagePicker.getImageFromResult(this, resultCode, data);
                    if (bmp!=null && !bmp.toString().equals("")){
                        ivProfile.setImageBitmap(bmp);
                    }
                    break;
                case TAKE_PHOTO:
                    bmp = (Bitmap) ImagePicker.getImageFromResult(this, resultCode, data);
                    if (bmp!=null && !bmp.toString().equals("")){
                        ivProfile.setImageBitmap(bmp);
                    }
                    break;
                default:
                    // Codes this screen did not issue go to the base class, but only for RESULT_OK
                    // results.
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }



    }

}
