/*
 * Shows the signed-in user's profile in read-only fields and offers edit-profile, change-password
 * and logout actions. onCreateView inflates the layout and subscribes to EventBus, then runs
 * initial (finds and locks the views), initialValue (posts to the user-info endpoint through
 * ApiManager and fills the fields from the reply) and initialEvent (wires the buttons), in that
 * order, because the later two use the view fields the first one sets. Each ModifyProfileEvent
 * reruns initialValue, so profile changes made in another screen reload from the server. The
 * parsed ProfileModel is shared between the fill step and the edit button, and the raw reply is
 * also cached in preferences under "Profile".
 */
package fenvolix.com.android.fragment;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.EventBusCustom.ModifyProfileEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.ChangePasswordActivity;
import fenvolix.com.android.activity.EditProfileActivity;
import fenvolix.com.android.activity.Login.LoginActivity;
import fenvolix.com.android.customView.AlertDialogCustom;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.ProfileModel;

/**
 * Holds the views and the last profile fetched from the server; mParam1 and mParam2 are never read
 * from the arguments.
 */
public class AccountFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View vRoot = null;
    private ImageView ivProfile = null;
    private EditText edtStoreName = null;
    private EditText edtLastName = null;
    private EditText edtName = null;
    private EditText edtId = null;
    private EditTextCustom edtEmail = null;
    private EditTextCustom edtTel = null;
    private EditTextCustom edtLineId = null;
    private Button btnChangePassword,btnEditProfile,btnLogout;

    private Activity activity = null;
    /**
     * Stays null until the first successful user-info reply, so an edit click before then sends
     * the JSON text null, which is what Gson writes for a null object.
     */
    private ProfileModel model;

    /**
     * Packs both strings into the arguments Bundle so the framework can rebuild the fragment with
     * them.
     */
    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No thread mode is given, so this runs on the posting thread; it only starts a new request,
     * and the views are touched later in the reply callback.
     */
    @Subscribe
    public void onEvent(ModifyProfileEvent event) {
        this.initialValue();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView; without it the bus would keep this fragment
        // and call initialValue after it is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.fragment_account, container, false);
        activity = getActivity();

        // onCreateView can run again for the same instance, for example when it comes back from
        // the back stack, and EventBus throws if an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.initial();
        this.initialValue();
        this.initialEvent();

        return vRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Disables each field and removes its background so the profile reads as plain text rather
     * than editable inputs.
     */
    private void initial() {
        this.ivProfile = (ImageView)vRoot.findViewById(R.id.ivProfile);
        this.edtId = (EditText)vRoot.findViewById(R.id.edtId);
        this.edtStoreName = (EditText)vRoot.findViewById(R.id.edtNameStore);
        this.edtName = (EditText)vRoot.findViewById(R.id.edtName);
        this.edtLastName = (EditText)vRoot.findViewById(R.id.edtLastName);
        this.edtEmail = (EditTextCustom)vRoot.findViewById(R.id.edtEmail);
        this.edtTel = (EditTextCustom)vRoot.findViewById(R.id.edtTel);
        this.edtLineId = (EditTextCustom)vRoot.findViewById(R.id.edtLineId);
        this.btnLogout = (Button)vRoot.findViewById(R.id.btnLogout);
        this.btnEditProfile = (Button)vRoot.findViewById(R.id.btnEditProfile);
        this.btnChangePassword = (Button)vRoot.findViewById(R.id.btnChangePassword);

        this.edtId.setEnabled(false);
        this.edtId.setBackground(null);

        this.edtStoreName.setEnabled(false);
        this.edtStoreName.setBackground(null);

        this.edtName.setEnabled(false);
        this.edtName.setBackground(null);

        this.edtLastName.setEnabled(false);
        this.edtLastName.setBackground(null);

        this.edtEmail.setEnabled(false);
        this.edtEmail.setBackground(null);

        this.edtTel.setEnabled(false);
        this.edtTel.setBackground(null);

        this.edtLineId.setEnabled(false);
        this.edtLineId.setBackground(null);
    }

    private void initialEvent() {

        this.btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                Intent intent = new Intent(activity, EditProfileActivity.class);
                // The model travels as a JSON string extra named profileModel, so the receiving
                // activity has to parse it back into a ProfileModel.
                intent.putExtra("profileModel",gson.toJson(model));
                startActivity(intent);
            }
        });

        this.btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        this.btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the user confirms; onCancel leaves the session untouched.
                AlertDialogCustom dialog = new AlertDialogCustom(activity);
                dialog.setActivity(activity);
                dialog.setListener(new AlertDialogCustom.onRespondListener() {
                    @Override
                    public void onConfirm() {

                        // Blanking the stored user, password and dealer entries drops the saved
                        // session, including the dealer that DealerListFragment stores under the
                        // same key.
                        SharePreferenceManager.save("user","");
                        SharePreferenceManager.save("password","");
                        SharePreferenceManager.save("dealer","");

                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                        // Finishing the host activity removes it from the task, so Back from the
                        // login screen does not return to this account screen.
                        activity.finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The title, message and button labels are applied after show(), on the dialog's
                // own text views.
                dialog.show();
                dialog.setTitle("ยืนยันการออกจากระบบ");
                dialog.setMessage("คุณต้องการออกจากระบบ ใช่หรือไม่");
                dialog.getTvConfirm().setText("ใช่");
                dialog.getTvCancel().setText("ไม่ใช่");
            }
        });

    }

    /**
     * Reloads the profile from the server; this is the only place the fields get their text.
     */
    private void initialValue() {

        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GER_USER_INFO;
        // Set to false, so the profile loads without showing ApiManager's dialog.
        params.isShowDialog = false;

        new ApiManager(activity, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {

                    Gson gson = new Gson();
                    // The whole reply object is mapped onto ProfileModel, and the same raw text is
                    // stored under "Profile" for other screens to read.
                    model = gson.fromJson(object.toString(),ProfileModel.class);
                    SharePreferenceManager.save("Profile",object.toString());

                    // The fields are locked again on every reply, so they stay read-only after
                    // each refresh, including refreshes triggered by ModifyProfileEvent.
                    edtId.setEnabled(false);
                    edtId.setBackground(null);

                    edtStoreName.setEnabled(false);
                    edtStoreName.setBackground(null);

                    edtName.setEnabled(false);
                    edtName.setBackground(null);

                    edtLastName.setEnabled(false);
                    edtLastName.setBackground(null);

                    edtEmail.setEnabled(false);
                    edtEmail.setBackground(null);

                    edtTel.setEnabled(false);
                    edtTel.setBackground(null);

                    edtLineId.setEnabled(false);
                    edtLineId.setBackground(null);

                    edtStoreName.setText(model.dealerName);
                    edtId.setText(model.empId);
                    edtName.setText(model.firstname);
                    edtLastName.setText(model.lastname);
                    edtEmail.setText(model.email);
                    edtTel.setText(model.mobileno);
                    edtLineId.setText(model.idLine);

                    // Loads the user image URL from the model into ivProfile through
                    // PicassoTrustAll.
                    PicassoTrustAll.getInstance(activity.getBaseContext(),model.userImage,ivProfile);

                } catch (Exception ex) {
                    // Any exception in parsing or filling the views is only logged, so the steps
                    // after the failing one are skipped and the fields keep their earlier values.
                    Log.e("","ex.toString() = "+ex.toString());
                }
            }

            @Override
            public void onSuccess(String jsonStr) {

            }

            // A failed request is ignored, which leaves whatever the fields showed before.
            @Override
            public void onFail(JSONObject object) {

            }

            @Override
            public void onUpdateView(JSONObject object) {

            }
        }).doPostRequest(params);

    }

}
