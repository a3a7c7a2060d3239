/*
 * Drives the app end to end under Robolectric, from login through cart, buyer screen and order
 * summary, to a submitted sale order, a saved quotation or the payment screen. Each public test
 * runs one private job, once with the default configuration and once with the TABLET qualifiers.
 * The jobs share the navigation helpers start, cart and summary, and the view helpers shown,
 * first, all and collect, which walk the window's decor view tree. Assertions check both what the
 * screens show and the rows the backend store holds in its salesOrders and quotations tables.
 * Confirmation dialogs are reached through ShadowDialog.getLatestDialog, so each dialog must be
 * confirmed before the next button is clicked.
 */
package fenvolix.com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import backend.Store;
import fenvolix.com.android.activity.ListStatusActivity;
import fenvolix.com.android.activity.PurchaseDetailActivity;
import fenvolix.com.android.activity.ResultPurchaseActivity;
import fenvolix.com.android.activity.SubDealerInfoActivity;
import fenvolix.com.android.activity.SummarizeOrderActivity;
import fenvolix.com.android.activity.TabMainMenuActivity;
import fenvolix.com.android.activity.activityZoomPic;
import fenvolix.com.android.adapter.ListSubDealerAdapter;
import fenvolix.com.android.object.ShareData;

/**
 * The order summary, submitting a sale order, saving a quotation and the result screen,
 * each from the app's start (shop1 buys 200 bags of cement from dealer A) on phone and tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitTest {
    /**
     * Resource qualifiers for a landscape screen at least 600dp wide, 1024 by 600dp, so the tablet
     * layouts are the ones inflated.
     */
    private static final String TABLET = "sw600dp-w1024dp-h600dp-land";
    /**
     * These labels are matched against on-screen texts with equals or contains, so they must match
     * the app's strings exactly; TRANSFER and CREDIT are payment spinner items that cart selects
     * by their string value.
     */
    private static final String DEALER_A = "ร้านรุ่งเรืองวัสดุก่อสร้าง";
    private static final String CEMENT = "ปูนซีเมนต์ปอร์ตแลนด์ 50 กก.";
    private static final String TRANSFER = "โอนเงิน";
    private static final String CREDIT = "เครดิต 30 วัน";

    @Test
    public void summaryShowsTheOrderAndTheGrantedDiscount() {
        reviewSummary();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void summaryShowsTheOrderAndTheGrantedDiscountOnTablet() {
        reviewSummary();
    }

    @Test
    public void submittedOrderIsNumberedStoredAndFound() {
        submitOrder();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void submittedOrderIsNumberedStoredAndFoundOnTablet() {
        submitOrder();
    }

    @Test
    public void orderTheServerRefusesStaysOnTheSummary() {
        // Credit payment on the registered address; the first dialog open on the summary is
        // confirmed first so the next button click reaches the summary.
        Activity summary = summary(start(), 200, CREDIT, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // meanwhile the dealer sold most of his cement
        for (JsonElement e : AppDriver.backend().store().where("dealerProducts", "ProductGUID", "9B7E0000-0000-4000-8000-000000000001")) {
            // 150 is below the 200 bags in the cart, so the server has too little stock when the
            // order is submitted.
            e.getAsJsonObject().addProperty("stock", 150);
        }
        // Counted before submitting so the later assertion can prove that no order row was added.
        int orders = AppDriver.backend().store().table("salesOrders").size();
        summary.findViewById(R.id.btnNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        AppDriver.settle();
        // The refusal arrives as another dialog whose texts carry the stock shortage message.
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("มีสินค้าไม่พอ"));
        assertEquals(orders, AppDriver.backend().store().table("salesOrders").size());
        // No activity was started, so the app stays on the summary instead of moving to the result
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The cart keeps its line, unlike after a successful submit, where submitOrder expects it
        // to be empty.
        assertEquals(1, ShareData.cartModel.arLstProductModel.size());
    }

    @Test
    public void quotationSavedFromTheSummaryIsFound() {
        saveQuotationFromSummary();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void quotationSavedFromTheSummaryIsFoundOnTablet() {
        saveQuotationFromSummary();
    }

    @Test
    public void quotationsSavedFromTheCartAndTheBuyersScreen() {
        saveQuotationsFromCartAndBuyer();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void quotationsSavedFromTheCartAndTheBuyersScreenOnTablet() {
        saveQuotationsFromCartAndBuyer();
    }

    @Test
    public void transferOrderGoesToPayment() {
        goToPay();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void transferOrderGoesToPaymentOnTablet() {
        goToPay();
    }

    // ---------------------------------------------------------------- the jobs

    /** 200 bags pass dealer A's 20,000 baht mark: the server grants 1% (260 baht) off the bill. */
    private void reviewSummary() {
        // chosenAddress true alters the shop's addresses in the store before the cart is filled,
        // so the buyer and summary screens read the changed data.
        Activity summary = summary(start(), 200, TRANSFER, true);
        Dialog discount = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(discount.getWindow().getDecorView()).contains("ส่วนลดท้ายบิลเพิ่มหน้าร้าน 260.0 บาท"));
        discount.findViewById(R.id.tvConfirm).performClick();
        // Confirming is expected to close the discount dialog before the summary texts are read.
        assertFalse(discount.isShowing());

        // Includes list rows that are scrolled into view one by one, so rows below the screen's
        // edge are checked too.
        List<String> shown = shown(summary);
        // Each text must equal a whole entry; the bill is 27,000.00 and the net is 27,000.00 minus
        // the 260 discount, giving 25,740.00. The double space in the points text must stay as it
        // is.
        for (String text : new String[] {CEMENT, "200 ถุง", "ปูนฉาบสำเร็จรูป 50 กก.", "2 ถุง", TRANSFER, "27,000.00 บาท", "200  คะแนน",
                "260.0", "25,740.00 บาท", "ร้านสมชายการช่าง", "C-A-000123", "8 หมู่ 2  ถนนแจ้งวัฒนะ ปากเกร็ด ปากเกร็ด นนทบุรี 11120"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // The dealer's name is matched as a substring of the joined list, not as a whole entry, so
        // it may sit inside a longer text.
        assertTrue(shown.toString(), shown.toString().contains(DEALER_A));
        // the chosen address's contact
        assertTrue(shown.toString(), shown.contains("สมชาย ใจดี") && !shown.contains("สมศรี ใจดี"));
        // approving is for the dealer's staff on an order's detail, not for the buyer's summary
        assertFalse(shown.contains("Approve"));

        // the shipping address's map image opens the zoom screen
        View image = first(summary, v -> v.getId() == R.id.iv1 && v.isShown());
        image.performClick();
        Activity zoom = AppDriver.next();
        assertEquals(activityZoomPic.class, zoom.getClass());
        // The zoom screen gets the same path that summary stored as the address's Image1.
        assertEquals(mapImage(), zoom.getIntent().getStringExtra("url_report"));
    }

    /** Credit payment: the order waits for the dealer's approval and offers no payment. */
    private void submitOrder() {
        // Credit payment without the extra address, so the order ships to the registered address.
        Activity summary = summary(start(), 200, CREDIT, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        summary.findViewById(R.id.btnNext).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("กรุณาตรวจสอบรายการสินค้าก่อนยืนยันคำสั่งซื้อ"));
        confirm.findViewById(R.id.tvConfirm).performClick();
        Activity result = AppDriver.next();
        assertEquals(ResultPurchaseActivity.class, result.getClass());

        JsonArray orders = AppDriver.backend().store().table("salesOrders");
        // The submitted order is taken as the last row of salesOrders, which relies on the store
        // appending new rows.
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals(Store.text(order, "SalesOrderNumber"), text(result, R.id.tvIdPurchase));
        // A credit order offers no payment, so the result screen hides its payment button.
        assertEquals(View.GONE, result.findViewById(R.id.btnRequestPayment).getVisibility());
        // "02" is the payment code stored for the credit choice, as also checked for the quotation
        // in saveQuotationsFromCartAndBuyer.
        assertEquals("02", Store.text(order, "PaymentTypeCode"));
        assertEquals("WaitingForApprove", Store.text(order, "SaleOrderStatus"));
        assertEquals("AD000000-0000-4000-8000-000000000001", Store.text(order, "SelectedShippingAddressGUID"));
        assertEquals(2, order.getAsJsonArray("SaleProductList").size());
        // The net amount is the same 25,740.00 as on the summary in reviewSummary, so the 260
        // discount also applies to a credit order.
        assertEquals(25740.0, order.getAsJsonObject("OrderSummaryInfo").get("NetOrderAmount").getAsDouble(), 0.001);

        result.findViewById(R.id.btnFinish).performClick();
        Activity main = AppDriver.next();
        assertEquals(TabMainMenuActivity.class, main.getClass());
        // Finishing returns to the main screen on its first tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(ShareData.cartModel.arLstProductModel.isEmpty());

        main.findViewById(R.id.llPurchase).performClick();
        AppDriver.settle();
        // Several tabs carry a btnSearch, so the visible one with the sale order search label is
        // picked.
        first(main, v -> v.getId() == R.id.btnSearch && v.isShown() && "ค้นหาใบขาย".equals(((TextView) v).getText().toString())).performClick();
        Activity list = AppDriver.next();
        assertEquals(ListStatusActivity.class, list.getClass());
        assertTrue(shown(list).contains(Store.text(order, "SalesOrderNumber")));
    }

    private void saveQuotationFromSummary() {
        Activity summary = summary(start(), 200, TRANSFER, false);
        // Closes the dialog open on arrival at the summary before saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        summary.findViewById(R.id.btnSave).performClick();
        // the summary words it for a shop as saving a temporary purchase order
        String number = confirmQuotation("ยืนยันการบันทึกใบสั่งซื้อ");

        // confirmQuotation clicked finish on the result screen, so the next activity is the main
        // screen.
        Activity main = AppDriver.next();
        main.findViewById(R.id.llQuotation).performClick();
        AppDriver.settle();
        // The visible btnSearch with this label opens the list that holds the saved quotation.
        first(main, v -> v.getId() == R.id.btnSearch && v.isShown() && "ค้นหาใบสั่งซื้อชั่วคราว".equals(((TextView) v).getText().toString())).performClick();
        Activity list = AppDriver.next();
        assertEquals(ListStatusActivity.class, list.getClass());
        assertTrue(shown(list).contains(number));
    }

    private void saveQuotationsFromCartAndBuyer() {
        // The first quotation is saved straight from the cart tab, for 10 bags paid by transfer.
        Activity main = cart(start(), 10, TRANSFER);
        main.findViewById(R.id.btnSave).performClick();
        confirmQuotation("ยืนยันการบันทึกใบเสนอราคา");

        // The second quotation starts from the main screen that the first one's finish button
        // opened.
        main = cart(AppDriver.next(), 20, CREDIT);
        main.findViewById(R.id.btnNext).performClick();
        Activity buyer = AppDriver.next();
        assertEquals(SubDealerInfoActivity.class, buyer.getClass());
        buyer.findViewById(R.id.btnSave).performClick();
        confirmQuotation("ยืนยันการบันทึกใบเสนอราคา");
        JsonArray quotations = AppDriver.backend().store().table("quotations");
        JsonObject last = quotations.get(quotations.size() - 1).getAsJsonObject();
        // The first product line holds the 20 bags given to cart.
        assertEquals(20, last.getAsJsonArray("QuotationProductList").get(0).getAsJsonObject().get("SaleQuantity").getAsInt());
        assertEquals("CC000000-0000-4000-8000-000000000001", Store.text(last, "CustomerGUID"));
        assertEquals("02", Store.text(last, "PaymentTypeCode"));
    }

    /** Transfer payment: the order waits for payment and the result offers to pay it. */
    private void goToPay() {
        // Transfer payment, so the result screen should offer the payment button.
        Activity summary = summary(start(), 200, TRANSFER, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        summary.findViewById(R.id.btnNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Activity result = AppDriver.next();
        String number = text(result, R.id.tvIdPurchase);
        result.findViewById(R.id.btnRequestPayment).performClick();
        Activity detail = AppDriver.next();
        assertEquals(PurchaseDetailActivity.class, detail.getClass());
        List<String> shown = shown(detail);
        // The order number is matched as a substring, since the detail screen may show it inside a
        // longer text.
        assertTrue(shown.toString(), shown.toString().contains(number));
        assertTrue(shown.toString(), shown.contains("รอชำระเงิน"));
    }

    // ---------------------------------------------------------------- the way there

    /** Confirms the save dialog open on screen; returns the number the result screen shows, after checking it was stored. */
    private static String confirmQuotation(String title) {
        // A caller must have clicked a save button first, so the latest dialog is the save
        // confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains(title));
        confirm.findViewById(R.id.tvConfirm).performClick();
        Activity result = AppDriver.next();
        assertEquals(ResultPurchaseActivity.class, result.getClass());
        JsonArray quotations = AppDriver.backend().store().table("quotations");
        // The saved quotation is taken as the last row of the quotations table.
        String number = Store.text(quotations.get(quotations.size() - 1).getAsJsonObject(), "QuotationNumber");
        assertEquals(number, text(result, R.id.tvIdPurchase));
        assertEquals("เลขที่ใบเสนอราคา", text(result, R.id.tvMessage));
        // The activity this click starts is left for the caller to fetch with AppDriver.next.
        result.findViewById(R.id.btnFinish).performClick();
        return number;
    }

    /** shop1 logs in and chooses dealer A; the main screen. */
    private static Activity start() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        // The dealer list is found by its adapter type.
        RecyclerView dealers = (RecyclerView) first(main, v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof ListSubDealerAdapter);
        // Only the rows currently laid out as children are searched, so dealer A's row must be
        // among them for the click to happen.
        for (int i = 0; i < dealers.getChildCount(); i++) {
            if (AppDriver.texts(dealers.getChildAt(i)).contains(DEALER_A)) {
                dealers.getChildAt(i).findViewById(R.id.llRoot).performClick();
            }
        }
        AppDriver.settle();
        return main;
    }

    /**
     * From the product tab: opens the first category, adds that many bags of cement, goes to the
     * cart, has every line picked up at the shop and chooses the payment type. The main screen on
     * its cart tab.
     */
    private static Activity cart(Activity main, int bags, String payment) {
        RecyclerView categories = main.findViewById(R.id.recyclerViewCategoryProduct);
        // The first laid-out category card opens the product list.
        categories.getChildAt(0).findViewById(R.id.cardView).performClick();
        Activity result = AppDriver.next();
        View card = first(result, v -> v instanceof TextView && CEMENT.equals(((TextView) v).getText().toString()));
        // Climbs from the cement's name to the first ancestor that holds an amount field, which is
        // that product's card.
        while (card.findViewById(R.id.edtAmount) == null) {
            card = (View) card.getParent();
        }
        ((EditText) card.findViewById(R.id.edtAmount)).setText(String.valueOf(bags));
        // The click opens a dialog, and its tvCart button leads to the main screen on its cart
        // tab.
        card.findViewById(R.id.ivTypeProduct).performClick();
        AppDriver.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCart).performClick();
        main = AppDriver.next();
        for (View s : all(main, v -> v.getId() == R.id.spnTypeLogistic && v.isShown())) {
            ((Spinner) s).setSelection(1);
        }
        AppDriver.settle();
        // Scrolls each visible list to its last item, so the last rows are laid out before the
        // payment spinner is searched for among the views.
        for (View l : all(main, v -> v instanceof RecyclerView && v.isShown())) {
            RecyclerView list = (RecyclerView) l;
            if (list.getAdapter() != null) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
        }
        AppDriver.settle();
        Spinner pay = (Spinner) first(main, v -> v.getId() == R.id.spnTypePayment && v.isShown());
        // The item whose string equals the payment label is selected; if none matches, the spinner
        // keeps its current selection.
        for (int i = 0; i < pay.getCount(); i++) {
            if (payment.equals(String.valueOf(pay.getItemAtPosition(i)))) {
                pay.setSelection(i);
            }
        }
        AppDriver.settle();
        return main;
    }

    /**
     * Cart, buyer's screen, summary (chosenAddress: the shop has a second shipping address, added
     * after its first, and ships to the first, which has a map image, instead of its registered one).
     */
    private static Activity summary(Activity main, int bags, String payment, boolean chosenAddress) {
        // Adds a copy of the first shipping address with a new GUID, another contact and IsDefault
        // false, then gives the first address the map image.
        if (chosenAddress) {
            JsonObject customer = AppDriver.backend().store().find("customers", "CustomerGUID", "CC000000-0000-4000-8000-000000000001");
            JsonArray addresses = customer.getAsJsonArray("ShppingAddresses");
            // deepCopy keeps the copy's changes off the first address.
            JsonObject other = addresses.get(0).getAsJsonObject().deepCopy();
            other.addProperty("AddressGUID", "AD000000-0000-4000-8000-000000000099");
            other.addProperty("CustomerName", "สมศรี ใจดี");
            other.addProperty("IsDefault", false);
            addresses.add(other);
            addresses.get(0).getAsJsonObject().addProperty("Image1", mapImage());
        }
        main = cart(main, bags, payment);
        main.findViewById(R.id.btnNext).performClick();
        Activity buyer = AppDriver.next();
        if (chosenAddress) {
            ((CompoundButton) buyer.findViewById(R.id.swAddAddress)).setChecked(false);
        }
        buyer.findViewById(R.id.btnNext).performClick();
        Activity summary = AppDriver.next();
        // Fails here unless the buyer screen's next button opened the summary.
        assertEquals(SummarizeOrderActivity.class, summary.getClass());
        return summary;
    }

    /**
     * One path is shared by the store setup in summary and the zoom screen assertion in
     * reviewSummary.
     */
    private static String mapImage() {
        return "img/products/p0001.png";
    }

    // ---------------------------------------------------------------- views

    private static String text(Activity activity, int id) {
        // The view must be a TextView, otherwise the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts on screen, with every row of its lists scrolled into view in turn. */
    private static List<String> shown(Activity activity) {
        // Starts with the texts already visible; rows seen twice give duplicate entries, which the
        // contains checks do not mind.
        List<String> out = new ArrayList<>(AppDriver.texts(activity.getWindow().getDecorView()));
        for (View l : all(activity, v -> v instanceof RecyclerView && v.isShown())) {
            RecyclerView list = (RecyclerView) l;
            // The adapter is checked on each pass, so a list without one adds nothing.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                AppDriver.settle();
                // A holder is null when the row was not laid out after the scroll, and such a row
                // is skipped.
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    out.addAll(AppDriver.texts(holder.itemView));
                }
            }
        }
        return out;
    }

    private static View first(Activity activity, Predicate<View> p) {
        List<View> found = all(activity, p);
        // Fails with the screen's class name when no view matches; otherwise the first match in
        // pre-order, a parent before its children.
        assertFalse("no such view on " + activity.getClass().getSimpleName(), found.isEmpty());
        return found.get(0);
    }

    private static List<View> all(Activity activity, Predicate<View> p) {
        List<View> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), p, out);
        return out;
    }

    private static void collect(View v, Predicate<View> p, List<View> out) {
        // Tests the view itself before its children, so matches come out in depth-first, pre-order
        // sequence.
        if (p.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), p, out);
            }
        }
    }
}
