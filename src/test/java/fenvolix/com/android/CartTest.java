/*
 * Runs each cart scenario twice, under the class's phone qualifiers and under TABLET, through a
 * private method that is shared by two @Test methods. openCart() starts from login and returns the
 * view of whichever cart fragment the layout created, phone or tablet. The helpers look views up
 * as the first visible match of an id, so the same steps work on both layouts. Each typed amount
 * or spinner choice settles before anything is asserted, so the backend's answers and the
 * recalculated totals are in place. The main field keeps the menu activity from openCart() for
 * later dealer switches.
 */
package fenvolix.com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenvolix.com.android.activity.SubDealerInfoActivity;
import fenvolix.com.android.fragment.CartFragment;
import fenvolix.com.android.fragment.CartFragmentTablet;
import fenvolix.com.android.object.ShareData;

/** The cart tab on phone (a 411x891dp screen) and tablet, each job from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CartTest {
    /** A tablet tall enough for the home page's product cards (a sw600dp screen, as tablets are told apart). */
    private static final String TABLET = "sw800dp-w800dp-h1280dp-port";
    /**
     * Set by openCart() and used by switchDealerAndOpenCart() and by the pager check.
     */
    private Activity main;

    @Test
    public void phoneLineAmountDeliveryTypeDateAndDelete() {
        lineAmountDeliveryTypeDateAndDelete();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletLineAmountDeliveryTypeDateAndDelete() {
        lineAmountDeliveryTypeDateAndDelete();
    }

    private void lineAmountDeliveryTypeDateAndDelete() {
        // Ten units total 1,350.00, so the unit price works out to 135.00.
        View cart = openCart();
        type(cart, R.id.edtAmount, "10");
        assertEquals("1,350.00 บาท", text(cart, R.id.tvTotalAmount));
        type(cart, R.id.edtAmount, "600");
        // 600 exceeds stock: a toast warns and the amount falls back to the last accepted 10.
        assertEquals("สินค้าในสต๊อคไม่พอ", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(cart, R.id.edtAmount));
        choose(cart, R.id.spnTypeLogistic, "ร้านจัดส่ง");
        // Choosing delivery by the shop shows a date field that is already filled.
        TextView date = (TextView) first(cart, R.id.edtDate);
        assertTrue(date.getText().length() > 0);
        long now = SystemClock.uptimeMillis();
        // A down/up pair at one instant and place acts as a tap on the date field and opens the
        // picker.
        date.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        date.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2099, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The chosen 2099 is shown as 2642, because 2099 + 543 gives the Buddhist-era year.
        assertTrue(date.getText().toString(), date.getText().toString().contains("2642"));
        cart.findViewById(R.id.btnNext).performClick(); // refreshes the list: the line is bound again
        AppDriver.settle();
        // The cart model keeps the date as yyyy-MM-dd once the line is bound again.
        assertEquals("2099-01-31", ShareData.cartModel.arLstProductModel.get(0).TargetDeliveryDate);
        first(cart, R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        AppDriver.settle();
        // Confirming the delete empties the cart, and its empty-state button returns the pager to
        // tab 0.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.llContainerNotFound).getVisibility());
        cart.findViewById(R.id.btnSearchProduct).performClick();
        AppDriver.settle();
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void phonePromotionFreeGoodsAndBill() {
        promotionFreeGoodsAndBill();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletPromotionFreeGoodsAndBill() {
        promotionFreeGoodsAndBill();
    }

    private void promotionFreeGoodsAndBill() {
        View cart = openCart();
        type(cart, R.id.edtAmount, "50");
        // At 50 units the discount is 250.00, or 5.00 a unit, and at 100 units it doubles to
        // 500.00.
        assertEquals("250.00 บาท", text(cart, R.id.tvTotalDiscountAmount));
        type(cart, R.id.edtAmount, "100");
        // At 100 units the promotion adds one free bag of this product.
        assertEquals("ปูนฉาบสำเร็จรูป 50 กก.", text(cart, R.id.tvNameProductFreeGood));
        assertEquals("1 ถุง", text(cart, R.id.tvAmountFreeGood));
        assertEquals("13,500.00 บาท", text(cart, R.id.tvTotalAmount));
        assertEquals("500.00 บาท", text(cart, R.id.tvTotalDiscountAmount));
        // Net is 13,500 - 500 = 13,000, and the tax 850.47 is 7/107 of it, so it is included in
        // the net and not added.
        assertEquals("850.47 บาท", text(cart, R.id.tvTaxAmount));
        assertEquals("13,000.00 บาท", text(cart, R.id.tvNetOrderAmount));
        assertEquals(View.GONE, cart.findViewById(R.id.llRootDiscountAddition).getVisibility());
        first(cart, R.id.ivBadgePromotion).performClick();
        TextView promotion = ShadowDialog.getLatestDialog().findViewById(R.id.tvPromotion);
        assertTrue(promotion.getText().toString().contains("แถมปูนฉาบ"));
    }

    @Test
    public void phonePaymentTypeFromTheServer() {
        paymentTypeFromTheServer();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletPaymentTypeFromTheServer() {
        paymentTypeFromTheServer();
    }

    private void paymentTypeFromTheServer() {
        View cart = openCart();
        Spinner payment = (Spinner) first(cart, R.id.spnTypePayment);
        // Payment rows come from the server after a leading placeholder row.
        assertEquals(Arrays.asList("โปรดระบุ", "โอนเงิน", "เครดิต 30 วัน"), rows(payment));
        choose(cart, R.id.spnTypePayment, "เครดิต 30 วัน");
        assertEquals("เครดิต 30 วัน", payment.getSelectedItem());

        // dealer B, whose only payment type is a transfer: its cart asks for its own lists
        cart = switchDealerAndOpenCart("หจก. นนทบุรีค้าวัสดุ");
        assertEquals(Arrays.asList("โปรดระบุ", "โอนเงิน"), rows((Spinner) first(cart, R.id.spnTypePayment)));
    }

    @Test
    public void phoneDeliveryAddressAndCost() {
        deliveryAddressAndCost();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletDeliveryAddressAndCost() {
        deliveryAddressAndCost();
    }

    private void deliveryAddressAndCost() {
        View cart = openCart();
        type(cart, R.id.edtAmount, "10");
        // Factory delivery is the case that shows the zip code and transport cost.
        choose(cart, R.id.spnTypeLogistic, "จัดส่งจากโรงงาน");
        if (!AppDriver.withId(cart, R.id.swDiscountBill).isEmpty()) { // the line's discount switch shows on tablets
            // 10% off the line comes off the net once: 1,350 - 165 (the 10% and the promotion's 30) + 300 delivery
            first(cart, R.id.swDiscountBill).performClick();
            AppDriver.settle();
            type(cart, R.id.edtDiscountPercent, "10");
            assertEquals("1,485.00 บาท", text(cart, R.id.tvNetOrderAmount));
        }
        first(cart, R.id.tvZipCode).performClick();
        AppDriver.settle();
        Dialog address = null; // the cost requests' progress dialogs open after it
        // Keeps the last DialogAddress among the shown dialogs and skips the progress dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof fenvolix.com.android.Dialog.DialogAddress) {
                address = d;
            }
        }
        View root = address.getWindow().getDecorView();
        choose(root, R.id.spnProvince, "กรุงเทพมหานคร");
        choose(root, R.id.spnAmphure, "ปทุมวัน");
        choose(root, R.id.spnTambon, "ลุมพินี");
        address.findViewById(R.id.btnConfirm).performClick();
        AppDriver.settle();
        // Confirming sets the zip code to the chosen subdistrict's 10330 and reprices transport
        // for that area.
        assertEquals("10330", ((TextView) first(cart, R.id.tvZipCode)).getText().toString());
        // 500 kg at dealer A's rate for Bangkok, not its rate for the shop's own Nonthaburi (300.00)
        assertEquals("250.00 บาท", ((TextView) first(cart, R.id.tvTotalTransport)).getText().toString());
    }

    @Test
    public void phoneNextChecksPaymentAndDeliveryThenOpensTheBuyer() {
        nextChecksPaymentAndDeliveryThenOpensTheBuyer();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletNextChecksPaymentAndDeliveryThenOpensTheBuyer() {
        nextChecksPaymentAndDeliveryThenOpensTheBuyer();
    }

    private void nextChecksPaymentAndDeliveryThenOpensTheBuyer() {
        View cart = openCart();
        cart.findViewById(R.id.btnNext).performClick();
        AppDriver.settle();
        // The toast text, trailing space included, must match exactly. The logistic error shows at
        // the same time.
        assertEquals("กรุณาระบุ ประเภทการชำระเงิน ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, first(cart, R.id.tvErrorLogistic).getVisibility());
        choose(cart, R.id.spnTypeLogistic, "รับสินค้าที่ร้าน");
        choose(cart, R.id.spnTypePayment, "โอนเงิน");
        cart.findViewById(R.id.btnNext).performClick();
        // With both spinners set, Next opens the buyer screen.
        assertEquals(SubDealerInfoActivity.class, AppDriver.next().getClass());
    }

    /**
     * From the app's start: shop1 logs in, chooses dealer A, adds the first product card of the
     * home page, goes on shopping and opens the cart tab. Returns the cart fragment's view.
     */
    private View openCart() {
        main = AppDriver.login("shop1", "Shop@1234");
        View root = main.getWindow().getDecorView();
        first(root, R.id.llRoot).performClick();
        AppDriver.settle();
        return addFirstCardAndOpenCart(root);
    }

    /** The home's dealer switcher: chooses that dealer, clears the cart, adds the first card and opens the cart tab. */
    private View switchDealerAndOpenCart(String dealer) {
        View root = main.getWindow().getDecorView();
        // Returns to the product tab where the dealer switcher is.
        main.findViewById(R.id.llProduct).performClick();
        AppDriver.settle();
        first(root, R.id.flSubDealer).performClick();
        // Picking another dealer raises a clear-cart dialog; the last one still showing is
        // confirmed.
        AppDriver.withText(ShadowDialog.getLatestDialog().findViewById(R.id.llContainerSubDealer), dealer).performClick();
        Dialog clear = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            clear = d instanceof fenvolix.com.android.Dialog.DialogClearCart && d.isShowing() ? d : clear;
        }
        clear.findViewById(R.id.btnOk).performClick();
        AppDriver.settle();
        return addFirstCardAndOpenCart(root);
    }

    /** Adds the first product card of the home page, goes on shopping and opens the cart tab; returns the cart fragment's view. */
    private View addFirstCardAndOpenCart(View root) {
        first(root, R.id.ivTypeProduct).performClick();
        AppDriver.settle();
        // Dismissing the add-to-cart dialog continues shopping instead of leaving it open over the
        // tabs.
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.llCart).performClick();
        AppDriver.settle();
        // Phones use CartFragment and tablets use CartFragmentTablet; the first one found among
        // the fragments is used.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CartFragment || f instanceof CartFragmentTablet) {
                return f.getView();
            }
        }
        throw new AssertionError("no cart");
    }

    private static List<String> rows(Spinner spinner) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            rows.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) first(root, id)).getText().toString().trim();
    }

    private static void type(View root, int id, String text) {
        ((TextView) first(root, id)).setText(text);
        // Settles so that any recalculation or stock check triggered by the text change has
        // finished.
        AppDriver.settle();
    }

    /** Picks the row of that text in the first shown spinner of that id, as a tap would. */
    private static void choose(View root, int id, String row) {
        Spinner spinner = (Spinner) first(root, id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (row.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                // Selection reaches the listener only through layout, so settle() follows.
                spinner.setSelection(i);
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError(row + " not offered");
    }

    private static View first(View root, int id) {
        List<View> out = AppDriver.withId(root, id);
        if (out.isEmpty()) {
            // The failure names the id's resource entry, so it is clear which view the layout
            // lacks.
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        return out.get(0);
    }
}
