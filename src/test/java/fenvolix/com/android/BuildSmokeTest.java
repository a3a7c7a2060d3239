package fenvolix.com.android;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import fenvolix.com.android.object.FormatNumber;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {

    @Test
    public void formatsAmountsWithTheAppContext() {
        assertEquals("1,234,567.50", FormatNumber.formatNum(RuntimeEnvironment.getApplication(), 1234567.5));
        assertEquals("Sales Order", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
