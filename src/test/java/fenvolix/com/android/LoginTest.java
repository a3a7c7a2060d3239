package fenvolix.com.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenvolix.com.android.activity.TabMainMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void subDealerLogsInToTheMainScreen() {
        Activity main = AppDriver.login("shop1", "Shop@1234");
        assertEquals(TabMainMenuActivity.class, main.getClass());
        System.out.println(AppDriver.texts(main.getWindow().getDecorView()));
    }
}
