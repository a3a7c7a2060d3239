/*
 * Fills one row of a shipping-address summary. The constructor looks up the name, address and
 * telephone text views, two root layouts and three image views once. blindData then picks which
 * ShippingAddressesModel to show and writes it into those views. The address comes from the passed
 * model when the status is WaitingForPayment. Otherwise it comes from the shared customer address
 * list, matched by GUID, by being the only entry, or by its IsSelected flag. Up to three images
 * are loaded, and tapping one hands its URL to the owner's onClickImage callback.
 */
package fenvolix.com.android.ViewHolder;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.ShippingAddressesModel;
import fenvolix.com.android.object.ShareData;

public class vhShippingAddressSummary extends RecyclerView.ViewHolder {
    private TextView tvName,tvAddress,tvTel;
    private onClickImage listener;
    private LinearLayout llRootImage,llRootTel;
    private ImageView iv1,iv2,iv3;
    private Activity activity;
    /**
     * Every child view is resolved here, so blindData relies on itemView's layout holding each id.
     * A missing id leaves a null field, and blindData's first call on it throws into its catch.
     */
    public vhShippingAddressSummary(View itemView,Activity activity,onClickImage listener) {
        super(itemView);
        this.llRootImage = null;
        this.llRootTel = null;
        this.iv1 = null;
        this.iv2 = null;
        this.iv3 = null;
        tvName = (TextView)itemView.findViewById(R.id.tvName);
        tvAddress = (TextView)itemView.findViewById(R.id.tvAddress);
        tvTel = (TextView)itemView.findViewById(R.id.tvTel);

        llRootImage = (LinearLayout)itemView.findViewById(R.id.llRootImage);
        llRootTel = (LinearLayout)itemView.findViewById(R.id.llRootTel);
        iv1 = (ImageView)itemView.findViewById(R.id.iv1);
        iv2 = (ImageView)itemView.findViewById(R.id.iv2);
        iv3 = (ImageView)itemView.findViewById(R.id.iv3);

        this.listener = listener;
        this.activity = activity;
    }
    /**
     * Picks the model in one of three ways. For WaitingForPayment it uses model1 directly.
     * Otherwise, when the activity's isPrompPlus() and the shared customer's isExitBilling are
     * both true, it uses the shared address whose AddressGUID equals the related dealer's
     * ShippingGUID. In any other case it uses the single stored address or each IsSelected one.
     * status must be non-null and activity must be a BaseOnActivity, or the exception is logged
     * and nothing is bound.
     */
    public void blindData(ShippingAddressesModel model1,boolean isEdit,String status) {

        try{
            ShippingAddressesModel model = model1;
            String address = "";
            if(status.equalsIgnoreCase("WaitingForPayment")){
                    address = model.HouseNo + " " +  model.BuildingNo + " " +  model.Street+ " " +
                            model.SubDistrictName+ " " +model.DistrictName + " " + model.ProvinceName+ " " + model.PostCode;
                    tvName.setText(model.ContactName);
            }
            else{
                if(((BaseOnActivity)activity).isPrompPlus() && ShareData.customerModel.isExitBilling) {
                    // If several entries match the GUID, the last one wins. If none match, model
                    // stays model1.
                    for (int i = 0; i < ShareData.customerModel.shippingAddressesModel.size(); i++) {
                        ShippingAddressesModel model2 = ShareData.customerModel.shippingAddressesModel.get(i);
                        if (model2.AddressGUID.equalsIgnoreCase(ShareData.relatedDealersModel.ShippingGUID)) {
                            model = model2;
                        }
                    }
                    address = model.HouseNo + " " +  model.BuildingNo + " " +  model.Street+ " " +
                            model.SubDistrictName+ " " +model.DistrictName + " " + model.ProvinceName+ " " + model.PostCode;
                    tvName.setText(model.ContactName);
                }
                else {
                    // With exactly one stored address, that address is used whether or not it is
                    // flagged selected.
                    if (ShareData.customerModel.shippingAddressesModel.size() == 1) {
                        ShippingAddressesModel model2 = ShareData.customerModel.shippingAddressesModel.get(0);
                        model = model2;
                        address = model2.HouseNo + " " + model2.BuildingNo + " " + model2.Street + " " +
                                model2.SubDistrictName + " " + model2.DistrictName + " " + model2.ProvinceName + " " + model2.PostCode;
                        tvName.setText(model2.ContactName);

                    } else {
                        // Selected entries are appended with no separator, so two selected
                        // addresses give one joined string and the last one's name, telephone and
                        // images. With none selected, the address stays empty, tvName keeps its
                        // previous text and model1 supplies the rest.
                        for (int i = 0; i < ShareData.customerModel.shippingAddressesModel.size(); i++) {
                            ShippingAddressesModel model2 = ShareData.customerModel.shippingAddressesModel.get(i);
                            if (model2.IsSelected) {
                                model = model2;
                                address = address + model2.HouseNo + " " + model2.BuildingNo + " " + model2.Street + " " +
                                        model2.SubDistrictName + " " + model2.DistrictName + " " + model2.ProvinceName + " " + model2.PostCode;
                                tvName.setText(model2.ContactName);
                            }
                        }
                    }
                }
            }

            // Removes each literal "null" that concatenating null fields produced. For example,
            // HouseNo "12" with BuildingNo null first gives "12 null ..." and then "12  ...".
            address = address.replace("null","");
            tvAddress.setText(address);

            // model is null here only when model1 was null and the shared list supplied nothing.
            // In that case the telephone and images keep whatever the row showed before.
            if(model == null)return;
            if(model.Telephone == null){
                tvTel.setText("");
            }else{
                tvTel.setText(model.Telephone.replace("null",""));
            }

            // Both rows are made visible on every bind, even when all three images end up hidden.
            llRootTel.setVisibility(View.VISIBLE);
            llRootImage.setVisibility(View.VISIBLE);
            // Copied to a final local so the click listeners below can capture it.
            final ShippingAddressesModel finalModel = model;
            // Each image slot is hidden when its URL is null or empty. Otherwise the image is
            // downloaded into the view, and tapping it passes that URL to listener.onZoom.
            if(TextUtils.isEmpty(model.Image1)){
                iv1.setVisibility(View.GONE);
            }else{
                PicassoTrustAll.download(iv1.getContext(),
                        model.Image1, iv1);
                iv1.setVisibility(View.VISIBLE);
                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onZoom(finalModel.Image1);
                    }
                });
            }

            if(TextUtils.isEmpty(model.Image2)){
                iv2.setVisibility(View.GONE);
            }else{
                PicassoTrustAll.download(iv2.getContext(),
                        model.Image2, iv2);
                iv2.setVisibility(View.VISIBLE);
                iv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onZoom(finalModel.Image2);
                    }
                });
            }
            if(TextUtils.isEmpty(model.Image3)){
                iv3.setVisibility(View.GONE);
            }else{
                PicassoTrustAll.download(iv3.getContext(),
                        model.Image3, iv3);
                iv3.setVisibility(View.VISIBLE);
                iv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onZoom(finalModel.Image3);
                    }
                });
            }


        }catch (Exception ex){
            Log.e("vhShippingAddressSummary", "blindData failed", ex);
        }
    }
    /**
     * Callback the owner supplies to receive the URL of a tapped image.
     */
    public interface onClickImage{
        void onZoom(String url);
    }
}
