/*
 * Drives a delivery-cost row. blindData shows the postal code, total cost and date from a
 * DeliveryCostModel; tapping the date opens a date picker, and tapping the postal code opens an
 * address dialog. Before that dialog opens, the cart in ShareData is scanned. The first product
 * with an unset shipping point is reported by index to the EventListener; if there is none, the
 * dealer, product, quantity and shipping code collected by the scan seed the dialog. A confirmed
 * DeliveryCostModel is written into the shared cart and shown in the row.
 */
package fenvolix.com.android.ViewHolder;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.Dialog.DialogAddress;
import fenvolix.com.android.R;
import fenvolix.com.android.model.DeliveryCostModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class vhCostDelivery extends RecyclerView.ViewHolder {

    /**
     * These four fields are filled as a side effect of isValidateShipping and passed to the
     * dialog. After a full scan, productGUID and transporationCode hold the last product's values,
     * and amount holds the sum of all quantities.
     */
    String dealerGUID = "";
    String productGUID = "";
    int amount = 0;
    String transporationCode = "";

    LinearLayout llRoot = null;
    TextView tvZipCode = null;
    TextView tvDateTransport = null;
    TextView tvTotalTransport = null;
    EventListener listener = null;


    public vhCostDelivery(View view, Activity activity, EventListener onFoucsListener) {
        super(view);
        this.activity = activity;
        tvZipCode = view.findViewById(R.id.tvZipCode);
        tvDateTransport = view.findViewById(R.id.tvDateTransport);
        tvTotalTransport = view.findViewById(R.id.tvTotalTransport);

        llRoot = view.findViewById(R.id.llRoot);
        this.listener = onFoucsListener;

        // Listeners are attached once per holder, not once per bind, so they read the shared cart
        // at click time.
        initialEvent();

    }

    /**
     * This null initializer runs before the constructor body, so the activity assigned there is
     * kept even though this declaration comes later. blindData casts it, so it must be a
     * BaseOnActivity.
     */
    Activity activity = null;

    public void blindData(DeliveryCostModel deliveryCostModel) {
        // When the activity is not in this mode, the method returns before any view is touched,
        // and the row keeps its earlier visibility and text.
        if (!((BaseOnActivity) activity).isPrompPlus()) return;
        if (((BaseOnActivity) activity).isCalculateDelivery() && ((BaseOnActivity) activity).isPrompPlus()) {
            llRoot.setVisibility(View.VISIBLE);
        } else {
            llRoot.setVisibility(View.GONE);
        }
        // deliveryCostModel must be non-null once the mode check passes, since its fields are read
        // directly.
        tvZipCode.setText(deliveryCostModel.PostalCode + "");
        tvTotalTransport.setText(deliveryCostModel.TotalDeliveryCost + "");
        tvDateTransport.setText(deliveryCostModel.dateDelivery + "");
    }


    // Returns the index of the first product without a shipping point, or -1 if all are set
    private int isValidateShipping() {
        int i = 0;
        // Reset here so that repeated clicks do not add quantities onto an earlier scan.
        amount = 0;
        for (ProductModel productModel : ShareData.cartModel.arLstProductModel) {
            // ShippingPoint must be non-null for every product, because equalsIgnoreCase is called
            // on it. Example: two set products with quantities 2 and 3 give an amount of 5 and
            // return -1; if the second one holds the placeholder, the method returns 1.
            if (productModel.ShippingPoint.equalsIgnoreCase("โปรดระบุ")) {
                return i;
            } else {
                // The dealer GUID is the same on every pass and needs the shared dealer model to
                // be non-null.
                dealerGUID = ShareData.relatedDealersModel.DealerGUID;
                productGUID = productModel.productGUID;
                amount = amount + productModel.amount;
                transporationCode = productModel.ShippingPointCode;
            }
            i++;
        }
        return -1;
    }

    private void initialEvent() {
        tvDateTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogDate();
            }
        });

        tvZipCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = isValidateShipping();
                // Any negative index means every product has a shipping point, so the dialog can
                // be seeded.
                if (id <= -1) {
                    DialogAddress dAddress = new DialogAddress(activity);
                    dAddress.setListener(activity, new DialogAddress.EventListener() {
                        @Override
                        public void onClickConfirm(DeliveryCostModel deliveryCostModel) {
                            // Only a non-null model is applied; a null one leaves the dialog open
                            // and the row unchanged.
                            if (deliveryCostModel != null) {
                                // The model is stored in the shared cart as well as shown, so the
                                // chosen cost outlives this holder.
                                ShareData.cartModel.deliveryCostModel = deliveryCostModel;
                                tvTotalTransport.setText(deliveryCostModel.TotalDeliveryCost + "");
                                tvZipCode.setText(deliveryCostModel.PostalCode + "");
                                dAddress.dismiss();
                            }
                        }
                    });
                    // setValue runs after the listener is attached and before show, using the
                    // fields the scan just filled.
                    dAddress.setValue(dealerGUID, productGUID, amount, transporationCode);
                    dAddress.show();
                } else {
                    // The zero-based index of the first unset product goes to the listener, which
                    // must have been supplied as non-null.
                    listener.isFail(id);

                }
            }
        });
    }

    private void showDialogDate() {
        // Locale.US keeps the digits and the dd-MM-yyyy layout fixed whatever the device locale
        // is.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        // The picker opens on today's date each time, not on the date picked before.
        Calendar newCalendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar.set expects: choosing the first of March
                // arrives as month 2 and formats with 03 as the month.
                newDate.set(year, monthOfYear, dayOfMonth);
                String dateString = dateFormatter.format(newDate.getTime());

                // The converted string is only displayed; nothing is written back to a model or to
                // the shared cart.
                String time = utils.getThaiDateFormat(dateString);
                tvDateTransport.setText(time);

                String[] separated = dateString.split("-");
                String year1 = separated[2]; // this will contain year
                String month = separated[1]; // this will contain "month"
                String day = separated[0]; // this will contain "day"
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }


    /**
     * Implemented by the owner. isFail receives the zero-based cart index of the first product
     * whose shipping point is unset.
     */
    public interface EventListener {
        void isFail(int id);
    }

}
