/*
 * Lets the user change their password. Three InputFieldView fields are set up as masked text
 * inputs, and the save button validates them. A valid entry is posted as OldPassword and
 * NewPassword to the reset URL. On success the new password is stored in shared preferences under
 * "password" and the screen closes. initial must run before initialEvent, because the click
 * handlers read the fields it assigns.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.InputFieldView;

public class ChangePasswordActivity extends BaseOnActivity {

    private ImageView ivBack;
    private InputFieldView edtCustomOldPassword;
    private InputFieldView edtCustomNewPassword;
    private InputFieldView edtCustomConfirmPassword;
    private EditText edtNewPassword,edtOldPassword,edtConfirmPassword;
    private Button btnSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initial();
        initialEvent();
        initialValue();
    }

    private void initial(){
        ivBack = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        btnSave = (Button) findViewById(R.id.btnSave);

        edtCustomOldPassword = (InputFieldView)findViewById(R.id.edtOldPassword);
        edtOldPassword = edtCustomOldPassword.getEditText();
        edtOldPassword.setHint("กรอกข้อมูล");
        // Each field gets the same text as both its hint and its error from setup onward, before
        // any input.
        edtOldPassword.setError("กรอกข้อมูล");
        edtOldPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD masks the typed characters.
        edtOldPassword.setInputType(InputType.TYPE_CLASS_TEXT|
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        edtCustomNewPassword = (InputFieldView)findViewById(R.id.edtNewPassword);
        edtNewPassword = edtCustomNewPassword.getEditText();
        edtNewPassword.setHint("อย่างน้อย 8 ตัวอักษร");
        edtNewPassword.setError("อย่างน้อย 8 ตัวอักษร");
        edtNewPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT|
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        edtCustomConfirmPassword = (InputFieldView)findViewById(R.id.edtConfirmPassword);
        edtConfirmPassword = edtCustomConfirmPassword.getEditText();
        edtConfirmPassword.setHint("ยืนยันรหัสผ่านอีกครั้ง");
        edtConfirmPassword.setError("ยืนยันรหัสผ่านอีกครั้ง");
        edtConfirmPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT|
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private void initialEvent(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Checks run in order and stop at the first failure: a new password under 8
            // characters, then a confirmation under 8, then a mismatch, which shows a toast. For
            // example, new "abcdefgh" with confirm "abcdefgx" passes both length checks and
            // reaches the toast. The old password is not checked here.
            if(edtNewPassword.getText().length() < 8){
                edtCustomNewPassword.showError();
            }else if(edtConfirmPassword.getText().length() < 8){
                edtCustomConfirmPassword.showError();
            } else if(edtNewPassword.getText().toString().equals(edtConfirmPassword.getText().toString())){
                processResetPassword();
            }else{
                Toast.makeText(ChangePasswordActivity.this, "กรุณาระบุข้อมูลให้ตรงกัน", Toast.LENGTH_SHORT).show();
            }
            }
        });
    }

    private void processResetPassword(){
        try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("OldPassword", edtOldPassword.getText().toString());
                jsonObject.put("NewPassword", edtNewPassword.getText().toString());
                ApiManager.ApiMangerParams MP = new ApiManager.ApiMangerParams();
                MP.url = ApiHelper.URL_RESET_PASSWORD;
                MP.jRequest = jsonObject;
                MP.isShowToastSuccess = true;
                MP.isShowDialog = false;
                MP.isFinishActivity = true;
                ApiManager apiManager = new ApiManager(this, new ApiManager.ApiManagerListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The field is read again when the success callback runs, so whatever it
                        // holds at that moment is saved.
                        SharePreferenceManager.save("password", edtNewPassword.getText().toString());
                        finish();
                    }

                    @Override
                    public void onSuccess(String json) {

                    }

                    @Override
                    public void onUpdateView(JSONObject json) {

                    }

                    @Override
                    public void onFail(JSONObject json) {

                    }
                });
                apiManager.doPostRequest(MP);

        }catch (Exception ex){
            // Only errors while building the request reach this catch, and they show the exception
            // text in a toast. Request failures go to the empty onFail.
            Toast.makeText(this,"processResetPassword--> ex = "+ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initialValue(){
           }
}
