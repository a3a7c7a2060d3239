/*
 * Shows a payment-request form over PurchaseDetailActivity: an amount, date, time, bank, remark
 * and an optional slip image, which confirm posts as JSON to the sub-dealer sales-order payment
 * endpoint. Callers call setValue and setListener before show, because onCreate and onStart read
 * the order amount and the host activity. Image capture is handed to the host through
 * startActivityForResult. The host returns the bitmap through the slip callback registered in
 * setListener, and bmp holds it until confirm encodes it. The API reply text goes to
 * EventListener.onClickConfirm.
 */
package fenvolix.com.android.Dialog;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.PopupMenu;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.CallApi.SalesOrderPaymentFromSubDealerResponse;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.PurchaseDetailActivity;
import fenvolix.com.android.customView.InputFieldView;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ImagePicker;
import fenvolix.com.android.object.utils;

public class DialogRequestPayment extends Dialog {

    /**
     * Host activity, set in setListener; onStart casts it to BaseOnActivity, and the image and
     * time pickers cast it to PurchaseDetailActivity.
     */
    Activity activity;
    Button btnConfirm;
    LinearLayout llAddImage , llMapImage ;
    ImageView ivMapImage;
    Spinner spnBankList;
    EditText edtDate , edtTime , edtRemark;
    InputFieldView edtAmountInput;

    EventListener listener;
    String saleOrderGUID = "";
    /**
     * Date sent as TransactionDate, in dd/MM/yyyy form; it is kept apart from edtDate, whose text
     * is a display format, and both onCreate and the date picker set it.
     */
    String dateTransaction = "";
    double dNetOrderAmount = 0;
    /**
     * Slip image from the host's slip callback; while it is null, getBase64 returns an empty
     * attachment.
     */
    Bitmap bmp;
    PopupMenu popupMenu;


    Dialog dialogTypeImage;
    int year, monthOfYear, dayOfMonth;
    int hour = 0, minute = 0;
    EditText edtAmount;
    /**
     * Bank spinner helper; its getCode() supplies BankCode when confirm is pressed.
     */
    GetDataMaster getBankList;

