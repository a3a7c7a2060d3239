/*
 * Fills a customer-summary card from a CustomerInfoModel. Each field's parent row, except the
 * phone row, is shown when its value is present and hidden when it is null or empty. The address
 * comes from address or from addressBilling, depending on the activity's mode. Phone numbers from
 * the model's telephone list are joined into one line by getTelephone. All binding runs inside one
 * try block, so a failure partway through is logged, and the fields after it keep their earlier
 * content.
 */
package fenvolix.com.android.ViewHolder;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.CustomerInfoModel;

public class vhCustomerSummary extends RecyclerView.ViewHolder {

    private CardView cardView = null;
    private LinearLayout llRootLogistic = null;
    private TextView tvIdCustomer = null;
    private TextView tvSCGId = null;
    private TextView tvName = null;
    private TextView tvIdCard = null;
    private TextView tvTel = null;
    private TextView tvFax = null;
    private TextView tvEmail = null;
    private TextView tvLineId = null;
    private TextView tvHouseId = null;
    private TextView tvNote = null;
    private Activity mActivity = null;
    private TextView tvStreet = null;
    private TextView tvSubDistrict = null;
    private TextView tvDistrict = null;
    private TextView tvProvince = null;
    private TextView tvPostal = null;
    private TextView tvBuilding = null;
    private String[] type_logistic = null;


    private CartModel cartModel = null;

    public vhCustomerSummary(View v, Activity activity) {
        super(v);
        mActivity = activity;
        tvIdCustomer = v.findViewById(R.id.tvIdCustomer);
        tvSCGId = v.findViewById(R.id.tvSCGId);
        tvName = v.findViewById(R.id.tvName);
        tvIdCard = v.findViewById(R.id.tvIdCard);
        // The phone field is the one whose parent row blindData never hides or re-shows; only its
        // text is rewritten.
        tvTel = v.findViewById(R.id.tvTel);
        tvFax = v.findViewById(R.id.tvFax);
        tvEmail = v.findViewById(R.id.tvEmail);
        tvLineId = v.findViewById(R.id.tvLineId);
        tvHouseId = v.findViewById(R.id.tvHouseId);
        tvNote = v.findViewById(R.id.tvNote);
    }


    /**
     * A null parent is ignored. If the parent is not a LinearLayout, the cast at the call site
     * throws before this method runs, and control lands in blindData's catch.
     */
    private void setHide(ViewGroup view) {
        if (view == null) return;
        view.setVisibility(View.GONE);
    }

    /**
     * Accepts any ViewParent but acts only on one that is a View, so a null or non-View parent is
     * skipped without a cast.
     */
    private void setShow(ViewParent parent) {
        if (parent instanceof View) ((View) parent).setVisibility(View.VISIBLE);
    }

