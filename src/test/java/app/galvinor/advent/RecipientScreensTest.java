/*
 * Robolectric tests of the recipient's screens TodayAdvent, PreviousAdvents and
 * ViewPreviousAdvent, and of deleting an advent. openToday and openPrevious seed a stored advent
 * and move from MainScreen screen by screen, with each step checked by Screens.next. Expected
 * results follow ADVENT_DAY, so December 1-25 and the other days exercise different branches.
 */
package app.galvinor.advent;

import static app.galvinor.advent.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Today's advent, the previous days, one past day and deleting the advent. */
@RunWith(RobolectricTestRunner.class)
public class RecipientScreensTest {

    /**
     * The previous-day buttons in day order, so day N is found at index N-1.
     */
    private static final int[] DAY_BUTTONS = {R.id.pre1, R.id.pre2, R.id.pre3, R.id.pre4, R.id.pre5,
            R.id.pre6, R.id.pre7, R.id.pre8, R.id.pre9, R.id.pre10, R.id.pre11, R.id.pre12, R.id.pre13,
            R.id.pre14, R.id.pre15, R.id.pre16, R.id.pre17, R.id.pre18, R.id.pre19, R.id.pre20,
            R.id.pre21, R.id.pre22, R.id.pre23, R.id.pre24, R.id.pre25};

    @Before
    public void setUp() throws Exception {
        resetDatabase();
    }

    /**
     * Seeds a stored advent before launching, then follows MainScreen's view button to
     * TodayAdvent.
     */
    private static TodayAdvent openToday() {
        storeAdvent("ADVAB12C3D45E", YEAR);
        MainScreen main = launch();
        click(main, R.id.viewAdvent);
        return next(main, TodayAdvent.class);
    }

    private static PreviousAdvents openPrevious() {
        TodayAdvent today = openToday();
        click(today, R.id.viewAllAdvents);
        return next(today, PreviousAdvents.class);
    }

    @Test
    public void todayShowsTodaysTextOrNothingOutsideTheAdvent() {
        TodayAdvent today = openToday();

        // On December 7 TodayAdvent shows "Day 7" and "From Santa"; outside December 1-25 it shows
        // the placeholder text.
        if (ADVENT_DAY > 0) {
            assertEquals("Day " + ADVENT_DAY, text(today, R.id.middleText5));
            assertEquals("From Santa", text(today, R.id.bottomText5));
        } else {
            assertEquals("No Advent To View! You Can View Previous Ones Below:", text(today, R.id.middleText5));
        }
        click(today, R.id.closeTodayAdvent);
        next(today, MainScreen.class);
    }

    @Test
    public void daysAfterTodayAreGreyedAndNotClickable() {
        PreviousAdvents previous = openPrevious();

        for (int day = 1; day <= 25; day++) {
            Button button = previous.findViewById(DAY_BUTTONS[day - 1]);
            // A day is live when there is no advent day today or when it is not after today. On
            // December 10, days 1-10 can be clicked and days 11-25 are greyed with rgb(154, 154,
            // 154); outside the advent all 25 are live.
            boolean live = ADVENT_DAY == 0 || day <= ADVENT_DAY;
            assertEquals("day " + day, live, button.isClickable());
            assertEquals("day " + day, live, button.getCurrentTextColor() != Color.rgb(154, 154, 154));
        }
        click(previous, R.id.closePreviousDates);
        next(previous, TodayAdvent.class);
    }

    @Test
    public void aLiveDayShowsItsTextAndHeader() {
        // Today's day, or day 22 outside December 1-25, when every day is live.
        int day = ADVENT_DAY == 0 ? 22 : ADVENT_DAY;
        PreviousAdvents previous = openPrevious();
        click(previous, DAY_BUTTONS[day - 1]);
        ViewPreviousAdvent view = next(previous, ViewPreviousAdvent.class);

        // The header uses the ordinal, for example "Your Advent For 22nd December Is:".
        assertEquals("Your Advent For " + ordinal(day) + " December Is:", text(view, R.id.topText6));
        assertEquals("Day " + day, text(view, R.id.middleText6));
        assertEquals("From Santa", text(view, R.id.bottomText6));
        click(view, R.id.closePreviousAdventView);
        next(view, PreviousAdvents.class);
    }

    @Test
    public void deletingWipesTheAdventAndItsAlarmsOnlyWhenConfirmed() throws Exception {
        // Goes through the real AdventCode so that the 25 alarms are the ones the app itself sets.
        createAdvent("ADVAB12C3D45E", YEAR, "secret", "false");
        enterCode("ADVAB12C3D45E", "secret");
        assertEquals(25, alarms().size());
        PreviousAdvents previous = Robolectric.buildActivity(PreviousAdvents.class).setup().get();

        click(previous, R.id.deleteAdvent);
        assertEquals("Are You Sure You Want To Delete This Advent?", message(dialog()));
        // Declining keeps the advent and all of its alarms.
        press(dialog(), Dialog.BUTTON_NEGATIVE);
        assertTrue(preferences().getBoolean("adventExists", false));
        assertEquals(25, alarms().size());

        click(previous, R.id.deleteAdvent);
        // Confirming clears adventExists (a missing key would fail with the true default) and
        // adventFrom, cancels every alarm and returns to MainScreen.
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertFalse(preferences().getBoolean("adventExists", true));
        assertFalse(preferences().contains("adventFrom"));
        assertEquals(0, alarms().size());
        next(previous, MainScreen.class);
    }
}
