/*
 * Drives the sub-dealer info screen through AppDriver as a user would. Each test reaches
 * SubDealerInfoActivity from a fresh login via buyer(), acts on its views, and then checks both
 * the screen and the replacement backend's Store records for dealer A's copy of the shop: its
 * shipping addresses, map image slots and quotations. buyer() takes an optional seed that edits
 * the store after login has reset the backend and before the dealer is chosen. Spinners use real
 * selection for the whole class, so every spinner pick here is followed by settle().
 */
package fenvolix.com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import fenvolix.com.android.activity.SubDealerInfoActivity;
import fenvolix.com.android.activity.SummarizeOrderActivity;
import fenvolix.com.android.activity.activityZoomPic;

/** Confirming the buyer (the sub-dealer shop), its shipping addresses and map images. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class BuyerTest {
    /** The record dealer A keeps of the shop, and a second shipping address some tests give it. */
    private static final String SHOP_AT_A = "CC000000-0000-4000-8000-000000000001";
    /**
     * GUID for the extra shipping address that the first test seeds; it only has to differ from
     * the existing address's GUID.
     */
    private static final String SECOND = "AD000000-0000-4000-8000-0000000000F1";

    /** Spinners select as on a device: the listener hears of it at the next layout, not at once. */
    @BeforeClass
    public static void realSpinners() {
        // With this set, setSelection() does not notify the listener at once. pick() therefore
        // settles afterwards so the layout pass delivers each choice before the next spinner, such
        // as district after province, is read.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void fakeSpinners() {
        // Cleared after the class so test classes that run later in the same JVM get Robolectric's
        // default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void showsTheBuyerAndShipsToTheChosenAddress() {
        // The seed clones the existing address into a second, non-default one with its own GUID
        // and name, before the flow opens any dealer screen.
        Activity buyer = buyer(() -> {
            JsonObject second = address(0).deepCopy();
            second.addProperty("AddressGUID", SECOND);
            second.addProperty("CustomerName", "โกดังสอง");
            second.addProperty("IsDefault", false);
            addresses().add(second);
        });
        View root = buyer.getWindow().getDecorView();
        List<String> texts = AppDriver.texts(root);
        // The billing side shows the shop's name, customer code, tax number, address parts, phone,
        // e-mail and line id from dealer A's record.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("ร้านสมชายการช่าง", "รหัสลูกค้า C-A-000123", "0125560001234",
                "8 หมู่ 2", "ถนนแจ้งวัฒนะ", "นนทบุรี", "ปากเกร็ด", "11120", "0812345678", "shop1@shop.example", "somchai.shop")));
        // ship to the billing address: the list of shipping addresses is hidden
        CompoundButton sameAddress = buyer.findViewById(R.id.swAddAddress);
        // The switch starts checked, meaning ship to the billing address, so the shipping list is
        // kept gone.
        assertTrue(sameAddress.isChecked());
        assertEquals(View.GONE, buyer.findViewById(R.id.llRootAddressShipping).getVisibility());

        // Unchecking shows the shipping list. withId() returns only visible views in tree order,
        // so each address contributes one rd1, and the current default comes first and checked.
        sameAddress.performClick();
        AppDriver.settle();
        List<View> radios = AppDriver.withId(buyer.findViewById(R.id.llAddress), R.id.rd1);
        assertEquals(2, radios.size());
        assertTrue(((RadioButton) radios.get(0)).isChecked());
        radios.get(1).performClick();
        // Queried again so the checks read the radios as they stand after the click, even if the
        // list was rebuilt.
        radios = AppDriver.withId(buyer.findViewById(R.id.llAddress), R.id.rd1);
        assertFalse(((RadioButton) radios.get(0)).isChecked());
        assertTrue(((TextView) radios.get(1)).getText().toString().startsWith("โกดังสอง"));
        assertTrue(((RadioButton) radios.get(1)).isChecked());

        // Next records the choice in the store: the picked address becomes the default and the
        // first one loses it.
        buyer.findViewById(R.id.btnNext).performClick();
        assertEquals(SummarizeOrderActivity.class, AppDriver.next().getClass());
        assertTrue(Store.flag(address(1), "IsDefault"));
        assertFalse(Store.flag(address(0), "IsDefault"));
    }

    @Test
    public void addsAndEditsAShippingAddress() {
        Activity buyer = buyer(null);
        View root = buyer.getWindow().getDecorView();
        ((CompoundButton) buyer.findViewById(R.id.swAddAddress)).performClick();
        AppDriver.settle();
        buyer.findViewById(R.id.btnAddAddress).performClick();
        Activity form = AppDriver.next();
        View f = form.getWindow().getDecorView();
        // The request count is taken before saving an empty form; the two error labels must show
        // and no request may be sent.
        int requests = AppDriver.backend().requestCount();
        form.findViewById(R.id.llContainerSave).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvErrorName).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvErrorIdHouse).getVisibility());
        assertEquals(requests, AppDriver.backend().requestCount());

        ((TextView) form.findViewById(R.id.edtName)).setText("คุณวิชัย หน้างาน");
        ((TextView) form.findViewById(R.id.edtIdHouse)).setText("77/1");
        ((TextView) form.findViewById(R.id.edtRoad)).setText("ถนนวิทยุ");
        ((TextView) form.findViewById(R.id.edtTel)).setText("0891110000");
        // Picked top-down (province, district, subdistrict, post code) because each pick settles
        // before the next spinner is searched for its label.
        pick(f, R.id.spnProvince, "กรุงเทพมหานคร");
        pick(f, R.id.spnAmphure, "ปทุมวัน");
        pick(f, R.id.spnTambon, "ลุมพินี");
        pick(f, R.id.spnIdPost, "10330");
        form.findViewById(R.id.llContainerSave).performClick();
        AppDriver.settle();
        // A finishing form is closed by AppDriver's next tick, which brings the buyer screen back
        // to the front.
        assertTrue(form.isFinishing());
        // The new address is appended after the existing one, at index 1, with the typed name and
        // the picked subdistrict and post code.
        JsonObject added = address(1);
        assertEquals("คุณวิชัย หน้างาน", Store.text(added, "CustomerName"));
        assertEquals("ลุมพินี", Store.text(added, "SubDistrictName"));
        assertEquals("10330", Store.text(added, "PostalName"));
        // the list comes back with "ship to the billing address" on again
        assertTrue(((CompoundButton) buyer.findViewById(R.id.swAddAddress)).isChecked());
        ((CompoundButton) buyer.findViewById(R.id.swAddAddress)).performClick();
        AppDriver.settle();
        List<View> radios = AppDriver.withId(buyer.findViewById(R.id.llAddress), R.id.rd1);
        assertEquals(2, radios.size());
        // The row text joins house number, street, subdistrict, district, province and post code,
        // and the exact spacing is part of the check.
        assertTrue(((TextView) radios.get(1)).getText().toString().contains("77/1  ถนนวิทยุ ลุมพินี ปทุมวัน กรุงเทพมหานคร 10330"));

        // The first edit icon belongs to the original address, so the form opens filled with its
        // street and subdistrict.
        AppDriver.withId(root, R.id.ivEdit).get(0).performClick();
        form = AppDriver.next();
        f = form.getWindow().getDecorView();
        assertEquals("ถนนแจ้งวัฒนะ", ((TextView) form.findViewById(R.id.edtRoad)).getText().toString());
        assertEquals("ปากเกร็ด", String.valueOf(((Spinner) form.findViewById(R.id.spnTambon)).getSelectedItem()));
        ((TextView) form.findViewById(R.id.edtRoad)).setText("ถนนติวานนท์");
        form.findViewById(R.id.llContainerSave).performClick();
        AppDriver.settle();
        // Only the street changes in the store, and the post code stays 11120. The rebuilt list
        // shows the new street on the first radio.
        assertEquals("ถนนติวานนท์", Store.text(address(0), "Street"));
        assertEquals("11120", Store.text(address(0), "PostalName"));
        assertTrue(((TextView) AppDriver.withId(buyer.findViewById(R.id.llAddress), R.id.rd1).get(0)).getText().toString().contains("ถนนติวานนท์"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
    public void tabletShowsTheBuyerAtTheSecondStep() {
        Activity buyer = buyer(null);
        assertTrue(AppDriver.texts(buyer.getWindow().getDecorView()).containsAll(Arrays.asList("ร้านสมชายการช่าง", "ถนนแจ้งวัฒนะ", "11120")));
        ImageView step = buyer.findViewById(R.id.ivStep);
        assertEquals(R.drawable.ic_step_sub_2, shadowOf(step.getDrawable()).getCreatedFromResId());
        buyer.findViewById(R.id.btnNext).performClick();
        assertEquals(SummarizeOrderActivity.class, AppDriver.next().getClass());
    }

    @Test
    public void addsZoomsAndRemovesMapImages() {
        Activity buyer = buyer(null);
        LinearLayout images = buyer.findViewById(R.id.llMapImage);
        // The content resolver serves this URI with a small PNG, so the album pick can be read as
        // an image.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(buyer.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png()));
        // One image comes from the album and two from the camera, whose result carries the bitmap
        // in the "data" extra. That fills three slots.
        addImage(buyer, "เลือกรูปจากอัลบั้ม", new Intent().setData(picked));
        addImage(buyer, "ถ่ายรูป", new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        addImage(buyer, "ถ่ายรูป", new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(3, images.getChildCount());
        // Image1 in the store names a file that the backend actually holds, and the first
        // thumbnail shows the downloaded picture.
        String first = Store.text(address(0), "Image1");
        assertTrue(first, AppDriver.backend().store().file(first) != null);
        assertDownloaded(images.getChildAt(0).findViewById(R.id.ivMapImage));

        // a fourth is refused
        buyer.findViewById(R.id.btnAddImage).performClick();
        // With three images, the add button refuses and shows a toast.
        assertEquals("ไม่สามารถเพิ่มรูปภาพได้", ShadowToast.getTextOfLatestToast());

        images.getChildAt(0).findViewById(R.id.ivMapImage).performClick();
        Activity zoom = AppDriver.next();
        assertEquals(activityZoomPic.class, zoom.getClass());
        // The zoom screen receives the same stored image name in "url_report" and loads it too.
        assertEquals(first, zoom.getIntent().getStringExtra("url_report"));
        assertDownloaded(zoom.findViewById(R.id.ivReport));

        images.getChildAt(0).findViewById(R.id.llRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        AppDriver.settle();
        assertEquals(2, images.getChildCount());
        // Removing the first image clears slot Image1 but leaves Image2 in place, so the slots do
        // not shift.
        assertEquals("", Store.text(address(0), "Image1"));
        assertFalse(Store.text(address(0), "Image2").isEmpty());
        // the first thumbnail shown is now the second slot's image: that one goes
        images.getChildAt(0).findViewById(R.id.llRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        AppDriver.settle();
        assertEquals(1, images.getChildCount());
        // This time Image2 is cleared and Image3 is kept.
        assertEquals("", Store.text(address(0), "Image2"));
        assertFalse(Store.text(address(0), "Image3").isEmpty());
    }

    @Test
    public void nextSavesTheBuyerAndSaveKeepsAQuotation() {
        Activity buyer = buyer(null);
        buyer.findViewById(R.id.btnNext).performClick();
        assertEquals(SummarizeOrderActivity.class, AppDriver.next().getClass());
        // Next writes the screen's e-mail and line id back to the shop's record in the customers
        // table.
        JsonObject shop = AppDriver.backend().store().find("customers", "CustomerGUID", SHOP_AT_A);
        assertEquals("shop1@shop.example", Store.text(shop, "Email"));
        assertEquals("somchai.shop", Store.text(shop, "LineId"));

        // The table size before saving is the index at which the new quotation must appear.
        int quotations = AppDriver.backend().store().table("quotations").size();
        buyer.findViewById(R.id.btnSave).performClick();
        // Save first asks for confirmation in a dialog; confirming opens a result screen that
        // shows the saved quotation's number.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("ยืนยันการบันทึกใบเสนอราคา"));
        ask.findViewById(R.id.tvConfirm).performClick();
        Activity result = AppDriver.next();
        JsonObject saved = AppDriver.backend().store().table("quotations").get(quotations).getAsJsonObject();
        assertEquals(SHOP_AT_A, Store.text(saved, "CustomerGUID"));
        assertTrue(AppDriver.texts(result.getWindow().getDecorView()).contains(Store.text(saved, "QuotationNumber")));
    }

    // ---- the way there: the shop logs in, chooses dealer A, puts a home card in the cart ----

    /** SubDealerInfoActivity reached from the app's start with one product in the cart. */
    private static Activity buyer(Runnable seed) {
        // login() resets the backend, so the seed runs on fresh data each time.
        Activity main = AppDriver.login("shop1", "Shop@1234");
        if (seed != null) {
            seed.run();
        }
        View root = main.getWindow().getDecorView();
        // Taps the dealer by its shown name; clickText climbs to the ancestor that handles the
        // click.
        clickText(root, "ร้านรุ่งเรืองวัสดุก่อสร้าง");
        AppDriver.settle();
        // the rank sections follow the banner: scroll the home list to them
        ((RecyclerView) AppDriver.withId(main.findViewById(R.id.flContainer), fenvolix.com.scgpromt.R.id.recycleView).get(0)).scrollToPosition(1);
        AppDriver.settle();
        // The first product icon opens a dialog. Of the shown dialogs, only the one that is still
        // showing and has a cart button is tapped, to go to the cart.
        AppDriver.withId(root, R.id.ivTypeProduct).get(0).performClick();
        AppDriver.settle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvCart) != null) {
                d.findViewById(R.id.tvCart).performClick();
            }
        }
        View cart = AppDriver.next().getWindow().getDecorView();
        // Both spinners must be set before Next will open the buyer screen.
        pick(cart, R.id.spnTypeLogistic, "รับสินค้าที่ร้าน");
        pick(cart, R.id.spnTypePayment, "โอนเงิน");
        AppDriver.withId(cart, R.id.btnNext).get(0).performClick();
        Activity buyer = AppDriver.next();
        assertEquals(SubDealerInfoActivity.class, buyer.getClass());
        return buyer;
    }

    /** Chooses the image source in the add-image menu; the host's picker answers with data. */
    private static void addImage(Activity buyer, String source, Intent data) {
        // The button opens a popup menu. The chosen source starts an activity for result, and the
        // host answers it with RESULT_OK and the given data.
        buyer.findViewById(R.id.btnAddImage).performClick();
        AppDriver.settle();
        tapMenu(source);
        ShadowActivity.IntentForResult asked = shadowOf(buyer).getNextStartedActivityForResult();
        shadowOf(buyer).receiveResult(asked.intent, Activity.RESULT_OK, data);
        AppDriver.settle();
    }

    /** Taps the item with that title in the shown popup menu. */
    private static void tapMenu(String title) {
        // The popup menu lives in a window of its own, so every window's root view is searched.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View item = AppDriver.withText(window, title);
            if (item != null) {
                // Climbs to the direct child of the ListView, because performItemClick needs that
                // row view and its position.
                while (!(item.getParent() instanceof ListView)) {
                    item = (View) item.getParent();
                }
                ListView list = (ListView) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached when no window shows the title.
        throw new AssertionError("no menu item " + title);
    }

    /** The picture came from the server (not the place holder shown when loading fails). */
    private static void assertDownloaded(ImageView view) {
        assertNotNull(view.getDrawable());
        // A drawable created from a resource would report that resource's id; -1 means it was not,
        // so the placeholder is not showing.
        assertEquals(-1, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 60x40 bitmap encoded as PNG, served for the album pick.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static JsonArray addresses() {
        // The shipping addresses held in dealer A's record of the shop, looked up by its
        // CustomerGUID.
        return AppDriver.backend().store().find("customers", "CustomerGUID", SHOP_AT_A).getAsJsonArray("ShppingAddresses");
    }

    private static JsonObject address(int index) {
        return addresses().get(index).getAsJsonObject();
    }

    /**
     * Matches the label against each row's String.valueOf. It throws if the label is absent, so a
     * missing dependent list fails loudly.
     */
    private static void pick(View root, int id, String label) {
        Spinner spinner = (Spinner) AppDriver.withId(root, id).get(0);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the spinner");
    }

    private static void clickText(View root, String text) {
        View v = AppDriver.withText(root, text);
        // Climbs from the text view to the nearest ancestor with a click listener, since the text
        // itself may not take taps.
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

}