    /**
     * Every row is first set back to VISIBLE, so a recycled holder does not keep rows hidden for
     * an earlier customer.
     */
    public void blindData(CustomerInfoModel customerInfoModel) {
        // A null model returns before the reset, so the card keeps the previous customer's rows
        // and text.
        if (customerInfoModel == null) {
            return;
        } else
            try {
                setShow(tvIdCustomer.getParent());
                setShow(tvSCGId.getParent());
                setShow(tvName.getParent());
                setShow(tvIdCard.getParent());
                setShow(tvFax.getParent());
                setShow(tvEmail.getParent());
                setShow(tvLineId.getParent());
                setShow(tvNote.getParent());
                setShow(tvHouseId.getParent());
                // Any exception inside this try, such as a failed cast, skips all remaining
                // fields and is only logged.
                if (customerInfoModel.customerCode == null || TextUtils.isEmpty(customerInfoModel.customerCode)) {
                    setHide((LinearLayout) tvIdCustomer.getParent());
                } else
                    tvIdCustomer.setText((customerInfoModel.customerCode + "").replace("null", ""));
                if (customerInfoModel.scg_id == null || TextUtils.isEmpty(customerInfoModel.scg_id)) {
                    setHide((LinearLayout) tvSCGId.getParent());
                } else {
                    // Only this field is checked again after stripping, so an scg_id of exactly
                    // "null" hides the row instead of showing a blank.
                    if (TextUtils.isEmpty((customerInfoModel.scg_id + "").replace("null", ""))) {
                        setHide((LinearLayout) tvSCGId.getParent());
                    } else {
                        tvSCGId.setText((customerInfoModel.scg_id + "").replace("null", ""));
                    }

                }
                if (customerInfoModel.name == null || TextUtils.isEmpty(customerInfoModel.name)) {
                    setHide((LinearLayout) tvName.getParent());
                } else
                    tvName.setText((customerInfoModel.name + "").replace("null", ""));

                if (customerInfoModel.idValue == null || TextUtils.isEmpty(customerInfoModel.idValue)) {
                    setHide((LinearLayout) tvIdCard.getParent());
                } else
                    tvIdCard.setText((customerInfoModel.idValue + "").replace("null", ""));
                if (customerInfoModel.fax == null || TextUtils.isEmpty(customerInfoModel.fax)) {
                    setHide((LinearLayout) tvFax.getParent());
                } else
                    tvFax.setText((customerInfoModel.fax + "").replace("null", ""));
                if (customerInfoModel.email == null || TextUtils.isEmpty(customerInfoModel.email)) {
                    setHide((LinearLayout) tvEmail.getParent());
                } else
                    tvEmail.setText((customerInfoModel.email + "").replace("null", ""));

                if (customerInfoModel.LineId == null || TextUtils.isEmpty(customerInfoModel.LineId)) {
                    setHide((LinearLayout) tvLineId.getParent());
                } else
                    tvLineId.setText((customerInfoModel.LineId + "").replace("null", ""));

                if (customerInfoModel.Remark == null || TextUtils.isEmpty(customerInfoModel.Remark)) {
                    setHide((LinearLayout) tvNote.getParent());
                } else
                    tvNote.setText((customerInfoModel.Remark + "").replace("null", ""));


                // This branch hides the row when address is null.
                if (((BaseOnActivity) mActivity).isPrompPlus()) {
                    if (customerInfoModel.address == null) {
                        setHide((LinearLayout) tvHouseId.getParent());
                    } else
                        tvHouseId.setText(customerInfoModel.address.replace("null", ""));
                } else {
                    // In the other mode only addressBilling is read, and the row is hidden when it
                    // is null or empty.
                    if (customerInfoModel.addressBilling == null || TextUtils.isEmpty(customerInfoModel.addressBilling)) {
                        setHide((LinearLayout) tvHouseId.getParent());
                    } else
                        tvHouseId.setText(customerInfoModel.addressBilling.replace("null", ""));
                }


                // Cleared first, so that if getTelephone throws, the row shows nothing rather than
                // the previous customer's numbers.
                tvTel.setText("");

                tvTel.setText(getTelephone(customerInfoModel).replace("null", ""));
            } catch (Exception ex) {
                // Only the exception's string is logged, and the holder is left partly bound.
                Log.e("bindData", "ex = " + ex.toString());
            }

    }

    /**
     * Joins non-empty values with " , ": 111, 222 and 333 give "111 , 222 , 333". Empty values are
     * skipped, and a separator is only added between two appended values. A null telephoneModel
     * throws into the caller's catch.
     */
    private String getTelephone(CustomerInfoModel customerInfoModel) {

        String phoneNumber = "";
        for (int i = 0; i < customerInfoModel.telephoneModel.size(); i++) {
            // Each entry's Value is read directly, so a null entry in the list throws into the
            // caller's catch.
            String phone = customerInfoModel.telephoneModel.get(i).Value;
            // TextUtils.isEmpty treats both null and "" as empty, so neither adds text or a
            // separator.
            if (!TextUtils.isEmpty(phone)) {

                // A separator goes before every value after the first appended one.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    phoneNumber += " , ";
                }
                phoneNumber += phone;
            }

        }
        return phoneNumber;
    }

}
