/*
 * Drives the quotation and account screens under Robolectric. Each test logs in with
 * AppDriver.login, switches tabs by clicking the tab views of the main activity, and finds each
 * tab's fragment through the support fragment manager. quotationForm must run before
 * searchQuotations, because it chooses the dealer and opens the quotation tab whose form is
 * searched. The backend store is seeded or read back to check what was saved, and requestCount()
 * taken before and after an action shows whether anything reached the server.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.activity.ChangePasswordActivity;
import fenvolix.com.android.activity.EditProfileActivity;
import fenvolix.com.android.activity.ListStatusActivity;
import fenvolix.com.android.activity.Login.LoginActivity;
import fenvolix.com.android.activity.QuotationDetailActivity;
import fenvolix.com.android.activity.TabMainMenuActivity;
import fenvolix.com.android.fragment.AccountFragment;
import fenvolix.com.android.fragment.CartFragment;
import fenvolix.com.android.fragment.DealerListFragment;
import fenvolix.com.android.fragment.QuotationFragment;

/** Quotations (search, detail, into the cart) and the account (profile, photo, password, log out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class QuotationAccountTest {
    /**
     * Shop names as the lists show them: dealer B is the one quotationForm picks, and the
     * quotation found belongs to dealer A.
     */
    private static final String DEALER_A = "ร้านรุ่งเรืองวัสดุก่อสร้าง";
    private static final String DEALER_B = "หจก. นนทบุรีค้าวัสดุ";

    @Test
    public void searchQuotationsAndOpenOne() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        // The default search finds exactly one quotation, from dealer A, with its total.
        Activity list = searchQuotations(quotationForm(main));
        assertEquals(ListStatusActivity.class, list.getClass());
        List<String> rows = AppDriver.texts(list.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.contains("พบทั้งหมด 1 รายการ") && rows.contains(DEALER_A) && rows.contains("7,010.00 บาท"));

        // click climbs from the quotation number to the row that handles the tap.
        click(AppDriver.withText(list.getWindow().getDecorView(), "QT000001"));
        Activity detail = AppDriver.next();
        assertEquals(QuotationDetailActivity.class, detail.getClass());
        List<String> shown = AppDriver.texts(detail.getWindow().getDecorView());
        // The detail lists the products, the two amounts checked in the list and detail, and the
        // customer's code and name.
        assertTrue(shown.toString(), shown.containsAll(List.of("ปูนซีเมนต์ปอร์ตแลนด์ 50 กก.", "กระเบื้องหลังคาลอนคู่ สีแดง",
                "6,325.00 บาท", "7,010.00 บาท", "C-A-000123", "ร้านสมชายการช่าง")));
        assertFalse(shown.contains("Approve"));
        assertFalse(shown.contains("Approve"));
    }

    @Test
    public void quotationSearchByProductNameAndDateRange() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        View form = quotationForm(main);
        Spinner criterion = form.findViewById(R.id.spnTypeSearch);
        // Picks the criterion whose label holds the product-name text; the loop does not break, so
        // the last match wins.
        for (int i = 0; i < criterion.getCount(); i++) {
            if (criterion.getItemAtPosition(i).toString().contains("ชื่อสินค้า")) {
                criterion.setSelection(i);
            }
        }
        ((TextView) form.findViewById(R.id.edtSearch)).setText("กระเบื้อง");
        Activity list = searchQuotations(form);
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).contains("QT000001"));
        // Closes this list so that the next search opens a fresh one.
        list.finish();

        long t = SystemClock.uptimeMillis();
        // The start-date field opens its date picker on a touch-up event rather than on a click,
        // so a bare ACTION_UP is dispatched.
        form.findViewById(R.id.edtStartDate).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate today = LocalDate.now();
        // The picker's months count from 0, hence getMonthValue() - 1. With the start set to
        // today, QT000001 no longer matches, so that quotation is dated before today.
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = searchQuotations(form);
        assertFalse(AppDriver.texts(list.getWindow().getDecorView()).contains("QT000001"));
    }

    @Test
    public void quotationListLoadsTheNextPageOnScroll() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        Store store = AppDriver.backend().store();
        // Copies the seeded quotation 55 times with a new GUID and the next number, making 56 in
        // all.
        JsonObject seed = store.find("quotations", "QuotationNumber", "QT000001");
        for (int i = 0; i < 55; i++) {
            JsonObject q = seed.deepCopy();
            q.addProperty("QuotationGUID", store.guid());
            q.addProperty("QuotationNumber", store.nextNumber("QT"));
            store.table("quotations").add(q);
        }
        Activity list = searchQuotations(quotationForm(main));
        RecyclerView recycler = list.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        // A first page holds 50; scrolling far past the end loads the remaining 6, bringing the
        // count to 56.
        assertEquals(50, recycler.getAdapter().getItemCount());

        recycler.scrollBy(0, 100_000);
        AppDriver.settle();
        assertEquals(56, recycler.getAdapter().getItemCount());
    }

    @Test
    public void quotationOfAnotherDealerGoesIntoTheCart() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        Activity list = searchQuotations(quotationForm(main));
        click(AppDriver.withText(list.getWindow().getDecorView(), "QT000001"));
        Activity detail = AppDriver.next();
        // Adding to the cart asks for confirmation; once confirmed, the main tab screen is started
        // on the cart.
        detail.findViewById(R.id.btnAddCart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();

        Activity cartTab = AppDriver.next();
        assertEquals(TabMainMenuActivity.class, cartTab.getClass());
        // The chosen dealer is switched to the quotation's dealer, so the cart holds dealer A's
        // products and prices.
        assertTrue(SharePreferenceManager.getData("dealer").contains("6F1C2A10-0001-4A00-8000-0000000000A1"));
        List<String> cart = AppDriver.texts(fragment(cartTab, CartFragment.class).getView());
        assertTrue(cart.toString(), cart.contains("ปูนซีเมนต์ปอร์ตแลนด์ 50 กก.") && cart.contains("135.00 บาท")
                && cart.contains("กระเบื้องหลังคาลอนคู่ สีแดง") && cart.contains("45.50 บาท"));
    }

    @Test
    public void editProfileWithPhoto() throws Exception {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        View account = accountTab(main);
        // The account tab shows the code, e-mail, phone and line id from the user's row.
        assertTrue(AppDriver.texts(account).containsAll(List.of("SD-0001", "shop1@shop.example", "0812345678", "somchai.shop")));

        account.findViewById(R.id.btnEditProfile).performClick();
        Activity edit = AppDriver.next();
        assertEquals(EditProfileActivity.class, edit.getClass());
        ((TextView) edit.findViewById(R.id.edtEmail)).setText("somchai@mail.example");
        ((TextView) edit.findViewById(R.id.edtTel)).setText("0899999999");
        ((TextView) edit.findViewById(R.id.edtLineId)).setText("somchai.new");
        // The change-picture link shows the screen's popup menu, and the album item is run on it
        // directly.
        edit.findViewById(R.id.tvChangePicture).performClick();
        menu(edit).getMenu().performIdentifierAction(R.id.menuAlbum, 0);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Stands in for the gallery: an 8x8 bitmap in the "data" extra of an OK result.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        edit.findViewById(R.id.btnSave).performClick();
        AppDriver.settle();

        // Saving finishes the edit screen, updates the account tab's views, and stores the user's
        // fields together with the uploaded image's path under img/upload/.
        assertTrue(edit.isFinishing());
        assertTrue(AppDriver.texts(account).containsAll(List.of("somchai@mail.example", "0899999999", "somchai.new")));
        JsonObject user = AppDriver.backend().store().find("users", "username", "shop1");
        assertEquals("somchai.new", Store.text(user, "lineid"));
        assertTrue(Store.text(user, "userImage").startsWith("img/upload/"));
        assertNotNull(AppDriver.backend().store().file(Store.text(user, "userImage")));
    }

    @Test
    public void changePasswordThenTheAppLogsInWithIt() {
        Activity main = AppDriver.login("sale1", "Sale@1234");
        accountTab(main).findViewById(R.id.btnChangePassword).performClick();
        Activity change = AppDriver.next();
        assertEquals(ChangePasswordActivity.class, change.getClass());
        savePassword(change, "Sale@1234", "NewSale@99", "NewSale@99");

        assertTrue(change.isFinishing());
        // The user's row now holds the new password.
        assertEquals("NewSale@99", Store.text(AppDriver.backend().store().find("users", "username", "sale1"), "password"));
        // Launching the login screen again signs in with the stored credentials and goes straight
        // to the main tab.
        AppDriver.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(TabMainMenuActivity.class, AppDriver.next().getClass());
    }

    @Test
    public void changePasswordNeedsTheOldOneAndEightConfirmedCharacters() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        accountTab(main).findViewById(R.id.btnChangePassword).performClick();
        Activity change = AppDriver.next();
        // Baseline: the first two attempts below are rejected in the app and must send no request.
        int requests = AppDriver.backend().requestCount();

        savePassword(change, "Shop@1234", "Short1", "Short1");
        // "Short1" is 6 characters, under the 8 required, so the new-password field shows its own
        // error view.
        assertEquals(View.VISIBLE, ((ViewGroup) change.findViewById(R.id.edtNewPassword)).findViewById(R.id.tvError).getVisibility());
        savePassword(change, "Shop@1234", "NewShop@99", "NewShop@98");
        assertEquals("กรุณาระบุข้อมูลให้ตรงกัน", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, AppDriver.backend().requestCount());

        // A wrong old password reaches the server, which refuses it; the error shows in a dialog
        // and the stored password stays unchanged.
        savePassword(change, "Wrong@1234", "NewShop@99", "NewShop@99");
        assertEquals("รหัสผ่านเดิมไม่ถูกต้อง", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Shop@1234", Store.text(AppDriver.backend().store().find("users", "username", "shop1"), "password"));
    }

    @Test
    public void logOutAfterConfirmShowsTheLoginForm() {
        Activity main = AppDriver.login("manager1", "Manager@1234");
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Logging in as manager1 registers location updates, which logging out must remove.
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
        accountTab(main).findViewById(R.id.btnLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("คุณต้องการออกจากระบบ ใช่หรือไม่"));
        confirm.findViewById(R.id.tvConfirm).performClick();

        // Count taken after confirming; logging out sends no request.
        int requests = AppDriver.backend().requestCount();
        Activity login = AppDriver.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(main.isFinishing());
        assertEquals(requests, AppDriver.backend().requestCount());
        // The login form opens with an empty user name.
        assertEquals("", field(login, R.id.edtUserName).getText().toString());
        // the location updates end with the main screen
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }

    /** Chooses dealer B on the product tab and opens the quotation tab; returns its search form. */
    private static View quotationForm(Activity main) {
        // Picks dealer B from the dealer list fragment, then switches to the quotation tab and
        // returns its fragment's root view.
        click(AppDriver.withText(fragment(main, DealerListFragment.class).getView(), DEALER_B));
        AppDriver.settle();
        main.findViewById(R.id.llQuotation).performClick();
        AppDriver.settle();
        return fragment(main, QuotationFragment.class).getView();
    }

    /** Searches with the form as the user left it (by default the last seven days). */
    private static Activity searchQuotations(View form) {
        // Every search here opens a new list screen, which next() returns.
        form.findViewById(R.id.btnSearch).performClick();
        return AppDriver.next();
    }

    private static View accountTab(Activity main) {
        // Opens the account tab and returns its fragment's view once settled.
        main.findViewById(R.id.llAccount).performClick();
        AppDriver.settle();
        return fragment(main, AccountFragment.class).getView();
    }

    private static void savePassword(Activity change, String old, String fresh, String confirm) {
        // Each field is an InputFieldView; the text goes into its inner EditText, which field()
        // returns.
        field(change, R.id.edtOldPassword).setText(old);
        field(change, R.id.edtNewPassword).setText(fresh);
        field(change, R.id.edtConfirmPassword).setText(confirm);
        change.findViewById(R.id.btnSave).performClick();
        AppDriver.settle();
    }

    private static TextView field(Activity activity, int id) {
        // Fails with a ClassCastException if the id is not an InputFieldView.
        return ((fenvolix.com.android.customView.InputFieldView) activity.findViewById(id)).getEditText();
    }

    /** The popup menu the screen has just shown (its own field). */
    private static PopupMenu menu(Activity activity) throws Exception {
        // Reads the screen's private popupMenu field by reflection; it holds the menu only after
        // the screen has shown it.
        Field f = activity.getClass().getDeclaredField("popupMenu");
        f.setAccessible(true);
        return (PopupMenu) f.get(activity);
    }

    /** Clicks the nearest clickable view holding that one. */
    private static void click(View view) {
        // Unlike clickText in ProductTest, only a click listener counts here, not a clickable
        // flag.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first fragment of that type the manager now holds, or fails with an
        // AssertionError naming the type.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
