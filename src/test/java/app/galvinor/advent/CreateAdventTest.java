/*
 * Robolectric tests of the creator's side, CreateAdventScreen and CreateAdventDates: setting a
 * name, creating an advent only after payment, replacing an earlier advent, the offline error
 * dialogs, and a written text reaching the recipient. Payment is simulated with
 * IabHelper.setPaidForTest and reset after each test so a paid state cannot carry over.
 * haveCreated seeds preferences as though a code already existed. adventArray reads the server's
 * list of all created codes.
 */
package app.galvinor.advent;

import static app.galvinor.advent.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.galvinor.advent.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The creator's name, creating an advent and writing it. */
@RunWith(RobolectricTestRunner.class)
public class CreateAdventTest {

    /**
     * The purchase prompt that every creation path reaches before anything is written.
     */
    private static final String CREATE_PROMPT = "Create A Personalised Advent Calendar. Would You Like To Purchase This?";

    @Before
    public void setUp() throws Exception {
        resetDatabase();
    }

    @After
    public void tearDown() {
        // Without this reset, a test that sets paid would make later tests in the same run create
        // advents.
        IabHelper.setPaidForTest(false);
    }

    /**
     * Reaches the screen through MainScreen's create button, the way a user would.
     */
    private static CreateAdventScreen openCreate() {
        MainScreen main = launch();
        click(main, R.id.createAdventMain);
        return next(main, CreateAdventScreen.class);
    }

