/*
 * Robolectric tests of AdventCode: codes that are rejected, a wrong password that is asked for
 * again, a correct entry that stores the advent and schedules its alarms, Cancel, and the
 * notification one alarm posts. Each test starts on an empty database and seeds server advents
 * with Screens.createAdvent. Results depend on today's date through YEAR and ADVENT_DAY, so
 * December 1-25 and the other days take different branches.
 */
package app.galvinor.advent;

import static app.galvinor.advent.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/** Entering an advent code, and the daily notification its alarms bring. */
@RunWith(RobolectricTestRunner.class)
public class AdventCodeTest {

    /**
     * Every rejected code must produce this exact message, whatever the reason for rejecting it.
     */
    private static final String ERROR = "That Is Not A Valid Advent Code Or You Are Not Connected To The Internet. Please Try Again.";

    @Before
    public void setUp() throws Exception {
        // Gives a new database instance, so no advent or listener from an earlier test is present.
        resetDatabase();
    }

    @Test
    public void codesThatCannotBeUsedGiveTheErrorDialog() {
        createAdvent("ADVLASTYEAR", YEAR - 1, "pw", "false");
        createAdvent("ADVDELETED", YEAR, "pw", "true");
        AdventCode screen = openAdventCode();

        // Cases covered are an empty code, a code with a dot, a code not on the server, one whose
        // yearFor is last year, and one marked deleted. Each must show the same error dialog, and
        // the dialog is dismissed before the next code is tried.
        for (String code : new String[] {"", "ADV.1", "ADVUNKNOWN", "ADVLASTYEAR", "ADVDELETED"}) {
            submitCode(screen, code);
            Dialog dialog = dialog();
            assertTrue(code, dialog.isShowing());
            assertEquals(code, ERROR, message(dialog));
            press(dialog, Dialog.BUTTON_POSITIVE);
        }

        // A later change to the codes on the server asks nothing of this screen.
        Dialog last = dialog();
        // Adding an advent after the checks must not open another dialog. assertSame compares the
        // latest dialog object before and after idle.
        createAdvent("ADVOTHER", YEAR, "pw", "false");
        idle();
        assertSame(last, dialog());
    }

    @Test
    public void aWrongPasswordIsAskedForAgain() {
        createAdvent("ADVAB12C3D45E", YEAR, "secret", "false");
        AdventCode screen = openAdventCode();

        submitCode(screen, "ADVAB12C3D45E");
        assertEquals("Please Enter The Password Provided:", message(dialog()));
        // "guess" is not the seeded "secret", so the password dialog must reappear and nothing may
        // be stored.
        answer(dialog(), "guess", Dialog.BUTTON_POSITIVE);

        assertEquals("ERROR! Please Enter The Password Provided:", message(dialog()));
        assertTrue(dialog().isShowing());
        assertTrue(!preferences().contains("adventCode"));
    }

    @Test
    public void theRightPasswordStoresTheAdventAndSetsItsAlarms() throws Exception {
        createAdvent("ADVAB12C3D45E", YEAR, "secret", "false");

        // enterCode waits up to about ten seconds for AdventCode to start its next screen.
        Intent opened = enterCode("ADVAB12C3D45E", "secret");

        // On December 1-25 the screen opened is TodayAdvent, which shows today's seeded text: on
        // December 7 that is "Day 7". On any other day it is MainScreen.
        Class<?> expected = ADVENT_DAY > 0 ? TodayAdvent.class : MainScreen.class;
        assertEquals(expected.getName(), opened.getComponent().getClassName());
        if (ADVENT_DAY > 0) {
            TodayAdvent today = Robolectric.buildActivity(TodayAdvent.class, opened).setup().get();
            assertEquals("Day " + ADVENT_DAY, text(today, R.id.middleText5));
            assertEquals("From Santa", text(today, R.id.bottomText5));
        }
        assertTrue(preferences().getBoolean("adventExists", false));
        assertEquals("ADVAB12C3D45E", preferences().getString("adventCode", ""));
        assertEquals("Santa", preferences().getString("adventFrom", ""));
        assertEquals(String.valueOf(YEAR), preferences().getString("yearFor", ""));
        // All 25 texts are copied into preferences as "textN", matching createAdvent's "Day N".
        for (int day = 1; day <= 25; day++) {
            assertEquals("Day " + day, preferences().getString("text" + day, ""));
        }

        // The days go into a set, and the test also requires 25 alarms. Together these mean
        // exactly one 19:00 alarm for each of December 1-25 of YEAR.
        Set<Integer> days = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(YEAR, time.get(Calendar.YEAR));
            assertEquals(Calendar.DECEMBER, time.get(Calendar.MONTH));
            assertEquals(19, time.get(Calendar.HOUR_OF_DAY));
            days.add(time.get(Calendar.DAY_OF_MONTH));
        }
        assertEquals(25, alarms().size());
        assertEquals(25, days.size());
    }

    @Test
    public void cancelReturnsToMainScreen() {
        AdventCode screen = openAdventCode();
        click(screen, R.id.cancelVerifyCode);
        // next fails unless the intent started by Cancel targets MainScreen.
        next(screen, MainScreen.class);
    }

    @Test
    public void aDailyAlarmPostsTheNewAdventNotification() throws Exception {
        createAdvent("ADVAB12C3D45E", YEAR, "secret", "false");
        enterCode("ADVAB12C3D45E", "secret");
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        // Fires the first scheduled alarm directly, which broadcasts to AlarmReceiver; idle lets
        // that broadcast be delivered and the notification be posted.
        shadowOf((android.app.AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
        idle();

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New Advent!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You Have A New Advent To View!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("chan_01", notification.getChannelId());
        // Tapping the notification must open MainScreen; the last saved intent of the
        // PendingIntent is the one checked.
        Intent[] tapped = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainScreen.class.getName(), tapped[tapped.length - 1].getComponent().getClassName());
    }
}
