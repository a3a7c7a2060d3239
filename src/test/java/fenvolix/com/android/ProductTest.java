/*
 * Drives the product screens end to end under Robolectric. Each test starts from home(), which
 * logs in and picks a dealer, then moves from screen to screen by clicking views and taking each
 * newly started activity from AppDriver.next(). Screens started for a result do not report back on
 * their own here, so returnResult hands a finished search or scanner screen's result to its caller
 * before the caller is checked. AppDriver.settle() or idling the main looper follows each action,
 * so that backend answers and list bindings land before any assertion. Test data lives in the
 * backend store: addProducts extends it, the request tests read it back, and the cart is read from
 * ShareData.cartModel.
 */
package fenvolix.com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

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

import backend.Store;
import fenvolix.com.android.activity.ScanBarcodeActivity;
import fenvolix.com.android.activity.activityZoomPic;
import fenvolix.com.android.model.RelatedProductsList;
import fenvolix.com.android.object.ShareData;

/** Search, scan and view products, add them to the cart, ask the dealer for stock. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    /**
     * GUID of the dealer that addProducts attaches its extra products to, so the dealer chosen in
     * home() sells them.
     */
    private static final String DEALER_A = "6F1C2A10-0001-4A00-8000-0000000000A1";
    /**
     * Product names are matched whole, with equals in row() and with AppDriver.withText elsewhere,
     * so each must equal the store's name exactly.
     */
    private static final String CEMENT = "ปูนซีเมนต์ปอร์ตแลนด์ 50 กก.";
    private static final String PLASTER = "ปูนฉาบสำเร็จรูป 50 กก.";
    private static final String PAINT = "สีน้ำอะคริลิก ภายนอก 9 ลิตร สีขาว";
    private static final String TAP = "ก๊อกน้ำสแตนเลส ด้ามปัด";

    @Test
    public void searchesByCategoryGroupPriceAndKeywordAndPagesThroughTheResults() {
        Activity main = home();
        // Tapping a category on the home opens the results screen straight away; the two rows are
        // checked in list order.
        clickText(main, "หลังคาและพื้น");
        Activity result = AppDriver.next();
        assertEquals(Arrays.asList("กระเบื้องหลังคาลอนคู่ สีแดง", "กระเบื้องปูพื้น 60x60 ซม. สีเทา"), names(result));

        // The search form opens on top of the results screen, which waits for its result; the form
        // finishes itself once it has searched.
        result.findViewById(R.id.ivSearch).performClick();
        Activity search = AppDriver.next();
        choose(search.findViewById(R.id.spnCategoryProduct), "วัสดุก่อสร้าง");
        choose(search.findViewById(R.id.spnGroup), "ซีเมนต์และปูน");
        View seekBar = search.findViewById(R.id.seekBar);
        // Drags the thumb from the right end to a third of the bar's width, which lowers the
        // maximum; the label follows the thumb, and the assertion pins the value that position
        // gives for the current price range.
        drag(seekBar, seekBar.getWidth() - 1, seekBar.getWidth() * 0.33f);
        assertEquals("125.0", text(search, R.id.tvMax));
        search.findViewById(R.id.btnSearch).performClick();
        AppDriver.settle();
        // Without this step the results screen would never receive the new search and would still
        // list the category's products.
        returnResult(search, result);
        assertEquals("วัสดุก่อสร้าง", text(result, R.id.tvCategoryProduct));
        assertEquals(Arrays.asList(PLASTER), names(result));

        // a new search from the results pages through the new search
        addProducts(22, "สกรูเกลียวปล่อย");
        result.findViewById(R.id.ivSearch).performClick();
        search = AppDriver.next();
        choose(search.findViewById(R.id.spnCategoryProduct), "ทั้งหมด");
        ((EditText) search.findViewById(R.id.edtSearch)).setText("สกรู");
        search.findViewById(R.id.btnSearch).performClick();
        AppDriver.settle();
        returnResult(search, result);
        assertEquals("พบทั้งหมด 22 รายการ", text(result, fenvolix.com.scgpromt.R.id.tvResult));
        RecyclerView list = result.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        // Position 19 is the last row of a 20-row page, and showing it makes the list load the
        // next page: 20 + 2 = 22 rows.
        list.scrollToPosition(19);
        AppDriver.settle();
        assertEquals(22, list.getAdapter().getItemCount());

        // a keyword search from the home pages through its results and hands the price range of what it found on to the search form
        result = searchFromHome(main, "สกรู");
        assertEquals("พบทั้งหมด 22 รายการ", text(result, fenvolix.com.scgpromt.R.id.tvResult));
        list = result.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        AppDriver.settle();
        assertEquals(22, list.getAdapter().getItemCount());
        result.findViewById(R.id.ivSearch).performClick();
        search = AppDriver.next();
        seekBar = search.findViewById(R.id.seekBar);
        // Dragging from the right end to x = 0 pulls the maximum down onto the minimum. Both read
        // 11.0, the cheapest screw (10 + 1), so the range handed to the form is built from the
        // prices of the screws found, not from the whole catalog.
        drag(seekBar, seekBar.getWidth() - 1, 0);
        assertEquals("11.0 - 11.0", text(search, R.id.tvMin) + " - " + text(search, R.id.tvMax));
    }

    @Test
    public void scansABarcodeIntoTheResultsOrHandsItBackToTheSearchScreen() {
        Activity main = home();
        // The barcode button inside the home's search bar; a code scanned from there opens the
        // results directly.
        main.findViewById(R.id.rlRootContainerSearch).findViewById(R.id.btnBarcode).performClick();
        // scan feeds the code to the scanner screen's handler in place of a camera reading.
        scan(AppDriver.next(), "8850000000035");
        Activity result = AppDriver.next();
        assertEquals(Arrays.asList("กระเบื้องหลังคาลอนคู่ สีแดง"), names(result));

        result.findViewById(R.id.ivSearch).performClick();
        Activity search = AppDriver.next();
        // Scanning from the search form returns the code to the form instead of opening results:
        // the form fills its box, searches and finishes, which is why returnResult can assert that
        // it is finishing.
        search.findViewById(R.id.btnBarcode).performClick();
        scan(AppDriver.next(), "2000000000042");
        AppDriver.settle();
        assertEquals("2000000000042", text(search, R.id.edtSearch));
        returnResult(search, result);
        assertEquals(Arrays.asList("กระเบื้องปูพื้น 60x60 ซม. สีเทา"), names(result));
    }

    @Test
    public void viewsAProductWithImagesDescriptionPriceAndRelatedProducts() {
        // Every product search here goes through searchFromHome, so these assertions hold only if
        // the keyword finds the cement.
        Activity result = searchFromHome(home(), "ปูนซีเมนต์");
        clickText(result, CEMENT);
        Activity detail = AppDriver.next();
        // The detail is asked for once GetVATRate has answered; the dealer's price includes VAT.
        assertTrue(texts(detail).containsAll(Arrays.asList(CEMENT, "135.00 บาท", "500.00 ถุง",
                "ปูนซีเมนต์สำหรับงานโครงสร้าง รับกำลังอัดสูง")));
        // The read-more link expands the description so the rest of its text is shown.
        detail.findViewById(R.id.tvReadMore).performClick();
        assertTrue(texts(detail).contains("ผสมทราย หิน และน้ำตามอัตราส่วน 1:2:4"));

        ViewPager images = detail.findViewById(R.id.pager);
        // The pager holds two images; tapping the first opens the zoom screen, which gets the
        // image path in the "url_report" extra.
        assertEquals(2, images.getAdapter().getCount());
        images.getChildAt(0).findViewById(R.id.ivProduct).performClick();
        Activity zoom = AppDriver.next();
        assertEquals(activityZoomPic.class, zoom.getClass());
        assertTrue(zoom.getIntent().getStringExtra("url_report").startsWith("img/products/p0001"));
        assertNotNull(((ImageView) zoom.findViewById(R.id.ivReport)).getDrawable());

        // Each related-product view carries its RelatedProductsList as its tag, so the test can
        // check which product it stands for before tapping it.
        View related = detail.findViewById(R.id.pagerSuggestion).findViewById(R.id.ivProduct1);
        assertEquals(PLASTER, ((RelatedProductsList) related.getTag()).Name);
        // Tapping a related product reloads the same detail screen in place rather than starting a
        // new one, hence settle() and reading detail again.
        related.performClick();
        AppDriver.settle();
        assertTrue(texts(detail).containsAll(Arrays.asList(PLASTER, "120.00 บาท")));
    }

    /**
     * With these tablet qualifiers a tapped row opens a dialog instead of a detail screen, and the
     * dialog reloads itself for a related product just as the screen does.
     */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
    public void onATabletTheResultListOpensTheDetailDialogThatAddsToTheCart() {
        Activity result = searchFromHome(home(), "ปูนซีเมนต์");
        clickText(result, CEMENT);
        AppDriver.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList(CEMENT, "135.00 บาท")));
        dialog.findViewById(R.id.pagerSuggestion).findViewById(R.id.ivProduct1).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList(PLASTER, "120.00 บาท")));
        ((EditText) dialog.findViewById(R.id.edtAmount)).setText("2");
        dialog.findViewById(R.id.btnAddCart).performClick();
        AppDriver.settle();
        assertEquals("1", text(result, fenvolix.com.scgpromt.R.id.tvBadge));
    }

    /**
     * A phone-sized screen, so the home shows product cards that can add to the cart themselves.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void addsToTheCartFromTheHomeCardsTheResultListAndTheDetailButNotMoreThanTheStock() {
        Activity main = home();
        View card = homeCard(main, CEMENT);
        ((EditText) card.findViewById(R.id.edtAmount)).setText("2");
        // The icon on the card is the card's add-to-cart button.
        card.findViewById(R.id.ivTypeProduct).performClick();
        AppDriver.settle();
        assertEquals("1", text(main, fenvolix.com.scgpromt.R.id.tvBadge));
        // adding to a line already in the cart up to the stock (500) is refused and keeps its quantity
        ((EditText) card.findViewById(R.id.edtAmount)).setText("498");
        card.findViewById(R.id.ivTypeProduct).performClick();
        AppDriver.settle();
        assertEquals("จำนวนสินค้าในสต๊อคไม่พอ", ShadowToast.getTextOfLatestToast());
        // Index 0 is the cement line because it went into the cart first; its 2 bags are kept
        // after the refusal.
        assertEquals(2, ShareData.cartModel.arLstProductModel.get(0).amount);

        Activity result = searchFromHome(main, "ปูน");
        View plaster = row(result, PLASTER);
        ((EditText) plaster.findViewById(R.id.edtAmount)).setText("201");
        plaster.findViewById(R.id.ivTypeProduct).performClick();
        AppDriver.settle();
        assertEquals("สินค้าในสต๊อคมีไม่เพียงพอ", ShadowToast.getTextOfLatestToast());
        ((EditText) plaster.findViewById(R.id.edtAmount)).setText("2");
        plaster.findViewById(R.id.ivTypeProduct).performClick();
        AppDriver.settle();
        assertEquals("2", text(result, fenvolix.com.scgpromt.R.id.tvBadge));
        ((EditText) plaster.findViewById(R.id.edtAmount)).setText("198");
        plaster.findViewById(R.id.ivTypeProduct).performClick();
        AppDriver.settle();
        assertEquals("จำนวนสินค้าในสต๊อคไม่พอ", ShadowToast.getTextOfLatestToast());
        // Index 1 is the plaster line, added after the cement.
        assertEquals(2, ShareData.cartModel.arLstProductModel.get(1).amount);

        clickText(result, CEMENT);
        Activity detail = AppDriver.next();
        EditText amount = detail.findViewById(R.id.edtAmount);
        // Typing more than the stock is refused in the detail screen as it is typed: the field is
        // reset to 1 and a message shows, before anything is added.
        amount.setText("9999");
        assertEquals("1", amount.getText().toString());
        assertEquals("ไม่สามารถเพิ่มสินค้าได้ สินค้าในสต๊อคไม่เพียงเพียงพอ", ShadowToast.getTextOfLatestToast());
        amount.setText("3");
        detail.findViewById(R.id.btnAddCart).performClick();
        AppDriver.settle();
        // The cement's 3 bags join its existing line instead of making a new one, so the badge
        // stays at two lines.
        assertEquals("2", text(detail, fenvolix.com.scgpromt.R.id.tvBadge));
        // The badge counts cart lines: the cement line now holds 2 + 3.
        assertEquals(5, ShareData.cartModel.arLstProductModel.get(0).amount);
        assertEquals(2, ShareData.cartModel.arLstProductModel.get(1).amount);
    }

    @Test
    public void asksTheDealerForStockOrToSellAProductAndTheServerStoresIt() {
        Activity main = home();
        // "RR-P" finds the paint and the tap. The paint row's request asks for confirmation and is
        // stored in stockRequests, while the tap row's goes to forSaleRequests with no dialog
        // clicked.
        Activity result = searchFromHome(main, "RR-P");
        row(result, PAINT).findViewById(R.id.btnRequestProduct).performClick();
        AppDriver.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        row(result, TAP).findViewById(R.id.btnRequestProduct).performClick();
        AppDriver.settle();
        Store store = AppDriver.backend().store();
        assertEquals(PAINT, Store.text(only(store.table("stockRequests")), "ProductName"));
        assertEquals(TAP, Store.text(only(store.table("forSaleRequests")), "ProductName"));

        result = searchFromHome(main, "ปูนกาว");
        // A search that finds nothing offers a link to the request screen, which lists suggested
        // products and the typed keyword.
        assertTrue(texts(result).contains("Not found"));
        clickText(result, "Request product");
        Activity request = AppDriver.next();
        assertTrue(texts(request).containsAll(Arrays.asList(CEMENT, PLASTER, "ปูนกาว")));
        clickText(request, PLASTER);
        request.findViewById(R.id.btnSend).performClick();
        AppDriver.settle();
        // Index 1, since the tap's request from above is row 0 of the same table.
        JsonObject asked = store.table("forSaleRequests").get(1).getAsJsonObject();
        assertEquals(PLASTER, Store.text(asked, "Remark"));
        // A product picked from the suggestions is sent with its own GUID.
        assertEquals("9B7E0000-0000-4000-8000-000000000002", Store.text(asked, "ProductGUID"));
    }

    @Test
    public void theSearchScreensRequestButtonAsksForTheTypedProduct() {
        Activity result = searchFromHome(home(), "ปูนซีเมนต์");
        result.findViewById(R.id.ivSearch).performClick();
        Activity search = AppDriver.next();
        ((EditText) search.findViewById(R.id.edtSearch)).setText("ปูนกาวซีเมนต์");
        search.findViewById(R.id.btnAddProduct).performClick();
        Activity request = AppDriver.next();
        // The free-text row inside llContainer is filled in advance with what was typed on the
        // search screen.
        View freeText = request.findViewById(R.id.llContainer).findViewById(R.id.edtNameProduct);
        assertEquals("ปูนกาวซีเมนต์", ((TextView) freeText).getText().toString());
        ((View) freeText.getParent()).findViewById(R.id.rd1).performClick();
        request.findViewById(R.id.btnSend).performClick();
        AppDriver.settle();
        JsonObject asked = only(AppDriver.backend().store().table("forSaleRequests"));
        assertEquals("ปูนกาวซีเมนต์", Store.text(asked, "Remark"));
        // A free-text request has no product, so its GUID is sent empty.
        assertEquals("", Store.text(asked, "ProductGUID"));

        // sent with no line ticked, the typed product is asked for all the same
        AppDriver.next();
        result.findViewById(R.id.ivSearch).performClick();
        search = AppDriver.next();
        ((EditText) search.findViewById(R.id.edtSearch)).setText("กาวยาแนว");
        search.findViewById(R.id.btnAddProduct).performClick();
        AppDriver.next().findViewById(R.id.btnSend).performClick();
        AppDriver.settle();
        JsonArray requests = AppDriver.backend().store().table("forSaleRequests");
        // The request from the first part is row 0, and this one is row 1.
        assertEquals(2, requests.size());
        assertEquals("กาวยาแนว", Store.text(requests.get(1).getAsJsonObject(), "Remark"));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as the shop and chooses dealer A in the dealer list: that dealer's home. */
    private static Activity home() {
        // Logs in through AppDriver, then picks the dealer by its shop name from the list on the
        // main screen; settle() lets that dealer's home load.
        Activity main = AppDriver.login("shop1", "Shop@1234");
        clickText(main, "ร้านรุ่งเรืองวัสดุก่อสร้าง");
        AppDriver.settle();
        return main;
    }

    /** Types the keyword in the home's search box: the search screen searches and opens the results. */
    private static Activity searchFromHome(Activity main, String keyword) {
        // The search bar is looked up as a container first, then its fields inside it.
        View bar = main.findViewById(R.id.rlRootContainerSearch);
        ((EditText) bar.findViewById(R.id.edtSearch)).setText(keyword);
        // Tapping the bar opens the search screen, which searches at once and opens the results;
        // the first next() takes the search screen and the second the results.
        bar.findViewById(R.id.llContainerSearch).performClick();
        AppDriver.next();
        return AppDriver.next();
    }

    /** The camera's part: the scanner reads that EAN-13 code. */
    private static void scan(Activity scanner, String code) {
        ((ScanBarcodeActivity) scanner).handleResult(new Result(code, null, null, BarcodeFormat.EAN_13));
    }

    /** The system's part: hands the finished screen's result to the screen that started it for one. */
    private static void returnResult(Activity finished, Activity caller) {
        // The finished screen must already have called finish().
        assertTrue(finished.isFinishing());
        // receiveResult matches the result to its request through the intent the caller started,
        // so the caller's next started-for-result entry must be that screen.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.settle();
    }

    /** Dealer A sells count more products named "name N", at 10 + N baht. */
    private static void addProducts(int count, String name) {
        // Each product gets a row in "products" and a row in "dealerProducts" that links it to
        // DEALER_A. The ids "EXTRA-1" to "EXTRA-count" repeat if this is called twice.
        Store store = AppDriver.backend().store();
        for (int i = 1; i <= count; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", "EXTRA-" + i);
            p.addProperty("name", name + " " + i);
            p.addProperty("unit", "ชิ้น");
            store.table("products").add(p);
            JsonObject dp = new JsonObject();
            dp.addProperty("DealerGUID", DEALER_A);
            dp.addProperty("ProductGUID", "EXTRA-" + i);
            // Price 10 + i, so a count of 22 gives prices from 11 to 32.
            dp.addProperty("price", 10 + i);
            dp.addProperty("stock", 5);
            dp.addProperty("status", 1);
            store.table("dealerProducts").add(dp);
        }
    }

    /** The product names of the result list, row by row. */
    private static List<String> names(Activity result) {
        // Scrolls to each position and idles so that row gets bound;
        // findViewHolderForAdapterPosition returns null for a row not laid out. getItemCount() is
        // read again on each pass, so rows loaded by a new page while scrolling are also read.
        RecyclerView list = result.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            out.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvNameProduct)).getText().toString());
        }
        return out;
    }

    /** The result list's row that shows that product. */
    private static View row(Activity result, String name) {
        RecyclerView list = result.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        // Same scroll-and-bind walk as names(), stopping at the first row whose name matches; it
        // fails with an AssertionError when no row matches.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.tvNameProduct)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The card of the home's first product-rank section that shows that product. */
    private static View homeCard(Activity main, String name) {
        // The home's list is the RecyclerView under the same parent as the search bar. Scrolling
        // to position 1 binds the first product-rank section, and the walk up from the matching
        // text stops at the card's llRoot.
        RecyclerView home = ((View) main.findViewById(R.id.rlRootContainerSearch).getParent())
                .findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        home.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        View v = AppDriver.withText(home, name);
        while (v.getId() != R.id.llRoot) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static JsonObject only(JsonArray table) {
        // Asserts that the table holds exactly one row and returns that row.
        assertEquals(1, table.size());
        return table.get(0).getAsJsonObject();
    }

    private static List<String> texts(Activity activity) {
        // Collects the texts shown anywhere in the activity's window.
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    /**
     * The view with that id must be a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the spinner's drop-down list and taps the entry with that text. */
    private static void choose(Spinner spinner, String text) {
        // Clicking the spinner opens its list as a popup window; after idling, Robolectric's
        // latest popup holds that ListView.
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View item = AppDriver.withText(list, text);
        // Climbs from the text to the row that is a direct child of the list, so that
        // getPositionForView gets the row's adapter position.
        while (item.getParent() != list) {
            item = (View) item.getParent();
        }
        int position = list.getPositionForView(item);
        // performItemClick passes the position and id just as a tap would, so the spinner's
        // selection and listeners run.
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags from one x to another along the middle of the view. */
    private static void drag(View v, float from, float to) {
        // Down, one move and up, 10 ms apart at mid-height. A start of getWidth() - 1 keeps the
        // first touch inside the view.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Taps the view that shows that text (its nearest clickable ancestor). */
    private static void clickText(Activity activity, String text) {
        // Climbs from the text view to the first ancestor with a click listener or marked
        // clickable, then clicks it.
        View v = AppDriver.withText(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && !v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
