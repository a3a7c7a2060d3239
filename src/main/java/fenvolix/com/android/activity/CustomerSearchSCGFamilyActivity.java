/*
 * Hosts the member search view built by SearchCustomerSCGFamily inside llRoot and reacts to its
 * listener. The progress dialog appears while searching and closes on found, not found, or before
 * any navigation. A create request opens CustomerCreateSCGFamilyActivity. Selecting or inspecting
 * a member sends it as Gson JSON in "customerInfo" with mode 1 to CustomerInfoActivity.
 * CloseCustomerSearchEvent on the default EventBus finishes the screen, and onDestroy dismisses
 * the dialog and unregisters.
 */
package fenvolix.com.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.EventBusCustom.CloseCustomerSearchEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.model.SCGFamilyMemberModel;
import fenvolix.com.android.object.SearchCustomerSCGFamily;

public class CustomerSearchSCGFamilyActivity extends BaseOnActivity {
    ProgressDialog pDialog;
    @Override
    public void onCreate (Bundle savedInstanceState){
        setContentView(R.layout.activity_search_customer_scg_family);
        // Keeps the keyboard closed on entry to the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Created before the listener, because several callbacks dismiss or show it with no null
        // check.
        pDialog = new ProgressDialog( this );
        // Skips registering again if this instance is already a subscriber, since EventBus rejects
        // duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        SearchCustomerSCGFamily searchCustomer  = new SearchCustomerSCGFamily( this, new SearchCustomerSCGFamily.SearchCustomerListener() {
            @Override
            public void onCreateCustomer() {
                pDialog.dismiss();
                Intent intent = new Intent(CustomerSearchSCGFamilyActivity.this, CustomerCreateSCGFamilyActivity.class);
                startActivity(intent);
            }

            @Override
            public void onSearching() {
                pDialog.show();
            }
            @Override
            public void onFound() {
                if( pDialog != null ) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onNotFound() {
                if( pDialog != null ) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSelectedCustomer(SCGFamilyMemberModel customer) {
                pDialog.dismiss();
                Intent intent = new Intent(CustomerSearchSCGFamilyActivity.this, CustomerInfoActivity.class);
                // Gson is given no explicit type here, so it serializes using the member object's
                // runtime class.
                String customerInfo = new Gson().toJson(customer);
                intent.putExtra("mode",1);
                intent.putExtra("customerInfo",(customerInfo));
                startActivity(intent);
            }

            @Override
            public void onInfoCustomer(SCGFamilyMemberModel customer) {
                // Identical to onSelectedCustomer: the same extras and target, with mode 1.
                pDialog.dismiss();
                Intent intent = new Intent(CustomerSearchSCGFamilyActivity.this, CustomerInfoActivity.class);
                String customerInfo = new Gson().toJson(customer);
                intent.putExtra("mode",1);
                intent.putExtra("customerInfo",(customerInfo));
                startActivity(intent);
            }
        });
        LinearLayout llRoot = findViewById(R.id.llRoot);
        // The search view is attached only after its listener is set. super.onCreate follows once
        // content exists.
        llRoot.addView( searchCustomer.getLayout() );
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if( pDialog != null ) {
            // Dismiss, then null, so the dialog window is not left attached to a destroyed
            // activity.
            pDialog.dismiss();
            pDialog = null;
        }
        if( EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(CloseCustomerSearchEvent event) {
        finish();
    }
}