    /**
     * commit writes synchronously, so the flag and code are stored before the screen opens and
     * reads them.
     */
    private static void haveCreated(String code) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("adventCreated", true);
        editor.putString("createdCode", code);
        editor.commit();
    }

    /**
     * Returns null while no code has been created, which is what the unpaid test relies on.
     */
    private static Map<?, ?> adventArray() {
        return (Map<?, ?>) valueAt(FirebaseDatabase.getInstance().getReference().child("adventArray"));
    }

    @Test
    public void theNameIsStoredShownAndGivenToTheCreatedAdvent() {
        haveCreated("ADVOLD");
        CreateAdventScreen screen = openCreate();

        click(screen, R.id.editName);
        // An empty name is refused with a retry dialog. The second answer, "Alice", is shown,
        // stored and written as "from" of ADVOLD.
        answer(dialog(), "", Dialog.BUTTON_POSITIVE);
        assertEquals("An Error Occured. Enter Your Name To Be Displayed As The Advent Creator Here:", message(dialog()));
        answer(dialog(), "Alice", Dialog.BUTTON_POSITIVE);

        assertEquals("Alice", text(screen, R.id.nameText));
        assertEquals("Alice", preferences().getString("userName", ""));
        assertEquals("Alice", valueAt(advents().child("ADVOLD").child("from")));
    }

    @Test
    public void anUnpaidPurchaseCreatesNothing() {
        CreateAdventScreen screen = openCreate();

        // The prompt is confirmed without payment, so no code is added to adventArray and no
        // screen is started.
        click(screen, R.id.createAdvent);
        assertEquals(CREATE_PROMPT, message(dialog()));
        press(dialog(), Dialog.BUTTON_POSITIVE);

        assertNull(adventArray());
        // The default is true, so the key must actually be stored as false for this assertion to
        // pass.
        assertFalse(preferences().getBoolean("adventCreated", true));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aPaidPurchaseCreatesANewAdvent() {
        IabHelper.setPaidForTest(true);
        CreateAdventScreen screen = openCreate();

        click(screen, R.id.createAdvent);
        press(dialog(), Dialog.BUTTON_POSITIVE);

        assertEquals(1, adventArray().size());
        String code = (String) adventArray().keySet().iterator().next();
        // The pattern is ADV, two letters, two digits, letter, digit, letter, two digits, letter,
        // as in ADVAB12C3D45E used in the other tests.
        assertTrue(code, code.matches("ADV[A-Z]{2}[0-9]{2}[A-Z][0-9][A-Z][0-9]{2}[A-Z]"));
        Map<?, ?> advent = (Map<?, ?>) valueAt(advents().child(code));
        // After December 25 the advent is for the next year. On December 28 yearFor is YEAR+1; on
        // December 25 it is still YEAR.
        int yearFor = MONTH == 12 && DAY > 25 ? YEAR + 1 : YEAR;
        assertEquals(String.valueOf(yearFor), advent.get("yearFor"));
        assertEquals("false", advent.get("deleted"));
        assertEquals(code, advent.get("code"));
        assertEquals("", advent.get("from"));
        assertEquals("", advent.get("password"));
        assertEquals("Not Supported", advent.get("install-referrer"));
        // Every day starts empty on the server and as "textNc" on the device. The null default
        // makes an absent key fail.
        for (int day = 1; day <= 25; day++) {
            assertEquals("", advent.get("text" + day));
            assertEquals("", preferences().getString("text" + day + "c", null));
        }
        assertEquals(code, preferences().getString("createdCode", ""));
        assertTrue(preferences().getBoolean("adventCreated", false));
        next(screen, CreateAdventDates.class);

        // Back on the screen, another creator's new advent creates none here.
        IabHelper.setPaidForTest(false);
        // With payment off, reopening the screen while another advent appears on the server must
        // leave createdCode unchanged. adventArray then holds exactly the two codes.
        openCreate();
        createAdvent("ADVOTHER", YEAR, "pw", "false");
        idle();
        assertEquals(2, adventArray().size());
        assertEquals(code, preferences().getString("createdCode", ""));
    }

    @Test
    public void creatingAgainMarksTheOldAdventDeletedOnceTheNewOneIsPaid() {
        createAdvent("ADVOLD", YEAR, "pw", "false");
        haveCreated("ADVOLD");
        CreateAdventScreen screen = openCreate();

        click(screen, R.id.createAdvent);
        // With an earlier advent stored, a deletion warning comes before the purchase prompt, so
        // two confirmations are needed.
        assertEquals("Creating Another Advent Will Result In Your Previous Advent Being Deleted! Proceed?", message(dialog()));
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertEquals(CREATE_PROMPT, message(dialog()));
        press(dialog(), Dialog.BUTTON_POSITIVE);

        // Unpaid: the old advent is kept.
        assertEquals("false", valueAt(advents().child("ADVOLD").child("deleted")));
        // Declining payment at the second step must leave the stored code and the created flag as
        // they were.
        assertEquals("ADVOLD", preferences().getString("createdCode", ""));
        assertTrue(preferences().getBoolean("adventCreated", false));

        // Once paid, the same two confirmations mark ADVOLD "true" and store a new code. The
        // "ADVOLD" default makes a missing key fail.
        IabHelper.setPaidForTest(true);
        click(screen, R.id.createAdvent);
        press(dialog(), Dialog.BUTTON_POSITIVE);
        press(dialog(), Dialog.BUTTON_POSITIVE);

        assertEquals("true", valueAt(advents().child("ADVOLD").child("deleted")));
        assertNotEquals("ADVOLD", preferences().getString("createdCode", "ADVOLD"));
        assertTrue(preferences().getBoolean("adventCreated", false));
    }

    @Test
    public void offlineTheCreatorGetsErrorDialogs() {
        haveCreated("ADVOLD");
        CreateAdventScreen screen = openCreate();
        // goOffline takes away the active network, so the screen's connectivity check reports no
        // connection.
        goOffline();

        click(screen, R.id.editName);
        assertEquals("To Change Your Name With A Created Advent Requires An Internet Connection. Please Try Again.", message(dialog()));
        press(dialog(), Dialog.BUTTON_POSITIVE);

        // Clearing adventCreated sends the create button down the first-advent path, which has its
        // own offline message.
        preferences().edit().putBoolean("adventCreated", false).commit();
        click(screen, R.id.createAdvent);
        assertEquals("Creating An Advent Requires An Internet Connection. Please Try Again.", message(dialog()));
    }

    @Test
    public void theWrittenAdventIsWhatTheRecipientReads() throws Exception {
        IabHelper.setPaidForTest(true);
        CreateAdventScreen create = openCreate();
        click(create, R.id.createAdvent);
        press(dialog(), Dialog.BUTTON_POSITIVE);
        String code = preferences().getString("createdCode", "");
        CreateAdventDates dates = next(create, CreateAdventDates.class);
        assertEquals("Your Advent Code Is: " + code, text(dates, R.id.codeText));

        // Uses today's advent day, or day 22 outside December 1-25, so the recipient can open that
        // day afterwards.
        int day = ADVENT_DAY == 0 ? 22 : ADVENT_DAY;
        // Looks up R.id.dayN by its name, for example "day22".
        click(dates, dates.getResources().getIdentifier("day" + day, "id", dates.getPackageName()));
        answer(dialog(), "Merry Christmas", Dialog.BUTTON_POSITIVE);
        click(dates, R.id.editPassword);
        answer(dialog(), "secret", Dialog.BUTTON_POSITIVE);

        assertEquals("Merry Christmas", preferences().getString("text" + day + "c", ""));
        assertEquals("secret", preferences().getString("password", ""));
        DatabaseReference advent = advents().child(code);
        assertEquals("Merry Christmas", valueAt(advent.child("text" + day)));
        assertEquals("secret", valueAt(advent.child("password")));
        click(dates, R.id.closeDates);
        next(dates, CreateAdventScreen.class);

        // An advent created after December 25 is for next year, so AdventCode takes it only then.
        if (MONTH != 12 || DAY <= 25) {
            // On the recipient's side, entering the code and password stores the texts, and
            // PreviousAdvents then shows this day's text in ViewPreviousAdvent.
            enterCode(code, "secret");
            PreviousAdvents previous = Robolectric.buildActivity(PreviousAdvents.class).setup().get();
            click(previous, previous.getResources().getIdentifier("pre" + day, "id", previous.getPackageName()));
            ViewPreviousAdvent view = next(previous, ViewPreviousAdvent.class);
            assertEquals("Merry Christmas", text(view, R.id.middleText6));
        }
    }
}