    public DialogRequestPayment(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialog takes 90% of the screen, or 60% on tablets: a 1080 x 1920 phone gives 972 x 1728,
        // and a tablet of that size gives 648 x 1152.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.90);
        if (((BaseOnActivity) activity).isTablet()){
            width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.60);
            height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.60);
        }
        getWindow().setLayout(width, height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these two calls stay ahead
        // of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_request_payment);
        initial();
        // Date and time default to now: dateTransaction gets today in dd/MM/yyyy, while the field
        // shows the dd-MM-yyyy string passed through utils.getThaiDateFormat.
        edtTime.setText(getCurrentTime());

        String dateTxn = utils.getCurrentDate("dd/MM/yyyy");
        String currentDate = utils.getCurrentDate("dd-MM-yyyy");
        dateTransaction = dateTxn;
        edtDate.setText(utils.getThaiDateFormat(currentDate));
    }

    /**
     * Binds views and wires listeners from onCreate; it reads activity and dNetOrderAmount, so
     * setListener and setValue must run before the first show.
     */
    private void initial(){
        llAddImage = (LinearLayout) findViewById(R.id.llAddImage);
        llAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Lollipop and above a PopupMenu offers album or camera; older versions get a
                // custom popup with the same two actions. Both paths use request code 234 for the
                // gallery and 235 for the camera, and the host's result handling must use the same
                // codes.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    popupMenu = new PopupMenu(activity, v);
                    popupMenu.setOnMenuItemClickListener(new DialogRequestPayment.OnMenuItemClickListener());
                    popupMenu.inflate(R.menu.profile_menu);
                    popupMenu.show();
                }else{
                    dialogTypeImage = new Dialog(activity);
                    dialogTypeImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogTypeImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogTypeImage.setCanceledOnTouchOutside(true);
                    dialogTypeImage.setContentView(R.layout.popup_type_image);

                    TextView tvTakePicture = dialogTypeImage.findViewById(R.id.tvTakePicture);
                    tvTakePicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ImagePicker.getStartTakePhoto((PurchaseDetailActivity)activity);
                            ((PurchaseDetailActivity)activity).startActivityForResult(intent, 235);
                            dialogTypeImage.dismiss();
                        }
                    });

                    TextView tvGallery = dialogTypeImage.findViewById(R.id.tvGallery);
                    tvGallery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ImagePicker.getPickImageIntent((PurchaseDetailActivity)activity);
                            ((PurchaseDetailActivity)activity).startActivityForResult(intent, 234);
                            dialogTypeImage.dismiss();
                        }
                    });

                    dialogTypeImage.show();
                }
            }
        });

        ivMapImage = findViewById(R.id.ivMapImage);

        edtDate = (EditText) findViewById(R.id.edtDate);
        edtDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 1 is MotionEvent.ACTION_UP, so the picker opens once per tap; returning
                // true consumes the touch, so the EditText's own touch handling never runs and
                // only the picker sets the text.
                if(event.getAction() == 1){
                    showDialogDate(edtDate);
                }
                return true;
            }
        });

        llMapImage = findViewById(R.id.llMapImage);
        // Slip preview stays hidden until the slip callback in setListener delivers a non-null
        // bitmap.
        llMapImage.setVisibility(View.GONE);

        edtTime = (EditText) findViewById(R.id.edtTime);
        edtTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == 1){
                    showDialogTime();
                }
                return true;
            }
        });

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amount text goes through utils.convertCurrencyToInteger; zero or less puts an
                // error on the field and sends nothing.
                if(utils.convertCurrencyToInteger(edtAmount.getText().toString()) <= 0){
                    edtAmount.setError("กรอกข้อมูล");
                }else{
                    try {
                        // Time gets ":00" appended, so a field of "9:05" is sent as "9:05:00"; the
                        // attachment is base64 JPEG or an empty string, and the extension is
                        // ".jpg" either way.
                        JSONObject jBody = new JSONObject();
                        jBody.put("SalesOrderGUID", saleOrderGUID);
                        jBody.put("Amount", edtAmount.getText().toString());
                        jBody.put("TransactionDate", dateTransaction);
                        jBody.put("TransactionTime", edtTime.getText().toString()+":00");
                        jBody.put("BankCode", getBankList.getCode());
                        jBody.put("Remark", edtRemark.getText().toString());
                        jBody.put("Attachment", getBase64());
                        jBody.put("AttachmentExtension", ".jpg");

                        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
                        params.url = ApiHelper.URL_SALE_ORDER_PAYMENT_FROM_SUB_DEALER;
                        params.jRequest = jBody;

                        new SalesOrderPaymentFromSubDealerResponse(activity, params, new SalesOrderPaymentFromSubDealerResponse.ResponseApi() {
                            @Override
                            public void onPrepare() {

                            }

                            // Reply text is only passed to the listener; the dialog does not
                            // dismiss itself here, so closing it is up to the caller.
                            @Override
                            public void onResponse(String messageResponse) {
                                if (listener != null) {
                                    listener.onClickConfirm(messageResponse);
                                }
                            }
                        });

                    } catch (Exception e) {
                    }
                }
            }
        });

        spnBankList = (Spinner) findViewById(R.id.spnBankList);
        // Needs spnBankList bound just above and activity already set, since GetDataMaster
        // receives both.
        getGetBankList();

        edtAmountInput = findViewById(R.id.edtAmount);
        edtAmount = edtAmountInput.getEditText();
        edtAmount.setHint("กรอกข้อมูล");
        edtAmount.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Prefills the amount with the order's net amount as formatted by utils.convertToCurrency;
        // the number input type brings up a digit keyboard.
        edtAmount.setText(""+utils.convertToCurrency(dNetOrderAmount));

        edtDate = (EditText) findViewById(R.id.edtDate);
        edtRemark = (EditText) findViewById(R.id.edtRemark);
        edtTime = (EditText) findViewById(R.id.edtTime);
    }

    /**
     * Must be called before show, since initial copies dNetOrderAmount into the amount field
     * during onCreate.
     */
    public void setValue(String saleOrderGUID, double dNetOrderAmount) {
       this.saleOrderGUID = saleOrderGUID;
       this.dNetOrderAmount = dNetOrderAmount;
    }

    /**
     * Also subscribes to the host's slip callback: a null bitmap is ignored, and a non-null one
     * replaces any earlier slip and reveals the preview.
     */
    public void setListener(Activity activity, EventListener listener) {
        this.activity = activity;
        this.listener = listener;
        ((PurchaseDetailActivity) activity).setSlipEventListener(new PurchaseDetailActivity.SlipEvent() {
            @Override
            public void getSlip(Bitmap bitmap) {
                if (bitmap != null) {
                    bmp = bitmap;
                    ivMapImage.setImageBitmap(bmp);
                    llMapImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Selection callback is left empty because the chosen code is read later through getCode();
     * the bank list endpoint is passed in through setApiParam.
     */
    private void getGetBankList() {
        getBankList = new GetDataMaster("กรุณาเลือก", activity, spnBankList, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String CodeDesc, String NameDesc) {

            }
        });

        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GET_BANK_LIST;

        getBankList.setApiParam(params);
    }

    /**
     * Encodes bmp with NO_WRAP, so the base64 text has no line breaks inside the JSON string.
     */
    private String getBase64() {
        if (bmp != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encoded as JPEG at full quality, to match the declared ".jpg" extension.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            return Base64.encodeToString(byteArray, Base64.NO_WRAP);
        } else {
            return "";
        }
    }

    /**
     * Picker opens on today with its minimum set to the current moment, so earlier days cannot be
     * chosen. A choice updates dateTransaction in dd/MM/yyyy and the field with the dd-MM-yyyy
     * string passed through getThaiDateFormat.
     */
    private void showDialogDate(final EditText edtDate) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Month arrives zero-based from the picker, which matches Calendar, so it is
                // passed straight through.
                newDate.set(year, monthOfYear, dayOfMonth);

                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                dateTransaction = format.format(newDate.getTime());

                String _date = dateFormatter.format(newDate.getTime());
                String dateFormat = utils.getThaiDateFormat(_date);
                edtDate.setText("" + dateFormat);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            datePickerDialog.getDatePicker().setMinDate(c.getTime().getTime());
            datePickerDialog.getDatePicker().setSpinnersShown(true);
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
        } else {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }

    private String getCurrentDate(){
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        final Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        return dateFormatter.format(c.getTime());
    }

    /**
     * Reads the 24-hour clock and pads only the minute: 9:05 gives "9:05" and 14:30 gives "14:30".
     * It also stores the values in the hour and minute fields.
     */
    private String getCurrentTime(){
        Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        hour = hours;
        minute = minutes;
        if(minute < 10){
            return hours+":0"+minutes;
        }
        return hours+":"+minutes;
    }

    /**
     * Opens a 24-hour picker at the current clock, not at the time already in the field, and
     * formats the result the same way as getCurrentTime.
     */
    private void showDialogTime(){
        final Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog;

        timePickerDialog = new TimePickerDialog((PurchaseDetailActivity)activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if(minute < 10){
                    edtTime.setText(hourOfDay+":0"+minute);
                }else{
                    edtTime.setText(hourOfDay+":"+minute);
                }
            }
        } , hours , minutes, true);

        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /**
     * Returns true for the album and camera items it handles, and false for any other id so the
     * default handling applies.
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public OnMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menuAlbum:
                    Intent intent = ImagePicker.getPickImageIntent((PurchaseDetailActivity)activity);
                    ((PurchaseDetailActivity)activity).startActivityForResult(intent, 234);
                    return true;
                case R.id.menuTakePicture:
                    Intent iTakePhoto = ImagePicker.getStartTakePhoto((PurchaseDetailActivity)activity);
                    ((PurchaseDetailActivity)activity).startActivityForResult(iTakePhoto, 235);
                    return true;
            }
            return false;
        }
    }

    /**
     * Receives the reply message from the payment API after confirm.
     */
    public interface EventListener {
        void onClickConfirm(String messageApi);
    }
}
