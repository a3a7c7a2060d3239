/*
 * Exercises the sales-order flows under Robolectric: filling in PurchaseFragment's search form,
 * reading the ListStatusActivity results, opening PurchaseDetailActivity and acting through its
 * approve, reject, payment and retry dialogs. Private helpers drive the views as a user would:
 * they pick spinner entries by label, set the start date through its DatePickerDialog, scroll
 * RecyclerViews one row at a time and force a layout so that view holders exist, and they fetch
 * each new activity from AppDriver. Results are checked both on screen and in the backend's Store.
 * The store keeps its data across switchUser, so a change made by one account can be seen by the
 * next.
 */
package fenvolix.com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import fenvolix.com.android.Dialog.DialogAdditionalInfo;
import fenvolix.com.android.Dialog.DialogReject;
import fenvolix.com.android.Dialog.DialogRequestApprove;
import fenvolix.com.android.Dialog.DialogRequestPayment;
import fenvolix.com.android.activity.ListStatusActivity;
import fenvolix.com.android.activity.PurchaseDetailActivity;
import fenvolix.com.android.activity.WebViewActivity;
import fenvolix.com.android.activity.activityZoomPic;
import fenvolix.com.android.customView.InputFieldView;
import fenvolix.com.android.fragment.AccountFragment;
import fenvolix.com.android.fragment.DealerListFragment;
import fenvolix.com.android.fragment.PurchaseFragment;

