/*
 * Robolectric tests of the customer screens: searching by criterion and keyword, creating a
 * customer by hand or from a member found by phone number, the tablet layout where these screens
 * are dialogs, and editing a customer's member id, addresses, images and phones before the order
 * summary. Tests reach their screen through a chain of helpers: subDealerInfo walks login, dealer,
 * product, cart and checkout to SubDealerInfoActivity; menu and choose run an item of a screen's
 * popupMenu; and customerInfo searches a code and opens the customer found. The form helpers
 * click, type and pick act on the first shown view of an id found by find, and click and pick
 * settle after acting while type does not. Results are checked on AppDriver.texts and on the rows
 * the backend store keeps.
 */
package fenvolix.com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import fenvolix.com.android.activity.CustomerInfoActivity;
import fenvolix.com.android.activity.CustomerMenuActivity;
import fenvolix.com.android.activity.CustomerInfoSCGFamilyActivity;
import fenvolix.com.android.activity.CustomerSearchActivity;
import fenvolix.com.android.activity.CustomerSearchResultActivity;
import fenvolix.com.android.activity.SubDealerInfoActivity;
import fenvolix.com.android.activity.SummarizeOrderActivity;
import fenvolix.com.android.customView.InputFieldView;
import fenvolix.com.android.fragment.CartFragment;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    /**
     * Name of the customer with code C-A-000123; the search results and the info screen are
     * checked against it.
     */
    private static final String SHOP = "ร้านสมชายการช่าง";

    @Test
    public void searchesByCriterionAndKeywordAndOpensTheChosenCustomer() {
        Activity search = menu(subDealerInfo(), R.id.menuSearchCustomer);
        assertEquals(CustomerSearchActivity.class, search.getClass());
        View form = search.getWindow().getDecorView();

        pick(form, R.id.spnCriteria, "ชื่อลูกค้า");
        // Under the name criterion a customer code matches nothing, so the next screen shows the
        // not-found text.
        type(form, R.id.edtSearch, "C-A-000123");
        click(form, R.id.btnSearch);
        Activity none = AppDriver.next();
        assertTrue(AppDriver.texts(decor(none)).contains(none.getString(R.string.not_found)));

        // The keyword typed before stays in place; only the criterion changes, and under the code
        // criterion it finds one row.
        pick(form, R.id.spnCriteria, "รหัสลูกค้า");
        click(form, R.id.btnSearch);
        Activity found = AppDriver.next();
        assertEquals(CustomerSearchResultActivity.class, found.getClass());
        RecyclerView rows = layout(decor(found).findViewById(fenvolix.com.scgpromt.R.id.recycleView));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(rows).contains(SHOP));
        // The radio button selects the row, and the tap on flContainer then opens the selected
        // customer.
        click(rows, R.id.radioButton);
        click(decor(found), fenvolix.com.scgpromt.R.id.flContainer);

        Activity info = AppDriver.next();
        assertEquals(CustomerInfoActivity.class, info.getClass());
        List<String> shown = AppDriver.texts(decor(info));
        // The message holds the shown texts, so a failure says what the info screen showed.
        assertTrue(shown.toString(), shown.contains(SHOP) && shown.contains("รหัสลูกค้า C-A-000123"));
    }

    @Test
    public void createsACustomerThatOpensInCustomerInfoAndIsFoundLater() {
        Activity create = menu(subDealerInfo(), R.id.menuNewCustomer);
        assertEquals(CustomerInfoSCGFamilyActivity.class, create.getClass());
        View form = decor(create);
        // The row count before saving proves that the failed save below adds nothing.
        int before = AppDriver.backend().store().table("customers").size();

        // Saving the empty form shows the required-field message inside the name field and stores
        // no row.
        click(form, R.id.llContainerSave);
        AppDriver.settle();
        assertTrue(AppDriver.texts(form.findViewById(R.id.edtName)).contains("กรุณากรอกข้อมูล"));
        assertEquals(before, AppDriver.backend().store().table("customers").size());

        // Each InputFieldView keeps its EditText under the id edtInput, so typing starts from the
        // field's own view.
        type(form.findViewById(R.id.edtName), R.id.edtInput, "ร้านวัสดุใหม่");
        // rd1 stores IdType C, as the joined check below shows; the tablet test's rd2 stores T.
        click(form, R.id.rd1);
        type(form.findViewById(R.id.edtReference), R.id.edtInput, "1100100200300");
        type(form.findViewById(R.id.edtTelSCGFamily), R.id.edtInput, "0891112222");
        type(form.findViewById(R.id.edtIdHouse), R.id.edtInput, "9/9");
        type(form.findViewById(R.id.edtStreet), R.id.edtInput, "ถนนสามเสน");
        // Province, district, subdistrict and postcode are picked in this order; pick settles
        // after each and fails if the label is absent, so each later spinner must already list its
        // entry.
        pick(form, R.id.spnProvince, "กรุงเทพมหานคร");
        pick(form, R.id.spnAmphure, "พระนคร");
        pick(form, R.id.spnTambon, "วังบูรพาภิรมย์");
        pick(form, R.id.spnIdPost, "10200");
        type(form, R.id.edtFax, "021110000");
        type(form, R.id.edtEmail, "new@shop.example");
        type(form, R.id.edtLineId, "newshop");
        click(form, R.id.llContainerSave);

        Activity info = AppDriver.next();
        assertEquals(CustomerInfoActivity.class, info.getClass());
        assertTrue(AppDriver.texts(decor(info)).contains("ร้านวัสดุใหม่"));
        JsonObject saved = AppDriver.backend().store().find("customers", "Name", "ร้านวัสดุใหม่");
        // The saved fields are joined with | into one string, so one assertion shows every field
        // at once; 100102 is the subdistrict id stored for the subdistrict picked.
        assertEquals("C|1100100200300|0891112222|021110000|new@shop.example|newshop|100102|ถนนสามเสน",
                Store.text(saved, "IdType") + "|" + Store.text(saved, "IdValue") + "|"
                        + Store.text(saved.getAsJsonArray("TelephoneList").get(0).getAsJsonObject(), "Value") + "|"
                        + Store.text(saved, "Fax") + "|" + Store.text(saved, "Email") + "|" + Store.text(saved, "LineId") + "|"
                        + Store.text(saved.getAsJsonObject("BillingAddress"), "SubDistrictId") + "|"
                        + Store.text(saved.getAsJsonObject("BillingAddress"), "Street"));

        // The new customer's info screen has the same customer menu, and a part of the name finds
        // the customer under the criterion shown by default.
        View again = decor(menu(info, R.id.menuSearchCustomer));
        type(again, R.id.edtSearch, "วัสดุใหม่");
        click(again, R.id.btnSearch);
        assertTrue(AppDriver.texts(decor(AppDriver.next())).contains("ร้านวัสดุใหม่"));
    }

    /**
     * CustomerMenuActivity is started only by the cart's branch for dealer staff (who have no cart
     * tab), so it is started here as that branch starts it, after a staff login.
     */
    @Test
    public void findsAnScgFamilyMemberAndCreatesTheCustomerFromTheMembersData() {
        Activity main = AppDriver.login("sale1", "Sale@1234");
        Activity menu = AppDriver.launch(CustomerMenuActivity.class, new Intent(main, CustomerMenuActivity.class));
        // btnSave first opens a confirmation dialog, and tvCancel must close it while the menu
        // stays open.
        click(decor(menu), R.id.btnSave);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        click(confirm.getWindow().getDecorView(), R.id.tvCancel);
        assertFalse(confirm.isShowing());
        click(decor(menu), R.id.btnNewCustomer);
        View form = decor(AppDriver.next());

        // A keyword matching no member leads to the not-found screen.
        type(form, R.id.edtSearch, "ไม่มีสมาชิกนี้");
        click(form, R.id.btnSearch);
        Activity none = AppDriver.next();
        assertTrue(AppDriver.texts(decor(none)).contains(none.getString(R.string.not_found)));

        // A member's phone number finds one row, and choosing it opens the create form filled from
        // that member.
        type(form, R.id.edtSearch, "0891234567");
        click(form, R.id.btnSearch);
        View found = decor(AppDriver.next());
        RecyclerView rows = layout(found.findViewById(fenvolix.com.scgpromt.R.id.recycleView));
        assertEquals(1, rows.getAdapter().getItemCount());
        click(rows, R.id.radioButton);
        click(found, fenvolix.com.scgpromt.R.id.flContainer);

        Activity create = AppDriver.next();
        assertEquals(CustomerInfoSCGFamilyActivity.class, create.getClass());
        View v = decor(create);
        // Name, id number, subdistrict and postcode are read back from the filled form and joined
        // with spaces into one check.
        assertEquals("มานะ ขยันดี 1509900012345 ศรีภูมิ 50200",
                ((InputFieldView) v.findViewById(R.id.edtName)).getEditText().getText() + " "
                        + ((InputFieldView) v.findViewById(R.id.edtReference)).getEditText().getText() + " "
                        + ((Spinner) v.findViewById(R.id.spnTambon)).getSelectedItem() + " "
                        + ((Spinner) v.findViewById(R.id.spnIdPost)).getSelectedItem());
        click(v, R.id.llContainerSave);

        Activity info = AppDriver.next();
        assertEquals(CustomerInfoActivity.class, info.getClass());
        assertTrue(AppDriver.texts(decor(info)).contains("มานะ ขยันดี"));
        // where returns every row with that name, and get(0) takes the first; its phone, line id,
        // house number and subdistrict id come from the member.
        JsonObject saved = AppDriver.backend().store().where("customers", "Name", "มานะ ขยันดี").get(0).getAsJsonObject();
        assertEquals("C 0891234567 mana.k 55 500101", Store.text(saved, "IdType") + " "
                + Store.text(saved.getAsJsonArray("TelephoneList").get(0).getAsJsonObject(), "Value") + " "
                + Store.text(saved, "LineId") + " " + Store.text(saved.getAsJsonObject("BillingAddress"), "HouseNo") + " "
                + Store.text(saved.getAsJsonObject("BillingAddress"), "SubDistrictId"));
    }

    /** Tablets: the customer menu searches and creates customers in dialogs over the screen. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
    public void tabletSearchesAndCreatesCustomersInDialogs() {
        Activity main = AppDriver.login("sale1", "Sale@1234");
        Activity menu = AppDriver.launch(CustomerMenuActivity.class, new Intent(main, CustomerMenuActivity.class));
        click(decor(menu), R.id.btnNewCustomer);
        // On this layout the member search is a dialog over the menu, so its views are read from
        // the dialog's decor view.
        View members = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(members, R.id.edtSearch, "SCG0003");
        click(members, R.id.btnSearch);
        click(layout(members.findViewById(R.id.recycleView)), R.id.radioButton);
        // Choosing a member row starts the next screen at once; getNextStartedActivity reads that
        // intent without launching it, and its customerInfo extra must name the member.
        Intent chosen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(chosen.getStringExtra("customerInfo").contains("SCG0003"));

        click(decor(menu), R.id.btnSearchCustomer);
        // The customer search is a dialog too, and its result list is inside that dialog.
        View search = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        pick(search, R.id.spnCriteria, "ชื่อลูกค้า");
        type(search, R.id.edtSearch, "สร้างบ้าน");
        click(search, R.id.btnSearch);
        RecyclerView rows = layout(search.findViewById(R.id.recycleView));
        assertEquals(1, rows.getAdapter().getItemCount());
        click(rows, R.id.radioButton);
        assertTrue(AppDriver.texts(decor(AppDriver.next())).contains("บริษัท สร้างบ้านดี จำกัด"));

        // The new-customer item runs from the menu screen's own popup, and the form opens as a
        // dialog.
        choose(menu, R.id.tvMenuCustomer, R.id.menuNewCustomer);
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(form.findViewById(R.id.edtName), R.id.edtInput, "หจก. ทดสอบแท็บเล็ต");
        click(form, R.id.rd2);
        type(form.findViewById(R.id.edtReference), R.id.edtInput, "0105500000001");
        // On this form the phone is a plain EditText, not an InputFieldView.
        type(form, R.id.edtTel, "0812223333");
        type(form.findViewById(R.id.edtIdHouse), R.id.edtInput, "5");
        type(form.findViewById(R.id.edtStreet), R.id.edtInput, "ถนนพระราม 4");
        pick(form, R.id.spnProvince, "กรุงเทพมหานคร");
        pick(form, R.id.spnAmphure, "ปทุมวัน");
        pick(form, R.id.spnTambon, "ลุมพินี");
        pick(form, R.id.spnIdPost, "10330");
        click(form, R.id.llContainerSave);
        assertTrue(AppDriver.texts(decor(AppDriver.next())).contains("หจก. ทดสอบแท็บเล็ต"));
        JsonObject saved = AppDriver.backend().store().find("customers", "Name", "หจก. ทดสอบแท็บเล็ต");
        // rd2 stores IdType T, and the billing address keeps the house number and street typed.
        assertEquals("T 5 ถนนพระราม 4", Store.text(saved, "IdType") + " " + Store.text(saved.getAsJsonObject("BillingAddress"), "HouseNo")
                + " " + Store.text(saved.getAsJsonObject("BillingAddress"), "Street"));
    }

    @Test
    public void customerInfoChecksTheMemberEditsPhonesAddressesAndImagesThenSavesOnNext() {
        Activity info = customerInfo("C-A-000123");
        View v = decor(info);
        // An unknown member id leaves the check mark hidden; a known one shows it, and that id is
        // the SCGID saved on next.
        type(v, R.id.edtSearch, "SCG9999");
        click(v, R.id.btnCheckSCGId);
        assertEquals(View.GONE, v.findViewById(R.id.ivCheckSCGID).getVisibility());
        type(v, R.id.edtSearch, "SCG0002");
        click(v, R.id.btnCheckSCGId);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ivCheckSCGID).getVisibility());

        // The address screen returns with a second row in llAddress; rd1 in that row makes it the
        // default, saved as IsDefault true.
        click(v, R.id.btnAddAddress);
        View address = decor(AppDriver.next());
        type(address, R.id.edtName, "คุณสมหญิง");
        type(address, R.id.edtIdHouse, "77");
        type(address, R.id.edtTel, "0870000000");
        pick(address, R.id.spnProvince, "นนทบุรี");
        pick(address, R.id.spnAmphure, "เมืองนนทบุรี");
        pick(address, R.id.spnTambon, "ตลาดขวัญ");
        pick(address, R.id.spnIdPost, "11000");
        click(address, R.id.llContainerSave);
        ViewGroup rows = v.findViewById(R.id.llAddress);
        assertEquals(2, rows.getChildCount());
        click(rows.getChildAt(1), R.id.rd1);
        assertTrue(AppDriver.texts(rows.getChildAt(1)).toString().contains("คุณสมหญิง"));

        // Take picture starts the camera for a result; an 8 by 8 bitmap in the data extra is fed
        // back as that result and must add one image to llMapImage.
        choose(info, R.id.btnAddImage, R.id.menuTakePicture);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        AppDriver.settle();
        assertEquals(1, ((ViewGroup) v.findViewById(R.id.llMapImage)).getChildCount());

        View phone = v.findViewById(R.id.llRootTel);
        // A five-digit number is refused with the error shown; a ten-digit one adds the second row
        // to llTel.
        type(phone, R.id.edtTel, "08233");
        click(phone, R.id.ivAddTel);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvErrorTel).getVisibility());
        type(phone, R.id.edtTel, "0823334444");
        click(phone, R.id.ivAddTel);
        assertEquals(2, ((ViewGroup) v.findViewById(R.id.llTel)).getChildCount());

        type(v.findViewById(R.id.edtIdHouse), R.id.edtInput, "10/1");
        pick(v, R.id.spnProvince, "กรุงเทพมหานคร");
        pick(v, R.id.spnAmphure, "ปทุมวัน");
        pick(v, R.id.spnTambon, "ลุมพินี");
        pick(v, R.id.spnIdPost, "10330");
        // btnNext saves the customer and opens the order summary.
        click(v, R.id.btnNext);

        assertEquals(SummarizeOrderActivity.class, AppDriver.next().getClass());
        JsonObject saved = AppDriver.backend().store().find("customers", "CustomerCode", "C-A-000123");
        assertEquals("SCG0002", Store.text(saved, "SCGID"));
        JsonObject billing = saved.getAsJsonObject("BillingAddress");
        assertEquals("10/1 100704 10330", Store.text(billing, "HouseNo") + " " + Store.text(billing, "SubDistrictId") + " " + Store.text(billing, "PostalName"));
        assertEquals(2, saved.getAsJsonArray("TelephoneList").size());
        // Index 1 of ShppingAddresses is the address added after the existing one; its non-empty
        // Image1 holds the picture taken above.
        JsonObject added = saved.getAsJsonArray("ShppingAddresses").get(1).getAsJsonObject();
        assertEquals("คุณสมหญิง true", Store.text(added, "CustomerName") + " " + Store.text(added, "IsDefault"));
        assertTrue(Store.text(added, "Image1").length() > 0);
    }

    // ------------------------------------------------------------------ the way there

    /**
     * shop1 chooses the first dealer, adds the first product of the first category to the cart,
     * picks the delivery and payment types in the cart and goes on: SubDealerInfoActivity.
     */
    private static Activity subDealerInfo() {
        View home = decor(AppDriver.login("shop1", "Shop@1234"));
        // find takes the first shown view of an id, so llRoot is the first dealer row and cardView
        // the first category card.
        click(home, R.id.llRoot);
        AppDriver.settle();
        click(home, R.id.cardView);
        // ivTypeProduct on the product screen adds the product, and the dialog's tvCart opens the
        // main screen on the cart.
        click(decor(AppDriver.next()), R.id.ivTypeProduct);
        AppDriver.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCart).performClick();
        Activity main = AppDriver.next();
        View cart = null;
        // The cart's view is used as root so its ids are looked up only inside CartFragment, not
        // in other fragments of the activity.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CartFragment) {
                cart = f.getView();
            }
        }
        pick(cart, R.id.spnTypeLogistic, "รับสินค้าที่ร้าน");
        RecyclerView rows = cart.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        // The payment spinner sits in the list's last row, so the list is scrolled there and laid
        // out before pick looks for it.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        pick(layout(rows), R.id.spnTypePayment, "โอนเงิน");
        click(cart, R.id.btnNext);
        Activity sub = AppDriver.next();
        assertEquals(SubDealerInfoActivity.class, sub.getClass());
        return sub;
    }

    /** Opens the customer menu (tvMenuCustomer) of that screen and chooses the item. */
    private static Activity menu(Activity screen, int item) {
        choose(screen, R.id.tvMenuCustomer, item);
        return AppDriver.next();
    }

    /** Taps the view that opens the screen's popup menu and chooses the item in it. */
    private static void choose(Activity screen, int button, int item) {
        click(decor(screen), button);
        try {
            // getDeclaredField looks only at the screen's own class, not its superclasses; a
            // screen without that field fails the test with AssertionError.
            Field f = screen.getClass().getDeclaredField("popupMenu");
            f.setAccessible(true);
            ((PopupMenu) f.get(screen)).getMenu().performIdentifierAction(item, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // settle runs after the item so the screen it starts can be taken with next().
        AppDriver.settle();
    }

    /** From SubDealerInfoActivity's menu: search the customer by code and open it. */
    private static Activity customerInfo(String code) {
        View form = decor(menu(subDealerInfo(), R.id.menuSearchCustomer));
        pick(form, R.id.spnCriteria, "รหัสลูกค้า");
        type(form, R.id.edtSearch, code);
        click(form, R.id.btnSearch);
        View found = decor(AppDriver.next());
        // The first row of the result list is chosen, then flContainer opens it.
        click(layout(found.findViewById(fenvolix.com.scgpromt.R.id.recycleView)), R.id.radioButton);
        click(found, fenvolix.com.scgpromt.R.id.flContainer);
        return AppDriver.next();
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static RecyclerView layout(RecyclerView rows) {
        // The list is measured and laid out at its current size and position so its adapter binds
        // rows that the following lookups can reach; the size does not change.
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        return rows;
    }

    private static void click(View root, int id) {
        find(root, id).performClick();
        // Every tap settles, so the checks or lookups after it see its result.
        AppDriver.settle();
    }

    /**
     * Typing does not settle; the click that follows does.
     */
    private static void type(View root, int id, String text) {
        ((EditText) find(root, id)).setText(text);
    }

    /** Selects the entry of the shown spinner whose label is that text, as a user's choice. */
    private static void pick(View root, int id, String label) {
        Spinner spinner = (Spinner) find(root, id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared through String.valueOf, so each item's toString is its label and
            // the first match is chosen.
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                AppDriver.settle();
                return;
            }
        }
        // The error names the label and the number of entries the spinner offered.
        throw new AssertionError("no " + label + " in " + spinner.getCount());
    }

    /** The first shown view of that id. */
    private static View find(View root, int id) {
        List<View> found = AppDriver.withId(root, id);
        if (found.isEmpty()) {
            // The error names the id's resource entry, so a failing step says which view was not
            // shown.
            throw new AssertionError("no shown view " + root.getResources().getResourceEntryName(id));
        }
        return found.get(0);
    }
}
