/*
 * Robolectric tests of MainScreen as it launches: the date header, which of the view button and
 * bottomText4 is shown, the about link, and the refresh that updates or clears a stored advent.
 * Stored advents are seeded with storeAdvent and server advents with createAdvent. setDailyAlarms
 * schedules 25 alarms so tests can check that dropping an advent cancels them.
 */
package app.galvinor.advent;

import static app.galvinor.advent.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormatSymbols;
import java.util.Locale;

/** The start screen, its buttons and the refresh of a stored advent. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        resetDatabase();
    }

    @Test
    public void showsTodayAndTheViewButtonWithoutAStoredAdvent() {
        MainScreen screen = launch();

        // The expected header is the ordinal day followed by the English month name, for example
        // "3rd March" on March 3.
        String month = new DateFormatSymbols(Locale.ENGLISH).getMonths()[MONTH - 1];
        assertEquals(ordinal(DAY) + " " + month, text(screen, R.id.middleText4));
        // With nothing stored, the view button leads to code entry and the explanatory text stays
        // hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewAdvent).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bottomText4).getVisibility());

        click(screen, R.id.viewAdvent);
        next(screen, AdventCode.class);
        click(screen, R.id.createAdventMain);
        next(screen, CreateAdventScreen.class);
    }

    @Test
    public void aStoredAdventIsViewableOnlyInDecember() {
        storeAdvent("ADVAB12C3D45E", YEAR);
        MainScreen screen = launch();

        // A stored advent can be viewed only in December; in other months bottomText4 is shown in
        // place of the view button.
        boolean december = MONTH == 12;
        assertEquals(december ? View.VISIBLE : View.GONE, screen.findViewById(R.id.viewAdvent).getVisibility());
        assertEquals(december ? View.GONE : View.VISIBLE, screen.findViewById(R.id.bottomText4).getVisibility());
        // December 10 gives 10, while December 28 and any day of another month give 0.
        assertEquals(ADVENT_DAY, (int) Global.adventDateView);

        click(screen, R.id.viewAdvent);
        next(screen, TodayAdvent.class);
    }

    @Test
    public void aboutButtonOpensAboutApp() {
        MainScreen screen = launch();
        click(screen, R.id.aboutAppLink);
        AboutApp about = next(screen, AboutApp.class);
        assertTrue(text(about, R.id.aboutText).contains("December"));
    }

    @Test
    public void refreshCopiesTheStoredAdventFromTheDatabase() {
        createAdvent("ADVAB12C3D45E", YEAR, "pw", "false");
        // The server's text7 and "from" change after seeding. Launching must copy them into
        // preferences, and the unchanged text25 stays "Day 25".
        advents().child("ADVAB12C3D45E").child("text7").setValue("Changed");
        advents().child("ADVAB12C3D45E").child("from").setValue("Mum");
        storeAdvent("ADVAB12C3D45E", YEAR);

        launch();

        assertEquals("Changed", preferences().getString("text7", ""));
        assertEquals("Mum", preferences().getString("adventFrom", ""));
        assertEquals("Day 25", preferences().getString("text25", ""));
    }

    @Test
    public void anAdventDeletedByItsCreatorIsWipedWithItsAlarms() {
        // The server marks the advent deleted while the device still stores it, so launching must
        // wipe the device copy.
        createAdvent("ADVAB12C3D45E", YEAR, "pw", "true");
        storeAdvent("ADVAB12C3D45E", YEAR);
        setDailyAlarms();

        MainScreen screen = launch();

        // The true default makes a missing key fail, so adventExists has to be stored as false,
        // and text1 has to be removed.
        assertFalse(preferences().getBoolean("adventExists", true));
        assertFalse(preferences().contains("text1"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewAdvent).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bottomText4).getVisibility());
        assertEquals(0, alarms().size());
    }

    @Test
    public void anAdventOfAnotherYearIsDroppedWithItsAlarms() {
        // The stored yearFor is last year and the server holds nothing, yet launching must still
        // drop the advent and its alarms.
        storeAdvent("ADVAB12C3D45E", YEAR - 1);
        setDailyAlarms();

        MainScreen screen = launch();

        assertFalse(preferences().getBoolean("adventExists", true));
        assertFalse(preferences().contains("adventCode"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewAdvent).getVisibility());
        assertEquals(0, alarms().size());
    }

    // The 25 alarms as AdventCode.addAlert() sets them.
    private static void setDailyAlarms() {
        AlarmManager manager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (int day = 1; day <= 25; day++) {
            // Each alarm uses its day as the request code, so the 25 PendingIntents stay distinct
            // and are not merged. The trigger times only need to differ.
            PendingIntent alarm = PendingIntent.getBroadcast(context(), day, new Intent(context(), AlarmReceiver.class), 0);
            manager.set(AlarmManager.RTC, day * 1000L, alarm);
        }
        assertEquals(25, alarms().size());
    }
}
