/*
 * Drives the app end to end under Robolectric through AppDriver, which logs in, launches
 * activities, hands back the next started activity and lets queued work settle, against a backend
 * whose store and request count the tests read and edit. Each test signs in or launches
 * LoginActivity, taps views, then checks page counts, visibility, popups and saved preferences.
 * The backend is reset, or its stored config is edited, between launches, so that the app's next
 * call or next start sees the changed answer.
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
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.activity.Login.LoginActivity;
import fenvolix.com.android.activity.TabMainMenuActivity;
import fenvolix.com.android.customView.InputFieldView;

/** Logging in, logging in again by itself, token expiry, and the main screen's start checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void subDealerGetsFiveTabs() {
        // Logging in as shop1 lands on TabMainMenuActivity; the pager adapter's count is the
        // number of tabs the account gets, here five, and the cart entry is visible.
        Activity shop = AppDriver.login("shop1", "Shop@1234");
        assertEquals(TabMainMenuActivity.class, shop.getClass());
        assertEquals(5, ((ViewPager) shop.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.llCart).getVisibility());
    }

    @Test
    public void staffGetTwoTabs() {
        // The same screen for manager1 gets two pages, with both the cart and the product entries
        // hidden.
        Activity staff = AppDriver.login("manager1", "Manager@1234");
        assertEquals(TabMainMenuActivity.class, staff.getClass());
        assertEquals(2, ((ViewPager) staff.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, staff.findViewById(R.id.llCart).getVisibility());
        assertEquals(View.GONE, staff.findViewById(R.id.llProduct).getVisibility());
        // a manager's purchase tab is labelled with the manager's wording
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sale_role_manager),
                ((TextView) staff.findViewById(R.id.tvMenuPurchase)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreCaught() {
        AppDriver.backend().reset();
        LoginActivity login = AppDriver.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        InputFieldView user = login.findViewById(R.id.edtUserName);
        InputFieldView password = login.findViewById(R.id.edtPassword);

        // The request count taken before the click with both fields empty lets the test prove that
        // validation stopped the login before anything reached the backend.
        int requests = AppDriver.backend().requestCount();
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.settle();
        // The error label inside the user field's own layout is shown, and the unchanged count
        // confirms that no request went out.
        assertEquals(View.VISIBLE, user.findViewById(R.id.tvError).getVisibility());
        assertEquals(requests, AppDriver.backend().requestCount());

        // The phone, storage and camera permissions are granted before the attempt with filled
        // fields, so no permission prompt stands between the click and the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        user.getEditText().setText("shop1");
        password.getEditText().setText("wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.settle();

        // The failed login shows the server's message in the newest dialog, while the button and
        // the field stay enabled, no token is saved and the login screen stays open, so the user
        // can try again.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(AppDriver.texts(popup.getWindow().getDecorView()).contains("ชื่อผู้ใช้งานหรือรหัสผ่านไม่ถูกต้อง"));
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertTrue(user.getEditText().isEnabled());
        assertEquals("", SharePreferenceManager.getData("token"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void logsInAgainBySavedCredentialsAndAnExpiredTokenReturnsToLogin() {
        AppDriver.login("shop1", "Shop@1234");
        // the next start: the saved user and password log in again without the form
        LoginActivity again = AppDriver.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        // AppDriver.next returns the activity that the relaunch started; LoginActivity finishing
        // itself shows that it handed over to the main screen without waiting for the form.
        Activity main = AppDriver.next();
        assertEquals(TabMainMenuActivity.class, main.getClass());
        assertTrue(again.isFinishing());

        // the server forgets the session: the next call answers 401 and the app goes back to login
        AppDriver.backend().reset();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // The purchase call now gets a 401 from the reset backend; the texts are checked through
        // the list's joined string, so the message only has to appear within one of the popup's
        // texts.
        main.findViewById(R.id.llPurchase).performClick();
        AppDriver.settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        List<String> texts = AppDriver.texts(popup.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.toString().contains("Invalid token กรุณาเข้าสู่ระบบใหม่"));
        // Confirming the popup returns to LoginActivity and clears the saved user, so the next
        // start cannot log in by itself.
        popup.findViewById(R.id.tvConfirm).performClick();
        assertEquals(LoginActivity.class, AppDriver.next().getClass());
        assertEquals("", SharePreferenceManager.getData("user"));
    }

    @Test
    public void mainScreenStartSavesDiscountFlagsAndShowsUpdateOrMaintenance() {
        AppDriver.login("shop1", "Shop@1234");
        assertTrue(SharePreferenceManager.getDataBoolean("IsAllowItemDiscount"));

        // The config object is edited in place in the backend store, so the next start of the main
        // screen reads the changed discount flag and the Android update fields.
        JsonObject config = AppDriver.backend().store().object("applicationConfig");
        config.addProperty("IsAllowItemDiscount", false);
        config.getAsJsonObject("AOS").addProperty("CurrentVersion", 19);
        config.getAsJsonObject("AOS").addProperty("IsForceUpdate", true);
        // Relaunching LoginActivity logs in again by itself, and AppDriver.next yields the main
        // screen, whose start checks save the new flag and show the update popup.
        AppDriver.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        AppDriver.next();
        assertFalse(SharePreferenceManager.getDataBoolean("IsAllowItemDiscount"));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(update.getWindow().getDecorView()).contains("มีเวอร์ชันใหม่ กรุณาอัพเดท"));
        // the store's page of this app's id
        update.findViewById(R.id.tvConfirm).performClick();
        // Confirming the update starts an activity whose data is the market details URI built from
        // BuildConfig.APPLICATION_ID.
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // With maintenance switched on, the next start shows a popup that cannot be cancelled, so
        // it cannot be dismissed back into the app.
        config.addProperty("IsAPIMaintenance", true);
        AppDriver.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        AppDriver.next();
        Dialog maintenance = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(maintenance.getWindow().getDecorView()).toString().contains("ระบบปิดปรับปรุงชั่วคราว"));
        assertFalse(shadowOf(maintenance).isCancelable());
    }
}
