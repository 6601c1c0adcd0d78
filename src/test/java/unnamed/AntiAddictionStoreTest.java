/*
 * Checks that AntiAddictionStore keeps a minor's played time per day: a total stored under another
 * day is dropped and additions then sum from zero. saveLogin with adult false and a limit of 60
 * makes the account a minor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.core.SceneAdParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionStoreTest {

    @Test
    public void minorTimeAddsUpWithinADayAndRestartsOnANewDay() {
        AdConfigSwitch.init(RuntimeEnvironment.getApplication(), new SceneAdParams());
        AntiAddictionStore store = AntiAddictionStore.getInstance();
        store.saveLogin("kid", "token", "device", 60, false);
        assertTrue(store.isLoggedIn());
        assertFalse(store.isAdult());
        assertEquals(60, store.getMinorLimit());

        // Stores a total of 1200 under yesterday's day of year, or under day 2 on day 1, so the
        // stored day never equals today; addMinorGameTime then drops the 1200 and returns 60, and
        // 60 plus 30 gives 90.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        RuntimeEnvironment.getApplication().getSharedPreferences("scene_adk_anti_addiction", Context.MODE_PRIVATE)
                .edit().putString("key_minor_total_game_time", (today == 1 ? 2 : today - 1) + "_1200").commit();
        assertEquals(60, store.addMinorGameTime(60));
        assertEquals(90, store.addMinorGameTime(30));
    }
}
