/*
 * Lets the user choose a date range, a search criterion from a spinner and free text. It then
 * posts a quotation search and opens ListStatusActivity on the quotation tab with the result.
 * onCreateView sets the default range to the six days before today plus today. It then calls
 * initial to find the views, initialValue to wire the spinner source and date fields, and
 * initialEvent to wire the search button. The range is held twice: as yyyy-MM-dd strings for the
 * request, and as year/month/day ints plus millisecond limits that seed and bound the date
 * pickers. Each date pick rewrites both forms and updates the other picker's limit from the chosen
 * dates.
 */
package fenvolix.com.android.fragment;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.ListStatusActivity;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.QuotationListModel;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class QuotationFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back; both sides must use the same
     * constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View vRoot;
    /**
     * Host activity captured in onCreate. It is cast to BaseOnActivity for the menu labels and the
     * search call, and it is the context for every intent and the date dialog.
     */
    private Activity activity;

    //widget
    private EditText edtEndDate, edtStartDate;
    private EditTextCustom edtSearch;

    /**
     * Range bounds in yyyy-MM-dd form, the shape the request sends. onCreateView fills both, and
     * each date pick rewrites one of them.
     */
    String startDate = "", endDate = "";

    /**
     * Epoch-millisecond limits given to the date pickers: the start picker is bounded by minStart
     * and maxStart, the end picker by minEnd and maxEnd.
     */
    private long minStartDateTime = 0, maxStartDateTime = 0, minEndDateTime = 0, maxEndDateTime = 0;
    /**
     * Selected dates as numbers with a 1-based month; showDialogDate subtracts one before passing
     * them to DatePicker, whose months start at 0.
     */
    private int startYear = 0, startMonth = 0, startDay = 0, endYear = 0, endMonth = 0, endDay = 0;
    private Button btnSearch;
    private Spinner spnTypeSearch;
    /**
     * Backs the criterion spinner; its getCode() becomes searchKey in the request built on each
     * search tap.
     */
    private GetDataMaster getCategory;
    private ArrayList<QuotationListModel> arLstModel = new ArrayList<QuotationListModel>();

    public QuotationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment QuotationFragment.
     */
    public static QuotationFragment newInstance(String param1, String param2) {
        QuotationFragment fragment = new QuotationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is captured only inside this check, so instances are expected to come from
        // newInstance, which always sets arguments. initial() casts activity right after the view
        // is inflated.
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
        vRoot = inflater.inflate(R.layout.fragment_quotation, container, false);
        // Today in yyyy-MM-dd becomes endDate; startDate holds the same value only until it is
        // replaced below.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStringEnd = sdf.format(cal.getTime());

        startDate = dateStringEnd;
        endDate = dateStringEnd;

        // Moves cal back six calendar days, so the default range covers seven days counting today.
        // cal keeps that instant and later supplies minEndDateTime.
        cal.setTime(getLast6Day());
        String formattedDate = sdf.format(cal.getTime());
        BaseOnActivity.getInstance().Log("4 date was = " + formattedDate);
        // Splits the yyyy-MM-dd text into year, month and day; the month stays 1-based, as
        // printed.
        String[] str_cur = formattedDate.split("-");
        startYear = Integer.parseInt(str_cur[0]);
        startMonth = Integer.parseInt(str_cur[1]);
        startDay = Integer.parseInt(str_cur[2]);
        // Keeps the start date in the same yyyy-MM-dd shape as the dates the picker produces later.
        startDate = formattedDate;

        // The same split on today's text fills the end fields that the end picker opens on.
        String[] str_end = dateStringEnd.split("-");
        endYear = Integer.parseInt(str_end[0]);
        endMonth = Integer.parseInt(str_end[1]);
        endDay = Integer.parseInt(str_end[2]);

        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, startMonth - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, startYear);

        // The end picker's floor is the default start instant six days back. Both upper limits
        // take utils.getCurrentDateTime(), and the start picker reaches back to getMinDateTime().
        minEndDateTime = cal.getTime().getTime();
        maxStartDateTime = maxEndDateTime = utils.getCurrentDateTime();
        minStartDateTime = getMinDateTime();

        BaseOnActivity.getInstance().Log("minStartDateTime-->" + utils.getDate(minStartDateTime));
        BaseOnActivity.getInstance().Log("maxStartDateTime-->" + utils.getDate(maxStartDateTime));
        BaseOnActivity.getInstance().Log("minEndDateTime-->" + utils.getDate(minEndDateTime));
        BaseOnActivity.getInstance().Log("maxEndDateTime-->" + utils.getDate(maxEndDateTime));

        // initial must run first, because initialValue and initialEvent attach listeners to the
        // views it looks up. initialValue also reads the start fields set above.
        initial();
        initialValue();
        initialEvent();

        return vRoot;
    }

    /**
     * Fixed far-past lower limit for the start picker. Calendar months are 0-based, so set(1800,
     * 1, 1) gives the first of February 1800; hour, minute and second keep the current time of
     * day.
     */
    private long getMinDateTime() {
        Calendar cl = Calendar.getInstance();
        cl.set(1800, 1, 1);
        return cl.getTime().getTime();
    }

    /**
     * Same time of day as now, six calendar days earlier; Calendar.add rolls back across month and
     * year boundaries.
     */
    private Date getLast6Day() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -6);
        return cal.getTime();
    }

    private void initial() {
        edtEndDate = (EditText) vRoot.findViewById(R.id.edtEndDate);
        edtSearch = (EditTextCustom) vRoot.findViewById(R.id.edtSearch);

        edtStartDate = (EditText) vRoot.findViewById(R.id.edtStartDate);

        btnSearch = (Button) vRoot.findViewById(R.id.btnSearch);
        // The button label is a fixed prefix followed by the host's menu title for argument 3;
        // tvTopic below shows the same title without the prefix.
        btnSearch.setText("ค้นหา" + ((BaseOnActivity) activity).getMenuByTypeUser(3));

        spnTypeSearch = (Spinner) vRoot.findViewById(R.id.spnTypeSearch);

        TextView tvTopic = (TextView) vRoot.findViewById(R.id.tvTopic);
        tvTopic.setText(((BaseOnActivity) activity).getMenuByTypeUser(3));
    }

    private void initialEvent() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event for the search tap, labelled by which product variant
                // the host reports.
                if (BaseOnActivity.getInstance().isPrompPlus()) {
                    BaseOnActivity.getInstance().tracker("PROMPT PLUS", "QUOTATION", "search");
                } else {
                    BaseOnActivity.getInstance().tracker("PROMPT", "QUOTATION", "search");
                }

                try {
                    JSONObject json = new JSONObject();
                    // Both strings are expected as yyyy-MM-dd, so each split gives three parts. A
                    // one-digit month part, such as 3, is widened to 03, while the day part is
                    // left as it is. Any exception in this block is caught, and the click then
                    // ends without a request.
                    String[] arrStart = startDate.split("-");
                    String[] arrEnd = endDate.split("-");
                    if (arrStart[1].length() < 2) {
                        startDate = arrStart[0] + "-0" + arrStart[1] + "-" + arrStart[2];
                    }
                    if (arrEnd[1].length() < 2) {
                        endDate = arrEnd[0] + "-0" + arrEnd[1] + "-" + arrEnd[2];
                    }
                    // Request body: the date range, the spinner code as key, the free text as
                    // value, and only the first page of up to 50 rows.
                    json.put("searchDateFrom", startDate);
                    json.put("searchDateTo", endDate);
                    json.put("searchKey", getCategory.getCode());
                    json.put("searchValue", edtSearch.getText().toString());
                    json.put("RECORD_SIZE", "50");
                    json.put("PAGE_NUMBER", "1");

                    ((BaseOnActivity) activity)
                            .processSearchSaleOrder(ApiHelper.URL_SEARCH_QUOTATION, json, new BaseOnActivity.onSearchSaleOrder() {
                                // When FOUND_DATA is true, the whole response is stored in
                                // ShareData.jsonObject, the request JSON is passed as the search
                                // extra, and product is set to have. When it is false, the same
                                // tab opens with an empty product. A response without FOUND_DATA
                                // opens nothing.
                                @Override
                                public void onFoundItem(JSONObject itemJson) {
                                    if (itemJson.has("FOUND_DATA")) {
                                        try {
                                            if (itemJson.getBoolean("FOUND_DATA")) {
                                                ShareData.jsonObject = itemJson;
                                                Intent i2 = new Intent(activity, ListStatusActivity.class);
                                                i2.putExtra("tab", "TAB_QUOTATION");
                                                i2.putExtra("product", "have");
                                                i2.putExtra("search", json.toString());
                                                startActivity(i2);
                                            } else {
                                                Intent i2 = new Intent(activity, ListStatusActivity.class);
                                                i2.putExtra("tab", "TAB_QUOTATION");
                                                i2.putExtra("product", "");
                                                startActivity(i2);
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }
                                }

                                // Called when the shared search reports no match; it opens the
                                // quotation tab with an empty product, as the FOUND_DATA false
                                // case does.
                                @Override
                                public void onNotFound() {
                                    Intent i2 = new Intent(activity, ListStatusActivity.class);
                                    i2.putExtra("tab", "TAB_QUOTATION");
                                    i2.putExtra("product", "");
                                    startActivity(i2);
                                }
                            });
                } catch (Exception ex) {

                }
            }
        });
    }

    private void initialValue() {
        // Ties the criterion spinner to the master-data loader with a fixed first label. The
        // selection callback is empty because the code is read from getCategory only when the
        // search button is tapped.
        getCategory = new GetDataMaster("ทั้งหมด", activity, spnTypeSearch, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String code, String text) {

            }
        });
        // The spinner's entries are loaded from the sale-order search criteria endpoint.
        ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
        apiMangerParams.url = ApiHelper.URL_GET_SALE_ORDER_SEARCH_CRITERIA;
        getCategory.setApiParam(apiMangerParams);

        // Touches open a picker instead of editing the text. The dialog opens only on ACTION_UP,
        // so one tap gives one dialog, and returning true consumes every event of the gesture.
        edtEndDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDialogDate(false);
                }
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

        String dateStart = "";
        // Display text is built day-month-year with the month padded: month 3 gives 03, and the
        // day stays unpadded. utils.getThaiDateFormat converts it before it reaches the field.
        if (startMonth <= 9) {
            dateStart = startDay + "-0" + startMonth + "-" + startYear;
        } else {
            dateStart = startDay + "-" + startMonth + "-" + startYear;
        }

        dateStart = utils.getThaiDateFormat(dateStart);

        // The end field shows the current date from utils, matching the endDate set in
        // onCreateView.
        edtEndDate.setText(utils.getCurrentDate());
        edtStartDate.setText(dateStart);
    }

    private void processSearch() {

        try {
            JSONObject json = new JSONObject();
            String[] arrStart = startDate.split("-");
            String[] arrEnd = endDate.split("-");
            if (arrStart[1].length() < 2) {
                startDate = arrStart[0] + "-0" + arrStart[1] + "-" + arrStart[2];
            }
            if (arrEnd[1].length() < 2) {
                endDate = arrEnd[0] + "-0" + arrEnd[1] + "-" + arrEnd[2];
            }
            json.put("searchDateFrom", startDate);
            json.put("searchDateTo", endDate);
            json.put("searchKey", getCategory.getCode());
            json.put("searchValue", edtSearch.getText().toString());
            json.put("RECORD_SIZE", "500");
            json.put("PAGE_NUMBER", "1");

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_SEARCH_QUOTATION;
            apiMangerParams.jRequest = json;

            new ApiManager(activity, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        if (jsonObject.has("FOUND_DATA")) {
                            if (jsonObject.getBoolean("FOUND_DATA")) {
                                JSONArray arQuotationList = jsonObject.getJSONArray("QuotationList");
                                Type userListType = new TypeToken<List<QuotationListModel>>() {
                                }.getType();
                                arLstModel = new Gson().fromJson(arQuotationList.toString(), userListType);

                                Intent i2 = new Intent(activity, ListStatusActivity.class);
                                i2.putExtra("tab", "TAB_QUOTATION");
                                i2.putExtra("product", jsonObject.toString());
                                startActivity(i2);
                            } else {
                                Intent i2 = new Intent(activity, ListStatusActivity.class);
                                i2.putExtra("tab", "TAB_QUOTATION");
                                i2.putExtra("product", "");
                                startActivity(i2);
                            }
                        }
                    } catch (Exception ex) {
                        BaseOnActivity.getInstance().Log("ex = " + ex.toString());
                    }
                }

                @Override
                public void onSuccess(String responseBody) {


                }

                @Override
                public void onFail(JSONObject jsonObject) {

                }

                @Override
                public void onUpdateView(JSONObject data) {

                }
            }).doPostRequest(apiMangerParams);

        } catch (Exception ex) {

        }
    }

    private long setMinDateTime() {
        Calendar cl = Calendar.getInstance();
        cl.set(1800, 1, 1);
        return cl.getTime().getTime();
    }

    private String convertDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String finalDate = "";
        try {
            String[] str = date.split("-");
            finalDate = str[2] + "-" + str[1] + "-" + str[0];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalDate;
    }

    /**
     * Opens a date picker for the start or end field. The chosen date is formatted dd-MM-yyyy for
     * display, then reordered into the yyyy-MM-dd string the search sends. The numeric fields and
     * limits are also updated, so the next dialog opens on that date.
     */
    private void showDialogDate(final boolean isStartDate) {
        // Locale.US keeps the digits ASCII, so the later split and reorder see plain numbers.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        final Calendar newCalendar = Calendar.getInstance();
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int pyear, int monthOfYear, int dayohMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear arrives 0-based, the same scale Calendar.set uses, so no shift is
                // needed here; only the stored startMonth or endMonth adds one.
                newDate.set(pyear, monthOfYear, dayohMonth);
                SimpleDateFormat simpleDateFormat;
                if (isStartDate) {
                    startDate = dateFormatter.format(newDate.getTime());
                    edtStartDate.setText(utils.getThaiDateFormat(startDate));

                    // Reorders dd-MM-yyyy into yyyy-MM-dd by swapping the first and third parts:
                    // day 05, month 03 and year Y become Y-03-05.
                    String[] str_cur = startDate.split("-");

                    startDate = str_cur[2] + "-" + str_cur[1] + "-" + str_cur[0];

                    startDay = dayohMonth;
                    startMonth = monthOfYear + 1;
                    startYear = pyear;


                    // Both strings parse to midnight. The current end date caps the start picker,
                    // and the new start date becomes the end picker's floor, so neither picker can
                    // select a date past the other on its next opening. A parse failure leaves
                    // both limits unchanged.
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    try {
                        Date strDate = simpleDateFormat.parse(endDate);
                        maxStartDateTime = strDate.getTime();
                        Date strDate2 = simpleDateFormat.parse(startDate);
                        minEndDateTime = strDate2.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    endDate = dateFormatter.format(newDate.getTime());
                    edtEndDate.setText(utils.getThaiDateFormat(endDate));

                    String[] str_cur = endDate.split("-");

                    endDate = str_cur[2] + "-" + str_cur[1] + "-" + str_cur[0];

                    endDay = dayohMonth;
                    endMonth = monthOfYear + 1;
                    endYear = pyear;

                    // Mirrors the start branch: the start date becomes the end picker's floor, and
                    // the new end date caps the start picker.
                    String sDate = startDate;

                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    try {
                        Date strDate = simpleDateFormat.parse(sDate);
                        long milis = strDate.getTime();
                        minEndDateTime = strDate.getTime();
                        Date strDate2 = simpleDateFormat.parse(endDate);
                        maxStartDateTime = strDate2.getTime();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The outer limits are reset on every end pick: the end picker's maximum is
                    // the current time from utils, and the start picker reaches back to the fixed
                    // early date.
                    maxEndDateTime = utils.getCurrentDateTime();
                    minStartDateTime = getMinDateTime();
                }
                // Logs the stored dates and all four limits after each pick.
                BaseOnActivity.getInstance().Log("onSelect-->startYear = " + startYear + "startMonth = " + startMonth + "startDay = " + startDay);
                BaseOnActivity.getInstance().Log("onSelect-->endYear = " + endYear + "endMonth = " + endMonth + "endDay = " + endDay);
                BaseOnActivity
                        .getInstance()
                        .Log("onSelect-->minStartDateTime-->" + utils.getDate(minStartDateTime));
                BaseOnActivity
                        .getInstance()
                        .Log("onSelect-->maxStartDateTime-->" + utils.getDate(maxStartDateTime));
                BaseOnActivity
                        .getInstance()
                        .Log("onSelect-->minEndDateTime-->" + utils.getDate(minEndDateTime));
                BaseOnActivity
                        .getInstance()
                        .Log("onSelect-->maxEndDateTime-->" + utils.getDate(maxEndDateTime));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));
        // On API 16 and above, the picker also shows spinners without the calendar view. Both
        // branches otherwise apply the same limits and open on the stored date, with the month
        // turned back to 0-based.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isStartDate) {
                fromDatePickerDialog.getDatePicker().setMinDate(minStartDateTime);
                fromDatePickerDialog.getDatePicker().setMaxDate(maxStartDateTime);
                fromDatePickerDialog.getDatePicker().updateDate(startYear, startMonth - 1, startDay);
            } else {
                fromDatePickerDialog.getDatePicker().setMinDate(minEndDateTime);
                fromDatePickerDialog.getDatePicker().setMaxDate(maxEndDateTime);
                fromDatePickerDialog.getDatePicker().updateDate(endYear, endMonth - 1, endDay);
            }

            BaseOnActivity.getInstance().Log("startYear = " + startYear + "startMonth = " + startMonth + "startDay = " + startDay);
            BaseOnActivity.getInstance().Log("endYear = " + endYear + "endMonth = " + endMonth + "endDay = " + endDay);
            BaseOnActivity
                    .getInstance()
                    .Log("minStartDateTime-->" + utils.getDate(minStartDateTime));
            BaseOnActivity
                    .getInstance()
                    .Log("maxStartDateTime-->" + utils.getDate(maxStartDateTime));
            BaseOnActivity
                    .getInstance()
                    .Log("minEndDateTime-->" + utils.getDate(minEndDateTime));
            BaseOnActivity
                    .getInstance()
                    .Log("maxEndDateTime-->" + utils.getDate(maxEndDateTime));

            fromDatePickerDialog.getDatePicker().setSpinnersShown(true);
            fromDatePickerDialog.getDatePicker().setCalendarViewShown(false);

        } else {
            if (isStartDate) {
                fromDatePickerDialog.getDatePicker().setMinDate(minStartDateTime);
                fromDatePickerDialog.getDatePicker().setMaxDate(maxStartDateTime);
                fromDatePickerDialog.getDatePicker().updateDate(startYear, startMonth - 1, startDay);
            } else {
                fromDatePickerDialog.getDatePicker().setMinDate(minEndDateTime);
                fromDatePickerDialog.getDatePicker().setMaxDate(maxEndDateTime);
                fromDatePickerDialog.getDatePicker().updateDate(endYear, endMonth - 1, endDay);
            }
        }
        // The dialog is shown only after its limits and initial date are set.
        fromDatePickerDialog.show();
    }

}
