/*
 * Robolectric tests of the catalogue side of a logged-in shop account on a 360 by 740 dp screen:
 * choosing and switching the dealer, the home sections, banners, banner pushes and the video feed.
 * Each test logs in through AppDriver, picks a dealer with chooseDealer or tapDealer, taps views,
 * and asserts on shown texts, saved preferences, the shared cart and the rows AppDriver.backend()
 * keeps. Screens opened by a tap are taken in order with AppDriver.next(), and dialogs through
 * ShadowDialog, so each check must come after the tap that opens its screen. push() hands a
 * RemoteMessage to the messaging service and returns the intent of the notification it posted,
 * which the tests launch as a tap would.
 */
package fenvolix.com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.Dialog.DialogClearCart;
import fenvolix.com.android.activity.BannerDetailActivity;
import fenvolix.com.android.activity.Login.LoginActivity;
import fenvolix.com.android.activity.TabMainMenuActivity;
import fenvolix.com.android.activity.VdoWebViewActivity;
import fenvolix.com.android.activity.ViewAllCategoryActivity;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.object.ShareData;

/** Choosing the dealer, the catalogue home, banners (also from a push) and the video feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class CatalogueTest {
    /**
     * Dealer names as they appear in the dealer rows; tapDealer and the assertions compare them
     * with the shown text exactly, so they must match the labels character for character.
     */
    private static final String DEALER_A = "ร้านรุ่งเรืองวัสดุก่อสร้าง";
    private static final String DEALER_B = "หจก. นนทบุรีค้าวัสดุ";

    @Test
    public void choosesADealerThenSwitchingDealerClearsTheCartAndReloadsTheHome() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        View home = chooseDealer(main, DEALER_A);
        assertEquals(DEALER_A, text(home, R.id.tvSubDealer));
        // The saved dealer preference must contain dealer A's identifier, which proves the choice
        // reached storage and not only the header label.
        assertTrue(SharePreferenceManager.getData("dealer").contains("6F1C2A10-0001-4A00-8000-0000000000A1"));
        assertTrue(AppDriver.texts(home).contains("สีและเคมีภัณฑ์"));

        // the cart holds a product of dealer A
        ShareData.cartModel.arLstProductModel.add(new ProductModel());

        // The cart now holds a product, and that is why choosing dealer B below goes through
        // DialogClearCart before the switch.
        home.findViewById(R.id.flSubDealer).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ViewGroup rows = list.findViewById(R.id.llContainerSubDealer);
        // The list offers both dealers, and the first row carries the selected mark because dealer
        // A is current.
        assertEquals(2, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ivSelectedDealer).getVisibility());
        assertEquals(DEALER_B, text(rows.getChildAt(1), R.id.tvSubDealer));
        rows.getChildAt(1).findViewById(R.id.tvSubDealer).performClick();
        Dialog clear = null;
        // getShownDialogs lists every dialog shown so far in the test, so the loop keeps the last
        // one that is a DialogClearCart and still showing; if none matches, clear stays null and
        // the click below throws NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            clear = d instanceof DialogClearCart && d.isShowing() ? d : clear;
        }
        // Confirming the clear is what switches the dealer; settle runs before the checks so the
        // reloaded home is read.
        clear.findViewById(R.id.btnOk).performClick();
        AppDriver.settle();

        assertEquals(DEALER_B, text(home, R.id.tvSubDealer));
        assertTrue(ShareData.cartModel.arLstProductModel.isEmpty());
        assertTrue(SharePreferenceManager.getData("dealer").contains("6F1C2A10-0002-4A00-8000-0000000000B2"));
        List<String> texts = AppDriver.texts(home);
        // dealer B sells nothing of the paint category; its own section titles
        assertFalse(texts.contains("สีและเคมีภัณฑ์"));
        // The home's section titles now come from dealer B's data.
        assertTrue(texts.containsAll(List.of("วัสดุก่อสร้าง", "หลังคาและพื้น", "ประปาและสุขภัณฑ์", "ขายดีประจำร้าน")));
    }

    @Test
    public void homeShowsCategoriesBannersAndRankSectionsAndViewAllOpensTheSection() {
        View home = chooseDealer(AppDriver.login("shop1", "Shop@1234"), DEALER_A);
        assertTrue(AppDriver.texts(home).containsAll(List.of("วัสดุก่อสร้าง", "หลังคาและพื้น", "ประปาและสุขภัณฑ์", "สีและเคมีภัณฑ์")));
        // two running banners (the expired one is left out) plus the two wrap-around pages
        assertEquals(4, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());

        RecyclerView sections = home.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        // findViewByPosition returns only attached rows, so the list is scrolled to the section
        // and settled first; position 2 is the recommended section, whose view-all row is hidden.
        sections.scrollToPosition(2);
        AppDriver.settle();
        View recommended = sections.getLayoutManager().findViewByPosition(2);
        assertEquals("สินค้าแนะนำ", text(recommended, fenvolix.com.scgpromt.R.id.tvTitle));
        // sectionCards reads the inner card list of the attached section row; it needs that
        // position attached, as set up just above.
        assertEquals(3, sectionCards(home, 2).getAdapter().getItemCount());
        assertEquals(View.GONE, recommended.findViewById(R.id.llRootViewAll).getVisibility());

        sections.scrollToPosition(1);
        AppDriver.settle();
        assertEquals("สินค้าขายดี", text(sections.getLayoutManager().findViewByPosition(1), fenvolix.com.scgpromt.R.id.tvTitle));
        RecyclerView best = sectionCards(home, 1);
        assertEquals(4, best.getAdapter().getItemCount());
        // The first best-seller card is checked by name; the loop below then requires the view-all
        // screen to show the names of the first four attached cards.
        assertEquals("ปูนซีเมนต์ปอร์ตแลนด์ 50 กก.", text(best.getChildAt(0), R.id.tvNameProduct));
        ((View) best.getParent()).findViewById(R.id.llRootViewAll).performClick();
        Activity all = AppDriver.next();
        assertEquals(ViewAllCategoryActivity.class, all.getClass());
        // The result label's count, 4, matches the best-seller adapter's count above.
        assertEquals("จำนวน 4 รายการ", text(all.getWindow().getDecorView(), R.id.tvResult));
        List<String> shown = AppDriver.texts(all.getWindow().getDecorView());
        for (int i = 0; i < 4; i++) {
            assertTrue(shown.contains(text(best.getChildAt(i), R.id.tvNameProduct)));
        }
    }

    @Test
    public void bannerShowsItsDetailAndOpensItsLink() {
        View home = chooseDealer(AppDriver.login("shop1", "Shop@1234"), DEALER_A);
        ViewPager pager = home.findViewById(R.id.view_pager);
        // the carousel slides by itself: back to its first banner, and tap the page shown
        pager.setCurrentItem(1, false);
        // Idling the main looper applies the jump before page positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the page whose left edge equals the pager's scroll offset is on screen, so
            // exactly that page gets the click and the pages kept beside it are skipped.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        Activity banner = AppDriver.next();
        assertEquals(BannerDetailActivity.class, banner.getClass());
        View root = banner.getWindow().getDecorView();
        // List.equals makes this check both the five texts and their order: title, period, detail,
        // condition, link label.
        assertEquals(List.of("ปูนราคาพิเศษ ต้อนรับปีใหม่", "1 ม.ค. 2569 - 31 ธ.ค. 2573",
                "ซื้อปูนซีเมนต์ 10 ถุงขึ้นไป ลดถุงละ 3 บาท ทุกสาขา", "เงื่อนไขเป็นไปตามที่ร้านกำหนด",
                "ดูรายละเอียดโปรโมชัน"), AppDriver.texts(root));
        assertEquals(View.VISIBLE, root.findViewById(fenvolix.com.scgpromt.R.id.ivBanner).getVisibility());

        // The link label opens VdoWebViewActivity, whose WebView must load the banner's page from
        // the backend's base URL.
        root.findViewById(R.id.tvExternal_URL_Text).performClick();
        Activity page = AppDriver.next();
        assertEquals(VdoWebViewActivity.class, page.getClass());
        assertEquals(AppDriver.backend().url() + "/pages/banners/1001.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void pushOpensTheBannerLoggingInAgainBySavedCredentials() {
        AppDriver.login("shop1", "Shop@1234");
        // The old token is kept so the check below can prove that a fresh login happened.
        String oldToken = SharePreferenceManager.getData("token");
        // the server forgets the session: the banner screen must log in again
        AppDriver.backend().reset();
        Intent intent = push("1004", "ส่งฟรี", "สั่งครบ 5,000 บาท");
        // The notification's saved intent is launched directly, as a tap on the notification would
        // start it.
        BannerDetailActivity banner = AppDriver.launch(BannerDetailActivity.class, intent);
        AppDriver.settle();
        // A changed token shows that the banner screen logged in again with the saved user and
        // password before loading the banner.
        assertNotEquals(oldToken, SharePreferenceManager.getData("token"));
        assertEquals("ส่งฟรีในเขตนนทบุรี", text(banner.getWindow().getDecorView(), fenvolix.com.scgpromt.R.id.tvTitle));

        // a push the system showed while the app was closed starts the app with its data
        AppDriver.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("banner_id", "1001"));
        assertEquals(TabMainMenuActivity.class, AppDriver.next().getClass());
        Activity opened = AppDriver.next();
        assertEquals("ปูนราคาพิเศษ ต้อนรับปีใหม่", text(opened.getWindow().getDecorView(), fenvolix.com.scgpromt.R.id.tvTitle));

        // no saved credentials: the push opens the login screen
        SharePreferenceManager.save("user", "");
        SharePreferenceManager.save("password", "");
        BannerDetailActivity again = AppDriver.launch(BannerDetailActivity.class, push("1001", "t", "d"));
        Activity login = AppDriver.next();
        assertEquals(LoginActivity.class, login.getClass());
        // The banner screen both starts the login screen and finishes itself.
        assertTrue(again.isFinishing());
        // and logging in there opens the banner after the main screen
        assertEquals(TabMainMenuActivity.class, AppDriver.logIn(login, "shop1", "Shop@1234").getClass());
        assertEquals("ปูนราคาพิเศษ ต้อนรับปีใหม่", text(AppDriver.next().getWindow().getDecorView(), fenvolix.com.scgpromt.R.id.tvTitle));
    }

    @Test
    public void videoFeedSubscribesOnTheServerAndOpensFullScreen() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        chooseDealer(main, DEALER_A);
        // Choosing a dealer shows the video feed row on the main screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llRootVdoFeed).getVisibility());

        main.findViewById(R.id.ivVdo).performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        // The video dialog loads dealer A's feed page from the backend.
        assertEquals(AppDriver.backend().url() + "/pages/vdo/dealer-a.html",
                shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("กดติดตามเพื่อรับข่าวสาร", text(video.getWindow().getDecorView(), R.id.tvSubscription));
        // settle lets the subscribe request finish before the stored table is read.
        video.findViewById(R.id.llSubscription).performClick();
        AppDriver.settle();

        JsonArray saved = AppDriver.backend().store().table("vdoSubscriptions");
        // Exactly one subscription row is stored, holding the user and the feed's identifier.
        assertEquals(1, saved.size());
        JsonObject s = saved.get(0).getAsJsonObject();
        assertEquals("shop1", s.get("Username").getAsString());
        assertEquals("F1D00000-0000-4000-8000-000000000001", s.get("VDOFeedGUID").getAsString());
        assertEquals("ติดตามแล้ว", text(video.getWindow().getDecorView(), R.id.tvSubscription));
        // After subscribing, the label changes and the button is disabled, so a second tap cannot
        // store a second row.
        assertFalse(video.findViewById(R.id.llSubscription).isEnabled());

        // opened again, the dialog shows the subscribed state the server now reports
        video.findViewById(R.id.ivClose).performClick();
        main.findViewById(R.id.ivVdo).performClick();
        Dialog reopened = ShadowDialog.getLatestDialog();
        // The dialog is a new instance, so its subscribed state comes from what the server
        // reports, not from the old dialog.
        assertNotEquals(video, reopened);
        assertEquals("ติดตามแล้ว", text(reopened.getWindow().getDecorView(), R.id.tvSubscription));
        assertFalse(reopened.findViewById(R.id.llSubscription).isEnabled());

        // Full screen opens the same feed URL in VdoWebViewActivity.
        reopened.findViewById(R.id.tvFullScreen).performClick();
        Activity full = AppDriver.next();
        assertEquals(VdoWebViewActivity.class, full.getClass());
        assertEquals(AppDriver.backend().url() + "/pages/vdo/dealer-a.html",
                shadowOf((WebView) full.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aDealerChosenJustBeforeLeavingTheAppHasItsHomeOnReturn() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        // No settle after the tap: the app leaves while the home is still loading, and on return
        // dealer A's home must be shown.
        tapDealer(main, DEALER_A);
        AppDriver.awayAndBack();
        assertEquals(DEALER_A, text((View) main.findViewById(R.id.llContainerSubDealer).getParent(), R.id.tvSubDealer));
    }

    /** Taps the dealer in the product tab's dealer list; returns the catalogue home that replaces it. */
    private static View chooseDealer(Activity main, String name) {
        tapDealer(main, name);
        AppDriver.settle();
        // The home is found as the parent of llContainerSubDealer; tests use it as the root for
        // the home's views.
        return (View) main.findViewById(R.id.llContainerSubDealer).getParent();
    }

    private static void tapDealer(Activity main, String name) {
        RecyclerView dealers = main.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        // Only attached rows are searched; a dealer scrolled out of view is not tapped and no
        // error is raised, so the caller's later lookups fail instead.
        for (int i = 0; i < dealers.getChildCount(); i++) {
            if (name.equals(text(dealers.getChildAt(i), R.id.tvNameSubDealer))) {
                dealers.getChildAt(i).findViewById(R.id.llRoot).performClick();
            }
        }
    }

    /** The product cards of the home's section at that position (0 banners, 1 best sellers, 2 recommended). */
    private static RecyclerView sectionCards(View home, int position) {
        RecyclerView sections = home.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        // The section list and each section's card list share one id, so the second lookup starts
        // from the section row; an unattached position makes findViewByPosition return null and
        // this throws.
        return sections.getLayoutManager().findViewByPosition(position).findViewById(fenvolix.com.scgpromt.R.id.recycleView);
    }

    /** Delivers a push message to the app's messaging service; returns the intent of its notification. */
    private static Intent push(String bannerId, String title, String detail) {
        // A fresh service is built and created by Robolectric, and onMessageReceived is called on
        // it directly, so no message delivery takes part.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("shop1@push").addData("banner_id", bannerId)
                .addData("title", title).addData("detail", detail).build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is read, and its title and text must equal the ones sent.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(detail, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent takes the intent out of the notification's PendingIntent, so the test can
        // launch its target itself.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException when the view of that id is not a TextView, and
        // NullPointerException when no view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
