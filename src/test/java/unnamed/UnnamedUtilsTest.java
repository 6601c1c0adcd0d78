/*
 * Unit checks for small helpers of package unnamed, each used alone. XorUtil undoes itself with
 * the same key, and AdExecutor runs tasks one at a time in submission order. AlarmCompat hands the
 * alarm to AlarmManager unchanged, UriChangeObserver passes on only changes that carry a Uri, and
 * RevFilter.ALL accepts any commit.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnnamedUtilsTest {

    @Test
    public void xorTwiceWithOneKeyGivesTheBytesBack() {
        byte[] plain = "hello, world".getBytes(StandardCharsets.UTF_8);
        // xor changes the array in place, so a copy keeps the original to compare against.
        byte[] data = plain.clone();
        XorUtil.xor(data, "key");
        // Proves that the first pass changed the bytes, so the round trip is not trivial.
        assertNotEquals(new String(plain, StandardCharsets.UTF_8), new String(data, StandardCharsets.UTF_8));
        assertArrayEquals(plain, XorUtil.xor(data, "key"));
    }

    @Test
    public void executorRunsTasksOneAtATimeInOrder() throws Exception {
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        // The first task sleeps 100 ms; if tasks ran in parallel, 2 would land before 1.
        AdExecutor.execute(() -> {
            sleep();
            order.add(1);
        });
        AdExecutor.execute(() -> order.add(2));
        // The latch task runs after both, so once it counts down the order list is complete; the
        // wait is capped at 5 seconds.
        AdExecutor.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        assertEquals(List.of(1, 2), order);
    }

    @Test
    public void setAlarmSchedulesTheIntentAtTheGivenTime() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_IMMUTABLE is needed because newer Android versions demand a mutability flag on
        // every PendingIntent.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, new Intent("alarm"),
                PendingIntent.FLAG_IMMUTABLE);
        AlarmCompat.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, 123456L, operation);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(123456L, alarm.getTriggerAtMs());
        assertEquals(operation, alarm.operation);
    }

    @Test
    public void uriChangeReachesTheListenerOnlyWithAUri() {
        List<Uri> seen = new ArrayList<>();
        UriChangeObserver observer = new UriChangeObserver(null);
        observer.setListener((selfChange, uri) -> seen.add(uri));
        // A change with a null Uri must not reach the listener.
        observer.onChange(false, null);
        Uri uri = Uri.parse("content://media/external/images/1");
        observer.onChange(false, uri);
        // Runs anything the observer posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(uri), seen);
    }

    @Test
    public void allFilterIncludesEveryCommit() throws Exception {
        // A minimal raw commit of tree, author, committer and message, enough for RevCommit.parse.
        RevCommit commit = RevCommit.parse(("tree 4b825dc642cb6eb9a060e54bf8d69288fbee4904\n"
                + "author a <a@b> 0 +0000\ncommitter a <a@b> 0 +0000\n\nmsg\n").getBytes(StandardCharsets.UTF_8));
        // ALL accepts the commit even with a null walker.
        assertTrue(RevFilter.ALL.include(null, commit));
    }

    /**
     * Wraps the interruption in an AssertionError so the Runnable lambda need not declare it.
     */
    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