/** Find, open, approve, reject, pay and retry sales orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void staffSearchByStatusCriterionKeywordAndDatesOnBothSidesAndPageThrough() {
        // The search form is the view of the PurchaseFragment held by the main screen's fragment
        // manager; every search below opens a new list activity from it.
        Activity main = AppDriver.login("manager1", "Manager@1234");
        View form = fragment(main, PurchaseFragment.class).getView();

        // sub-dealers' orders of the last seven days (the default), then only those waiting for payment
        assertEquals(List.of("PP000004", "PP000003"), numbers(search(form)));
        // The status spinner keeps its choice, so each later search is still narrowed by it until
        // another entry is picked.
        pick(form, R.id.spnStatusOrder, "รอชำระเงิน");
        assertEquals(List.of("PP000003"), numbers(search(form)));

        // own orders of 60 days to the customer's name, then only those waiting for approval
        assertTrue(form.findViewById(R.id.flPurchaseDealer).isShown());
        form.findViewById(R.id.flPurchaseDealer).performClick();
        // Sixty days back widens the range beyond the seven-day default, so that PT000001 and
        // PT000003 fall inside it.
        startDate(form, 60);
        pick(form, R.id.spnTypeSearch, "ชื่อลูกค้า");
        ((TextView) form.findViewById(R.id.edtSearch)).setText("สร้างบ้านดี");
        assertEquals(List.of("PT000001", "PT000003"), numbers(search(form)));
        pick(form, R.id.spnStatusOrder, "รออนุมัติ");
        assertEquals(List.of("PT000001"), numbers(search(form)));

        // 60 more orders like PT000001: the list shows 50, scrolling to the end loads the rest
        Store store = AppDriver.backend().store();
        // deepCopy keeps the edits off the original row; each copy gets a fresh GUID and the
        // store's next PT number, yet otherwise matches the same search as PT000001.
        for (int i = 0; i < 60; i++) {
            JsonObject copy = store.find("salesOrders", "SalesOrderNumber", "PT000001").deepCopy();
            copy.addProperty("SalesOrderGUID", store.guid());
            copy.addProperty("SalesOrderNumber", store.nextNumber("PT"));
            store.table("salesOrders").add(copy);
        }
        // The status filter set above stays in place, so the 60 copies plus PT000001 give the 61
        // that the result text reports.
        pick(form, R.id.spnTypeSearch, "ทั้งหมด");
        ((TextView) form.findViewById(R.id.edtSearch)).setText("");
        Activity list = search(form);
        assertEquals("พบทั้งหมด 61 รายการ", ((TextView) list.findViewById(fenvolix.com.scgpromt.R.id.tvResult)).getText().toString());
        RecyclerView rows = list.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        // Only the first page of 50 rows is loaded at first.
        assertEquals(50, rows.getAdapter().getItemCount());
        // Scrolling to the last loaded row and forcing a layout lets the list reach its end and
        // ask for the next page; once settled, the adapter holds all 61.
        rows.scrollToPosition(49);
        layout(rows);
        AppDriver.settle();
        assertEquals(61, rows.getAdapter().getItemCount());
    }

    @Test
    public void openAnOrderShowsItsPartsAndTheAdditionalInfoPopupAndPage() {
        Activity main = AppDriver.login("manager1", "Manager@1234");
        View form = fragment(main, PurchaseFragment.class).getView();
        startDate(form, 60);
        pick(form, R.id.spnTypeSearch, "เลขที่ใบสั่งซื้อ");
        ((TextView) form.findViewById(R.id.edtSearch)).setText("PP000001");
        // search returns the ListStatusActivity, and open taps the row that carries PP000001 and
        // returns the PurchaseDetailActivity it starts.
        Activity detail = open(search(form), "PP000001");

        assertEquals("กำลังดำเนินการ", ((TextView) detail.findViewById(R.id.tvStatus)).getText().toString());
        // The detail's sections are rows of a single RecyclerView; listTexts gathers all their
        // texts, and each expected part only has to be contained in one of them.
        List<String> shown = listTexts(detail.findViewById(fenvolix.com.scgpromt.R.id.recycleView));
        for (String part : new String[] {"ปูนซีเมนต์ปอร์ตแลนด์ 50 กก.", "กระเบื้องหลังคาลอนคู่ สีแดง", // products
                "6,940.00 บาท", // bill
                "ร้านสมชายการช่าง", // buyer
                "สมชาย ใจดี", // shipping
                "SO000001"}) { // transaction
            assertTrue(part + " in " + shown, shown.stream().anyMatch(t -> t.contains(part)));
        }

        // Opening this order shows DialogAdditionalInfo by itself; dialog returns the newest shown
        // dialog of that type.
        DialogAdditionalInfo popup = dialog(DialogAdditionalInfo.class);
        assertTrue(AppDriver.texts(popup.getWindow().getDecorView()).contains("แจ้งการจัดส่ง"));
        // The popup's button opens WebViewActivity on the order's page under the backend's URL,
        // with its own title.
        popup.findViewById(R.id.btnViewPurchase).performClick();
        Activity page = AppDriver.next();
        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals("รายละเอียดการจัดส่ง", ((TextView) page.findViewById(R.id.tvNavigator)).getText().toString());
        assertEquals(AppDriver.backend().url() + "/pages/orders/pp000001.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The detail's own additional-info button opens the same page again, this time titled with
        // the order number.
        View button = detail.findViewById(R.id.flRootAddionalInfo);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        page = AppDriver.next();
        assertEquals("การจัดส่ง PP000001", ((TextView) page.findViewById(R.id.tvNavigator)).getText().toString());
    }

    /**
     * The qualifiers give a landscape screen at least 600dp wide on its smallest side, so the
     * app's large-screen resources are used for the whole flow.
     */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
    public void approveWithASalespersonOrRejectWithAReasonOnATablet() {
        // a seller approves a sub-dealer's paid order, naming himself as its salesperson
        Activity main = AppDriver.login("sale1", "Sale@1234");
        View form = fragment(main, PurchaseFragment.class).getView();
        startDate(form, 30);
        pick(form, R.id.spnStatusOrder, "รออนุมัติ");
        Activity list = search(form);
        Activity detail = open(list, "PP000002");
        RecyclerView parts = detail.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        // The approve button sits in the first row of the detail's parts list.
        parts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnApprove).performClick();
        DialogRequestApprove approve = dialog(DialogRequestApprove.class);
        // Settling after the dialog opens lets the salesperson spinner fill before pick looks for
        // an entry in it.
        AppDriver.settle();
        pick(approve.findViewById(R.id.spnSale), "ประวิทย์");
        approve.findViewById(R.id.btnConfirm).performClick();
        AppDriver.settle();
        // The stored order is now Processing, and its SaleGUID is the salesperson picked in the
        // dialog.
        JsonObject order = AppDriver.backend().store().find("salesOrders", "SalesOrderNumber", "PP000002");
        assertEquals("Processing", Store.text(order, "SaleOrderStatus"));
        assertEquals("A5E00000-0000-4000-8000-000000000003", Store.text(order, "SaleGUID"));
        assertEquals("กำลังดำเนินการ", ((TextView) detail.findViewById(R.id.tvStatus)).getText().toString());
        // Going back shows the new status in the list without running the search again.
        detail.findViewById(fenvolix.com.scgpromt.R.id.ivBack).performClick();
        assertTrue(listTexts(list.findViewById(fenvolix.com.scgpromt.R.id.recycleView)).contains("กำลังดำเนินการ"));

        // the manager rejects his own side's order; an empty reason is caught first
        main = switchUser(main, "manager1", "Manager@1234");
        form = fragment(main, PurchaseFragment.class).getView();
        form.findViewById(R.id.flPurchaseDealer).performClick();
        list = search(form);
        detail = open(list, "PT000001");
        // For this order the reject button is found inside the bill list rather than in the parts
        // list.
        detail.findViewById(R.id.recycleViewBill).findViewById(R.id.btnReject).performClick();
        DialogReject reject = dialog(DialogReject.class);
        // With the reason still empty, the click sets an error on the remark field and the request
        // count stays the same, so nothing was sent.
        int requests = AppDriver.backend().requestCount();
        reject.findViewById(R.id.btnReject).performClick();
        assertEquals("กรุณากรอกเหตุผล", ((EditText) reject.findViewById(R.id.edtRemark)).getError().toString());
        assertEquals(requests, AppDriver.backend().requestCount());
        ((EditText) reject.findViewById(R.id.edtRemark)).setText("ลูกค้ายกเลิกงาน");
        // The second click carries a reason, so the order is stored as Canceled with that reason,
        // and both the detail and the list show the new status.
        reject.findViewById(R.id.btnReject).performClick();
        AppDriver.settle();
        order = AppDriver.backend().store().find("salesOrders", "SalesOrderNumber", "PT000001");
        assertEquals("Canceled", Store.text(order, "SaleOrderStatus"));
        assertEquals("ลูกค้ายกเลิกงาน", Store.text(order, "RejectReason"));
        assertEquals("ยกเลิก", ((TextView) detail.findViewById(R.id.tvStatus)).getText().toString());
        detail.findViewById(fenvolix.com.scgpromt.R.id.ivBack).performClick();
        assertTrue(listTexts(list.findViewById(fenvolix.com.scgpromt.R.id.recycleView)).contains("ยกเลิก"));
    }

    @Test
    public void subDealerPaysWithASlipAndTheDealerSeesThePayment() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        // shop1 first chooses a dealer on the product tab, then opens the purchase tab and
        // searches with the form's defaults.
        pickFirstDealer(main);
        main.findViewById(R.id.llPurchase).performClick();
        View form = fragment(main, PurchaseFragment.class).getView();
        Activity detail = open(search(form), "PP000003");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnRequestPayment).getVisibility());
        detail.findViewById(R.id.btnRequestPayment).performClick();
        DialogRequestPayment pay = dialog(DialogRequestPayment.class);
        // Settling after the dialog opens lets its bank list fill before an entry is picked.
        AppDriver.settle();
        EditText amount = ((InputFieldView) pay.findViewById(R.id.edtAmount)).getEditText();

        // a missing amount is caught before anything is sent
        amount.setText("");
        // An empty amount sets an error on the amount field and sends nothing, which the unchanged
        // request count confirms.
        int requests = AppDriver.backend().requestCount();
        pay.findViewById(R.id.btnConfirm).performClick();
        assertEquals("กรอกข้อมูล", amount.getError().toString());
        assertEquals(requests, AppDriver.backend().requestCount());

        amount.setText("578");
        pick(pay.findViewById(R.id.spnBankList), "ธนาคารกสิกรไทย");
        ((EditText) pay.findViewById(R.id.edtRemark)).setText("โอนแล้ว");
        // Tapping add-image opens a PopupMenu that the dialog keeps in its popupMenu field;
        // reflection reaches the menu so the test can choose take-picture.
        pay.findViewById(R.id.llAddImage).performClick();
        ((PopupMenu) field(pay, "popupMenu")).getMenu().performIdentifierAction(R.id.menuTakePicture, 0);
        // Choosing take-picture starts an image-capture intent; the test answers it through the
        // detail activity with an 8x8 bitmap under "data", and the preview area then appears.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, photo);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llMapImage).getVisibility());
        pay.findViewById(R.id.btnConfirm).performClick();
        AppDriver.settle();

        // The stored order now waits for approval, its payment records the bank, and the
        // attachment name resolves to a file kept in the store.
        JsonObject order = AppDriver.backend().store().find("salesOrders", "SalesOrderNumber", "PP000003");
        JsonObject payment = order.getAsJsonObject("PaymentDetail");
        assertEquals("WaitingForApprove", Store.text(order, "SaleOrderStatus"));
        assertEquals("ธนาคารกสิกรไทย", Store.text(payment, "BankName"));
        String slip = Store.text(payment, "AttachmentImg");
        assertNotNull(AppDriver.backend().store().file(slip));
        assertEquals("รออนุมัติ", ((TextView) detail.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btnRequestPayment).getVisibility());

        // the dealer's staff open it and see the payment and its slip
        main = switchUser(main, "manager1", "Manager@1234");
        form = fragment(main, PurchaseFragment.class).getView();
        detail = open(search(form), "PP000003");
        // The dealer's detail shows the amount with two decimals and the currency, the payment's
        // stored date and time, the bank and the remark.
        RecyclerView parts = detail.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        List<String> shown = listTexts(parts);
        assertTrue(shown.toString(), shown.containsAll(List.of("578.00 บาท", Store.text(payment, "Date"), Store.text(payment, "Time"),
                "ธนาคารกสิกรไทย", "โอนแล้ว")));
        // Scrolling back to the first row and laying it out again makes its holder exist, so the
        // slip image can be tapped and opens activityZoomPic with the slip's name as url_report.
        parts.scrollToPosition(0);
        layout(parts);
        parts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv1).performClick();
        Activity zoom = AppDriver.next();
        assertEquals(activityZoomPic.class, zoom.getClass());
        assertEquals(slip, zoom.getIntent().getStringExtra("url_report"));
    }

    @Test
    public void retryAnOrderTheServerMarkedAfterTheConfirmDialog() {
        Activity main = AppDriver.login("manager1", "Manager@1234");
        View form = fragment(main, PurchaseFragment.class).getView();
        // The own-orders side, sixty days back and the status filter together bring up PT000002,
        // the order the server marked for another try.
        form.findViewById(R.id.flPurchaseDealer).performClick();
        startDate(form, 60);
        pick(form, R.id.spnStatusOrder, "รอดำเนินการ");
        Activity detail = open(search(form), "PT000002");
        View retry = detail.findViewById(R.id.btnTryAgain);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // the phone shows why: the order's transactions
        assertTrue(AppDriver.texts(detail.findViewById(R.id.llContainer)).contains("DMS - PT000002 (ไม่สำเร็จ: กระเบื้องปูพื้น 60x60 ซม. สีเทา มีสินค้าไม่พอ)"));
        // The retry passes through two dialogs, a confirmation and then a success notice;
        // afterwards the store shows ReProcessFlag cleared, the status changes and the retry
        // button is hidden.
        retry.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("ต้องการดำเนินการสร้างใบสั่งขายนี้ต่อหรือไม่ ?"));
        confirm.findViewById(R.id.tvConfirm).performClick();
        AppDriver.settle();
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(done.getWindow().getDecorView()).contains("ดำเนินการสำเร็จ"));
        done.findViewById(R.id.tvConfirm).performClick();
        AppDriver.settle();

        JsonObject order = AppDriver.backend().store().find("salesOrders", "SalesOrderNumber", "PT000002");
        assertFalse(Store.flag(order, "ReProcessFlag"));
        assertEquals("กำลังดำเนินการ", ((TextView) detail.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.GONE, retry.getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Fragment> T fragment(Activity main, Class<T> type) {
        // The first fragment of the requested type wins; finding none fails the test instead of
        // returning null.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // Walking from the newest shown dialog back to the oldest returns the most recent one of
        // the type when several have been shown.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Selects the spinner entry whose label contains that text. */
    private static void pick(View root, int spinner, String label) {
        pick(root.findViewById(spinner), label);
    }

    /**
     * Labels come from String.valueOf of each adapter item and the first one containing the text
     * is chosen; idling the main looper lets the selection listener run before returning.
     */
    private static void pick(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (String.valueOf(spinner.getAdapter().getItem(i)).contains(label)) {
                spinner.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Sets the search's start date through its picker to that many days back. */
    private static void startDate(View form, int daysBack) {
        // The start-date field is opened with a touch-up event, the event its touch handling
        // reacts to, and the picker it shows is the newest dialog.
        form.findViewById(R.id.edtStartDate).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar handles month and year rollover, for example 60 days back from early March
        // lands in January, and its zero-based month is what updateDate takes.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysBack);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Activity search(View form) {
        form.findViewById(R.id.btnSearch).performClick();
        Activity list = AppDriver.next();
        assertEquals(ListStatusActivity.class, list.getClass());
        return list;
    }

    /** The order numbers the list shows, in order. */
    private static List<String> numbers(Activity list) {
        List<String> out = new ArrayList<>();
        for (String t : listTexts(list.findViewById(fenvolix.com.scgpromt.R.id.recycleView))) {
            // Only whole texts of P, then P or T, then six digits are kept: "PT000001" is kept,
            // while a text with anything around the number is not.
            if (t.matches("P[PT]\\d{6}")) {
                out.add(t);
            }
        }
        return out;
    }

    private static Activity open(Activity list, String number) {
        RecyclerView rows = list.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        // Each position is scrolled into view and laid out so its holder exists; the first row
        // holding a text equal to the number is clicked on its llRoot.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            layout(rows);
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (AppDriver.texts(row.itemView).contains(number)) {
                row.itemView.findViewById(R.id.llRoot).performClick();
                Activity detail = AppDriver.next();
                assertEquals(PurchaseDetailActivity.class, detail.getClass());
                return detail;
            }
        }
        throw new AssertionError("no " + number);
    }

    /** The texts of every row of a list, scrolling it row by row. */
    private static List<String> listTexts(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // A list with no adapter yields an empty result, and a row whose holder still does not
        // exist after layout adds nothing.
        if (rows.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            layout(rows);
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row != null) {
                out.addAll(AppDriver.texts(row.itemView));
            }
        }
        return out;
    }

    private static void layout(RecyclerView rows) {
        // Measuring and laying out at the list's current size with EXACTLY makes the RecyclerView
        // bind the holders for the scrolled position at once, without waiting for a frame.
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
    }

    /** A sub-dealer chooses the first dealer he buys from on the product tab. */
    private static void pickFirstDealer(Activity main) {
        RecyclerView dealers = fragment(main, DealerListFragment.class).getView().findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        layout(dealers);
        dealers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llRoot).performClick();
        AppDriver.settle();
    }

    /** A field of the app's object that the host cannot reach otherwise (the menu a tap opened). */
    private static Object field(Object owner, String name) {
        // getDeclaredField only sees fields declared on the object's runtime class, not on its
        // superclasses; a missing or unreachable field fails the test.
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs out on the account tab and in again as another user; the server keeps what it stored. */
    private static Activity switchUser(Activity main, String user, String password) {
        // Logging out needs the confirmation popup; logIn then fills in the login screen that
        // follows and returns the main screen.
        fragment(main, AccountFragment.class).getView().findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        return AppDriver.logIn(AppDriver.next(), user, password);
    }
}
