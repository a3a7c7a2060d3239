/*
 * Drives a sales-order search screen with a date range, a search category, a status spinner, a
 * keyword, and a two-tab switch between order types PT and PP. onCreateView sets a default range
 * from six days ago to today, binds the views, and posts two status-list requests; each response
 * fills an ID list and a spinner adapter whose entries share the same positions. The isOrder flag
 * is shared state: setOrder styles the tabs from it, tab clicks toggle it and swap the adapter,
 * and the search click reads it to pick the order type and the ID list. A search is posted through
 * the host's processSearchSaleOrder, and a hit opens ListStatusActivity with the response left in
 * ShareData. The host must be a BaseOnActivity, because the code casts to it throughout, and its
 * isPrompPlus sets the visible controls and the defaults.
 */
package fenvolix.com.android.fragment;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.ListStatusActivity;
import fenvolix.com.android.adapter.HightLight;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.SalesOrderListModel;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class PurchaseFragment extends Fragment {

    private EditTextCustom edtSearch;
    private Spinner spnTypeSearch, spnStatusOrder;
    private Button btnSearch;
    /**
     * getCategory drives spnTypeSearch and supplies the searchKey code for the search request; it
     * is built in initialValue.
     */
    private GetDataMaster getCategory, getOrderStatus;
    private EditText edtStartDate, edtEndDate;
    private FrameLayout flOrderStatus, flSpinnerOrderStatus, flPurchaseDealer, flPurchaseSubDealer;
    private TextView tvPurchaseDealer, tvPurchaseSubDealer;
    private LinearLayout llRootOrder, llSwitch;
    /**
     * True selects the PT type (dealer tab highlighted), false the PP type (sub-dealer tab
     * highlighted); the search and the tab clicks read it.
     */
    private boolean isOrder = false;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Activity activity;
    private ProgressDialog progressDialog;

    private View vRoot;
    /**
     * Both are sent as searchDateFrom and searchDateTo in yyyy-MM-dd form; startDate can begin
     * without zero padding until the search click pads it.
     */
    String startDate = "", endDate = "";
    private ArrayList<SalesOrderListModel> arLstModel = new ArrayList<>();

    private String mParam1;
    private String mParam2;
    /**
     * Epoch-millisecond bounds for the two date pickers: the start picker runs from minStart to
     * maxStart, the end picker from minEnd to maxEnd.
     */
    private long minStartDateTime = 0, maxStartDateTime = 0, minEndDateTime = 0, maxEndDateTime = 0;
    /**
     * Months here are 1-based, unlike Calendar and DatePicker, so every hand-off to a picker
     * subtracts one and every picker result adds one.
     */
    private int startYear = 0, startMonth = 0, startDay = 0, endYear = 0, endMonth = 0, endDay = 0;

    private HightLight adapterPT, adapterPP;

    /**
     * Each list matches its adapter position by position, with a blank-ID entry at index 0, so the
     * spinner's selected position indexes the ID directly.
     */
    private ArrayList<ContentValues> arlstCVPT = new ArrayList<>(), arlstCVPP = new ArrayList<>();

    public PurchaseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PurchaseFragment.
     */
    public static PurchaseFragment newInstance(String param1, String param2) {
        // The arguments bundle is always set here, which onCreate needs before it assigns
        // activity.
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is assigned only inside this branch, so the fragment must be created with
        // arguments, as newInstance does; the rest of the class casts activity without a null
        // check.
        if (getArguments() != null) {
            activity = getActivity();
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vRoot = inflater.inflate(R.layout.fragment_purchase, container, false);
        // The end date is today, and the start date is six days earlier, which gives a seven-day
        // range with today included.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(c.getTime());
        startDate = strDate;
        endDate = strDate;
        c.setTime(getLast6Day());
        strDate = sdf.format(c.getTime());
        // The string split below depends on the yyyy-MM-dd pattern, with year, month and day at
        // indexes 0, 1 and 2.
        BaseOnActivity.getInstance().Log("4 date was = " + strDate);
        String[] tmpStartDate = strDate.split("-");
        startYear = Integer.parseInt(tmpStartDate[0]);
        startMonth = Integer.parseInt(tmpStartDate[1]);
        startDay = Integer.parseInt(tmpStartDate[2]);
        // Integer parsing drops the leading zeros, so six days before 2024-03-10 becomes 2024-3-4;
        // the search click pads it back.
        startDate = startYear + "-" + startMonth + "-" + startDay;
        String[] tmpEndDate = endDate.split("-");
        endYear = Integer.parseInt(tmpEndDate[0]);
        endMonth = Integer.parseInt(tmpEndDate[1]);
        endDay = Integer.parseInt(tmpEndDate[2]);
        Calendar cStart = Calendar.getInstance();
        cStart.set(Calendar.MONTH, startMonth - 1);
        cStart.set(Calendar.DAY_OF_MONTH, 1);
        cStart.set(Calendar.YEAR, startYear);

        // c still holds the six-days-ago time, so the end picker cannot go earlier than the
        // default start; both pickers stop at the current time.
        minEndDateTime = c.getTime().getTime();
        maxEndDateTime = maxStartDateTime = utils.getCurrentDateTime();
        minStartDateTime = getMinDateTime();

        // This first value is read by initialEvent; it is overwritten after the requests are sent.
        if (!((BaseOnActivity) activity).isPrompPlus())
            isOrder = true;
        else
            isOrder = false;

        // initial must run first because it binds the views and empties the two ID lists that
        // initialValue, initialEvent and the callbacks use.
        initial();
        initialValue();
        initialEvent();
        try {
            // This dialog is dismissed when the PT request returns, or by onDestroy.
            progressDialog = new ProgressDialog(activity);
            progressDialog.show();
            JSONObject jRequest = new JSONObject();
            // Asks for the PT status list; only this request's success or failure dismisses the
            // progress dialog.
            jRequest.put("salesOrderType", "PT");
            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_GET_SALE_ORDER_STATUS_LIST;
            apiMangerParams.jRequest = jRequest;
            apiMangerParams.isShowDialog = false;
            new ApiManager(activity, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {

                }

                @Override
                public void onSuccess(String strResponse) {
                    try {
                        ArrayList<String> arlst = new ArrayList<>();
                        // The response body is parsed as a JSON array of objects; getString throws
                        // if an entry lacks ID or Name, and then the catch logs it, leaving any
                        // entries already added and no PT adapter.
                        JSONArray jALst = new JSONArray(strResponse);
                        for (int i = 0; i < jALst.length(); i++) {
                            ContentValues cv = new ContentValues();
                            cv.put("ID", jALst.getJSONObject(i).getString("ID"));
                            cv.put("Name", jALst.getJSONObject(i).getString("Name"));
                            arlst.add(jALst.getJSONObject(i).getString("Name"));
                            arlstCVPT.add(cv);

                        }
                        // The blank entry is inserted at index 0 of both the label list and the ID
                        // list, so a status search at position 0 sends an empty ID.
                        ContentValues cv = new ContentValues();
                        cv.put("ID", "");
                        cv.put("Name", "");
                        arlst.add(0, "ทั้งหมด");
                        arlstCVPT.add(0, cv);

                        // The PT list goes on the spinner when the screen opens on own orders;
                        // the tab clicks swap the two lists afterwards.
                        adapterPT = new HightLight(BaseOnActivity.getInstance(), R.layout.spinner_item_bg_tranparent, arlst, spnStatusOrder);
                        if (isOrder && !((BaseOnActivity) activity).isPrompPlus())
                            spnStatusOrder.setAdapter(adapterPT);
                    } catch (Exception e) {
                        Log.e("", "PT ex = " + e.toString());
                    } finally {
                        // In the finally block, so the dialog closes even when parsing fails; the
                        // null check skips it after onDestroy has cleared the field.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                }

                @Override
                public void onFail(JSONObject jResponse) {
                    // A failed PT request leaves arlstCVPT empty and adapterPT null, so a later PT
                    // search or dealer-tab click works from an empty list.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }
            }).doPostRequest(apiMangerParams);


            // This body carries no salesOrderType, and the parsed list is kept as the PP statuses;
            // a failure here leaves arlstCVPP empty.
            JSONObject jRequest2 = new JSONObject();
            ApiManager.ApiMangerParams apiMangerParams2 = new ApiManager.ApiMangerParams();
            apiMangerParams2.url = ApiHelper.URL_GET_SALE_ORDER_STATUS_LIST;
            apiMangerParams2.jRequest = jRequest2;
            apiMangerParams2.isShowDialog = false;
            new ApiManager(activity, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    Log.e("", "------> PP = " + jResponse);
                }

                @Override
                public void onSuccess(String strResponse) {
                    try {
                        ArrayList<String> arlst = new ArrayList<>();
                        JSONArray jALst = new JSONArray(strResponse);
                        for (int i = 0; i < jALst.length(); i++) {
                            ContentValues cv = new ContentValues();
                            cv.put("ID", jALst.getJSONObject(i).getString("ID"));
                            cv.put("Name", jALst.getJSONObject(i).getString("Name"));
                            arlst.add(jALst.getJSONObject(i).getString("Name"));
                            arlstCVPP.add(cv);

                        }
                        ContentValues cv = new ContentValues();
                        cv.put("ID", "");
                        cv.put("Name", "");
                        arlst.add(0, "ทั้งหมด");
                        arlstCVPP.add(0, cv);
                        // The PP list goes on the spinner when the screen opens on purchases from
                        // sub-dealers (always for PrompPlus), the list the search then indexes.
                        adapterPP = new HightLight(BaseOnActivity.getInstance(), R.layout.spinner_item_bg_tranparent, arlst, spnStatusOrder);
                        if (!isOrder || ((BaseOnActivity) activity).isPrompPlus())
                            spnStatusOrder.setAdapter(adapterPP);
                    } catch (Exception e) {
                        Log.e("", "PP ex = " + e.toString());
                    }
                }

                @Override
                public void onFail(JSONObject jResponse) {

                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }
            }).doPostRequest(apiMangerParams2);

        } catch (Exception e) {
            Log.e("", "" + e.toString());
        }

        // The flag is reset after both requests are posted, so the callbacks' checks see whatever
        // value isOrder holds when each response arrives.
        if (BaseOnActivity.getInstance().isPrompPlus())
            isOrder = true;
        else
            isOrder = false;

        // Applies the tab styling and button label for the flag just set, replacing the label set
        // earlier by initial and initialEvent.
        setOrder(isOrder);


        return vRoot;
    }

    private long getMinDateTime() {
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, so this is 1 February 1800 at the current time of day, an
        // early lower bound for the start picker.
        c.set(1800, 1, 1);
        return c.getTime().getTime();
    }

    private Date getLast6Day() {
        Calendar c = Calendar.getInstance();
        // Keeps the current time of day, so the result is six days before now, not midnight.
        c.add(Calendar.DATE, -6);
        return c.getTime();
    }

    private void setOrder(boolean isOrder) {
        // The highlighted tab is disabled and the other enabled, so only a tap on the inactive tab
        // reaches its click listener, and each toggle moves to the tapped side.
        if (isOrder) {
            flPurchaseDealer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tvPurchaseDealer.setTextColor(getResources().getColor(R.color.white));
            flPurchaseSubDealer.setBackgroundColor(getResources().getColor(R.color.white));
            tvPurchaseSubDealer.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnSearch.setText("ค้นหาใบขาย");
            tvPurchaseSubDealer.setEnabled(true);
            flPurchaseSubDealer.setEnabled(true);
            flPurchaseDealer.setEnabled(false);
            tvPurchaseDealer.setEnabled(false);
        } else {
            flPurchaseSubDealer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tvPurchaseSubDealer.setTextColor(getResources().getColor(R.color.white));
            flPurchaseDealer.setBackgroundColor(getResources().getColor(R.color.white));
            tvPurchaseDealer.setTextColor(getResources().getColor(R.color.colorPrimary));
            // The PP label depends on the host mode: one text for PrompPlus, another for
            // sub-dealer orders.
            if (((BaseOnActivity) activity).isPrompPlus()) {
                btnSearch.setText("ค้นหาใบสั่งซื้อ");
            } else {
                btnSearch.setText("ค้นหาใบสั่งขายจากร้านค้าช่วง");
            }
            tvPurchaseSubDealer.setEnabled(false);
            flPurchaseSubDealer.setEnabled(false);
            flPurchaseDealer.setEnabled(true);
            tvPurchaseDealer.setEnabled(true);
        }

    }

    private void initial() {
        llSwitch = (LinearLayout) vRoot.findViewById(R.id.llSwitch);
        llRootOrder = (LinearLayout) vRoot.findViewById(R.id.llRootOrder);
        edtEndDate = (EditText) vRoot.findViewById(R.id.edtEndDate);
        edtSearch = (EditTextCustom) vRoot.findViewById(R.id.edtSearch);
        edtStartDate = (EditText) vRoot.findViewById(R.id.edtStartDate);
        flOrderStatus = (FrameLayout) vRoot.findViewById(R.id.flOrderStatus);
        flSpinnerOrderStatus = (FrameLayout) vRoot.findViewById(R.id.flSpinnerOrderStatus);
        flPurchaseDealer = (FrameLayout) vRoot.findViewById(R.id.flPurchaseDealer);
        flPurchaseSubDealer = (FrameLayout) vRoot.findViewById(R.id.flPurchaseSubDealer);
        btnSearch = (Button) vRoot.findViewById(R.id.btnSearch);
        // Both status containers are shown in either mode.
        flOrderStatus.setVisibility(View.VISIBLE);
        flSpinnerOrderStatus.setVisibility(View.VISIBLE);
        // PrompPlus hides the order row; both branches set the button label that setOrder later
        // replaces.
        if (((BaseOnActivity) activity).isPrompPlus()) {
            llRootOrder.setVisibility(View.GONE);
            btnSearch.setText("ค้นหาใบสั่งซื้อ");
            flPurchaseDealer.setVisibility(View.VISIBLE);
        } else {
            llRootOrder.setVisibility(View.VISIBLE);
            btnSearch.setText("ค้นหาใบสั่งขาย");
            flPurchaseDealer.setVisibility(View.VISIBLE);
        }
        spnTypeSearch = (Spinner) vRoot.findViewById(R.id.spnTypeSearch);
        spnStatusOrder = (Spinner) vRoot.findViewById(R.id.spnStatusOrder);
        tvPurchaseDealer = (TextView) vRoot.findViewById(R.id.tvPurchaseDealer);
        tvPurchaseSubDealer = (TextView) vRoot.findViewById(R.id.tvPurchaseSubDealer);
        TextView tvTopic = (TextView) vRoot.findViewById(R.id.tvTopic);
        // The heading comes from the host's menu text for the value 2.
        tvTopic.setText(((BaseOnActivity) activity).getMenuByTypeUser(2));

        // Fresh lists on each view creation, made before the requests are posted, so a rebuilt
        // view does not append to entries from an earlier one.
        arlstCVPT = new ArrayList<>();
        arlstCVPP = new ArrayList<>();
    }

    private void initialEvent() {
        if (isOrder) {
            setOrder(isOrder);
            btnSearch.setText("ค้นหาใบสั่งซื้อจากร้านค้าช่วง");
        } else
            btnSearch.setText("ค้นหาใบสั่งขาย");

        edtEndDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dialog opens only on ACTION_UP, so one tap opens one dialog.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDialogDate(false);
                }
                // Every touch event is consumed, so the EditText's own handling, such as focus and
                // keyboard, does not run and the fields change only through the picker.
                return true;
            }
        });
        edtStartDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDialogDate(true);
                }

                return true;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Analytics use the status label; if nothing is selected, getSelectedItem
                    // returns null, and the catch logs it without stopping the search.
                    String str_status = spnStatusOrder.getSelectedItem().toString();
                    BaseOnActivity.getInstance().tracker(str_status, "ORDER", "search");
                } catch (Exception e) {
                    BaseOnActivity.getInstance().Log("tracker-->" + e.toString());
                }

                try {
                    JSONObject jRequest = new JSONObject();
                    // PrompPlus always searches PP; otherwise isOrder true means PT and false
                    // means PP.
                    if (((BaseOnActivity) activity).isPrompPlus()) {
                        jRequest.put("salesOrderType", "PP");
                    } else {
                        if (!isOrder) {
                            jRequest.put("salesOrderType", "PP");
                        } else {
                            jRequest.put("salesOrderType", "PT");
                        }
                    }
                    // The spinner position must be valid in the matching list; a missing list or
                    // position -1 makes get throw, and the outer catch ends the click with no
                    // request sent.
                    if (((BaseOnActivity) activity).isPrompPlus()) {
                        jRequest.put("salesOrderStatus", arlstCVPP.get(spnStatusOrder.getSelectedItemPosition()).getAsString("ID"));
                    } else {
                        if (!isOrder) {
                            jRequest.put("salesOrderStatus", arlstCVPP.get(spnStatusOrder.getSelectedItemPosition()).getAsString("ID"));
                        } else {
                            jRequest.put("salesOrderStatus", arlstCVPT.get(spnStatusOrder.getSelectedItemPosition()).getAsString("ID"));
                        }
                    }
                    // Pads a one-digit month or day, so month 3 is sent as 03. Dates chosen in the
                    // picker are already two-digit, because they come from dd-MM-yyyy formatting.
                    String[] tmpDate1 = startDate.split("-"), tmpDate2 = endDate.split("-");
                    // A start of 2024-03-4 becomes 2024-03-04; the padded value is stored back in
                    // startDate for later searches.
                    if (tmpDate1[1].length() < 2 || tmpDate1[2].length() < 2) {
                        startDate = tmpDate1[0] + "-" + (tmpDate1[1].length() < 2 ? "0" : "") + tmpDate1[1]
                                + "-" + (tmpDate1[2].length() < 2 ? "0" : "") + tmpDate1[2];
                    }
                    // Only the end month is checked; endDate always comes from a two-digit
                    // pattern, either yyyy-MM-dd at start-up or the reversed picker format.
                    if (tmpDate2[1].length() < 2) {
                        endDate = tmpDate2[0] + "-0" + tmpDate2[1] + "-" + tmpDate2[2];
                    }

                    jRequest.put("searchDateFrom", startDate);
                    jRequest.put("searchDateTo", endDate);
                    // The code of the category selected in spnTypeSearch, used as the search field
                    // for searchValue.
                    jRequest.put("searchKey", getCategory.getCode());
                    jRequest.put("searchValue", edtSearch.getText().toString());
                    // Asks for the first page of up to 50 records.
                    jRequest.put("RECORD_SIZE", "50");
                    jRequest.put("PAGE_NUMBER", "1");
                    ((BaseOnActivity) activity).processSearchSaleOrder(ApiHelper.URL_SEARCH_ORDER, jRequest, new BaseOnActivity.onSearchSaleOrder() {
                        @Override
                        public void onFoundItem(JSONObject jRes) {
                            boolean isFound;
                            // A response without FOUND_DATA, or with it false, opens nothing; a
                            // JSON error here is caught and also opens nothing.
                            if (jRes.has("FOUND_DATA")) {
                                try {
                                    isFound = jRes.getBoolean("FOUND_DATA");
                                    if (isFound) {
                                        // ListStatusActivity gets the results through the static
                                        // ShareData.jsonObject, while the request itself goes as
                                        // the search extra.
                                        ShareData.jsonObject = jRes;
                                        Intent intent = new Intent(activity, ListStatusActivity.class);
                                        intent.putExtra("tab", "TAB_PURCHASE");
                                        intent.putExtra("product", "have");
                                        intent.putExtra("order", isOrder);
                                        intent.putExtra("search", jRequest.toString());
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {

                                }
                            }

                        }

                        @Override
                        public void onNotFound() {
                            // With no results, the list screen still opens, with an empty product
                            // extra and no search extra.
                            Intent intent = new Intent(activity, ListStatusActivity.class);
                            intent.putExtra("tab", "TAB_PURCHASE");
                            intent.putExtra("product", "");
                            intent.putExtra("order", isOrder);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
        flPurchaseSubDealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped tab is the enabled one, so the toggle here turns isOrder false; the
                // next line updates the tabs and the PP adapter follows.
                isOrder = !isOrder;
                setOrder(isOrder);
                // If the PP list has not loaded, adapterPP is null and the spinner is left with no
                // adapter.
                spnStatusOrder.setAdapter(adapterPP);
            }
        });
        flPurchaseDealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOrder = !isOrder;
                setOrder(isOrder);
                spnStatusOrder.setAdapter(adapterPT);
            }
        });
    }


    private void initialValue() {
        // PrompPlus hides the tab switch, so that mode stays on PP and the tab listeners never
        // fire.
        if (((BaseOnActivity) activity).isPrompPlus()) {
            llSwitch.setVisibility(View.GONE);
            llRootOrder.setVisibility(View.GONE);
        } else {
            llSwitch.setVisibility(View.VISIBLE);
            llRootOrder.setVisibility(View.VISIBLE);
        }
        // The first argument is passed as the label for the category spinner; the selection
        // callback is empty because the search reads getCategory.getCode() directly.
        getCategory = new GetDataMaster("ทั้งหมด", activity, spnTypeSearch, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String id, String name) {
            }
        });
        ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
        apiMangerParams.url = ApiHelper.URL_GET_SALE_ORDER_SEARCH_CRITERIA;
        getCategory.setApiParam(apiMangerParams);
        String strDate = "";
        // Only the month is zero-padded, so 4 March 2024 becomes 4-03-2024, day-month-year, before
        // the Thai date formatting.
        if (startMonth <= 9) {
            strDate = startDay + "-0" + startMonth + "-" + startYear;
        } else {
            strDate = startDay + "-" + startMonth + "-" + startYear;
        }

        edtEndDate.setText(utils.getCurrentDate());
        edtStartDate.setText(utils.getThaiDateFormat(strDate));

    }

    /**
     * Swaps the first and third dash-separated parts, turning 04-03-2024 into 2024-03-04; a null
     * or empty input returns an empty string, and so does an input with fewer than three parts,
     * through the catch.
     */
    private String convertDate(String strDate) {
        if (TextUtils.isEmpty(strDate)) {
            return "";
        }
        String strReturns = "";
        try {
            String[] strTmp = strDate.split("-");
            strReturns = strTmp[2] + "-" + strTmp[1] + "-" + strTmp[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturns;
    }


    private void showDialogDate(final boolean isStart) {
        // Locale.US keeps the formatted digits ASCII, so the later split and parse see plain
        // numbers.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are 0-based, the same as Calendar, so the month passes through
                // unchanged here.
                newDate.set(year, month, day);
                if (isStart) {
                    startDate = dateFormatter.format(newDate.getTime());
                    edtStartDate.setText(utils.getThaiDateFormat(startDate));
                    String[] tmpDate = startDate.split("-");
                    // The field shows dd-MM-yyyy through the Thai formatter, while startDate is
                    // reversed to yyyy-MM-dd for the request and for parsing.
                    startDate = tmpDate[2] + "-" + tmpDate[1] + "-" + tmpDate[0];
                    startDay = day;
                    // Stored 1-based; showDialogDate subtracts one again when it presets the
                    // picker.
                    startMonth = month + 1;
                    startYear = year;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    try {
                        // Parsed at midnight, so picking a start of 2024-03-04 makes the end
                        // picker's minimum that midnight, and the end date caps the start picker.
                        Date dEndDate = sdf.parse(endDate);
                        maxStartDateTime = dEndDate.getTime();

                        Date dStartDate = sdf.parse(startDate);
                        minEndDateTime = dStartDate.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Mirrors the start branch: dd-MM-yyyy for the field, then yyyy-MM-dd in
                    // endDate.
                    endDate = dateFormatter.format(newDate.getTime());
                    edtEndDate.setText(utils.getThaiDateFormat(endDate));
                    String[] tmpDate = endDate.split("-");
                    endDate = tmpDate[2] + "-" + tmpDate[1] + "-" + tmpDate[0];
                    endDay = day;
                    endMonth = month + 1;
                    endYear = year;
                    String strStartDate = startDate;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    try {
                        Date dateStartDate = sdf.parse(strStartDate);
                        long nStartDate = dateStartDate.getTime();
                        minEndDateTime = dateStartDate.getTime();

                        Date dateEndDate = sdf.parse(endDate);
                        maxStartDateTime = dateEndDate.getTime();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Reset each time, so the end picker still stops at the current time and the
                    // start picker still reaches 1800.
                    maxEndDateTime = utils.getCurrentDateTime();
                    minStartDateTime = getMinDateTime();

                }
                BaseOnActivity.getInstance().Log("onSelect-->startYear = " + startYear + "startMonth = " + startMonth + "startDay = " + startDay);
                BaseOnActivity.getInstance().Log("onSelect-->endYear = " + endYear + "endMonth = " + endMonth + "endDay = " + endDay);
                BaseOnActivity.getInstance().Log("onSelect-->minStartDateTime-->" + utils.getDate(minStartDateTime));
                BaseOnActivity.getInstance().Log("onSelect-->maxStartDateTime-->" + utils.getDate(maxStartDateTime));
                BaseOnActivity.getInstance().Log("onSelect-->minEndDateTime-->" + utils.getDate(minEndDateTime));
                BaseOnActivity.getInstance().Log("onSelect-->maxEndDateTime-->" + utils.getDate(maxEndDateTime));

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Both branches set the same bounds and preset date; only API 16 and up also switch the
        // picker to spinner mode without the calendar view.
        if (Build.VERSION.SDK_INT >= 16) {
            if (isStart) {
                dialog.getDatePicker().setMinDate(minStartDateTime);
                dialog.getDatePicker().setMaxDate(maxStartDateTime);
                dialog.getDatePicker().updateDate(startYear, startMonth - 1, startDay);
            } else {
                dialog.getDatePicker().setMinDate(minEndDateTime);
                dialog.getDatePicker().setMaxDate(maxEndDateTime);
                dialog.getDatePicker().updateDate(endYear, endMonth - 1, endDay);
            }
            BaseOnActivity.getInstance().Log("startYear = " + startYear + "startMonth = " + startMonth + "startDay = " + startDay);
            BaseOnActivity.getInstance().Log("endYear = " + endYear + "endMonth = " + endMonth + "endDay = " + endDay);
            BaseOnActivity.getInstance().Log("minStartDateTime-->" + utils.getDate(minStartDateTime));
            BaseOnActivity.getInstance().Log("maxStartDateTime-->" + utils.getDate(maxStartDateTime));
            BaseOnActivity.getInstance().Log("minEndDateTime-->" + utils.getDate(minEndDateTime));
            BaseOnActivity.getInstance().Log("maxEndDateTime-->" + utils.getDate(maxEndDateTime));
            // Shows spinner wheels and hides the calendar view, so the bounds and preset date
            // appear as scroll wheels.
            dialog.getDatePicker().setSpinnersShown(true);
            dialog.getDatePicker().setCalendarViewShown(false);
        } else {
            if (isStart) {
                dialog.getDatePicker().setMinDate(minStartDateTime);
                dialog.getDatePicker().setMaxDate(maxStartDateTime);
                dialog.getDatePicker().updateDate(startYear, startMonth - 1, startDay);
            } else {
                dialog.getDatePicker().setMinDate(minEndDateTime);
                dialog.getDatePicker().setMaxDate(maxEndDateTime);
                dialog.getDatePicker().updateDate(endYear, endMonth - 1, endDay);
            }
        }
        // The preset from updateDate replaces the today date given to the constructor.
        dialog.show();
    }


    @Override
    public void onDestroy() {
        // Closing and clearing the dialog here stops a late PT response from dismissing a dialog
        // whose fragment is gone, since the callbacks check for null.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
