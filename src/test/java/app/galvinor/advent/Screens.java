/*
 * Helpers shared by the screen tests: today's date, access to the app's preferences, database and
 * alarms, seeding data the way the app writes it, and driving activities and dialogs under
 * Robolectric. Helpers that start work (launch, click, press, next, valueAt) end with idle, which
 * runs the main looper's queued tasks so that callbacks and started screens are visible to the
 * next assertion. Tests call resetDatabase first so that each one talks to a new database
 * instance.
 */
package app.galvinor.advent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Shared steps of the screen tests: the app's state, its screens and its dialogs. */
final class Screens {

    /**
     * Read once when the class loads, so every test in one run sees the same date.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Calendar.MONTH counts from 0, so adding 1 gives 1-12 and December is 12.
     */
    static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;
    static final int DAY = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /** The day MainScreen gives Global.adventDateView today: December 1-25, else 0. */
    static final int ADVENT_DAY = MONTH == 12 && DAY <= 25 ? DAY : 0;

    /**
     * A private constructor, since only static helpers are used.
     */
    private Screens() {
    }

    /** A new empty database per test, so listeners of earlier tests' screens stay behind. */
    static void resetDatabase() throws Exception {
        // Uses reflection to set FirebaseDatabase's private static "instance" field to null, so
        // the next getInstance call builds a new one.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void idle() {
        // Runs every task queued on the main looper, including database callbacks and posted
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences preferences() {
        return context().getSharedPreferences("group.Advent", Context.MODE_PRIVATE);
    }

    static DatabaseReference advents() {
        return FirebaseDatabase.getInstance().getReference().child("advents");
    }

    /** The value stored at a path of the database, read as the app reads it. */
    static Object valueAt(DatabaseReference reference) {
        // A one-element array lets the anonymous listener hand back its result. The result stays
        // null if onDataChange did not run during idle or if the read was cancelled.
        final Object[] value = new Object[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes code that checks getActiveNetworkInfo see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Lists the alarms still scheduled; cancelled alarms no longer appear.
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** An advent as a creator's device writes it, with "Day N" as the text of day N. */
    static void createAdvent(String code, int yearFor, String password, String deleted) {
        // Registers the code in adventArray with the code itself as value, then writes the
        // advent's fields under advents/<code>, all as strings, yearFor included.
        FirebaseDatabase.getInstance().getReference().child("adventArray").child(code).setValue(code);
        DatabaseReference advent = advents().child(code);
        advent.child("from").setValue("Santa");
        advent.child("deleted").setValue(deleted);
        advent.child("code").setValue(code);
        advent.child("yearFor").setValue(String.valueOf(yearFor));
        advent.child("password").setValue(password);
        for (int day = 1; day <= 25; day++) {
            advent.child("text" + day).setValue("Day " + day);
        }
    }

    /** An advent stored on the recipient's device, as AdventCode stores it. */
    static void storeAdvent(String code, int yearFor) {
        // Uses the same keys AdventCode stores; commit makes them readable before the screen under
        // test starts.
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("adventExists", true);
        editor.putString("adventCode", code);
        editor.putString("adventFrom", "Santa");
        editor.putString("yearFor", String.valueOf(yearFor));
        for (int day = 1; day <= 25; day++) {
            editor.putString("text" + day, "Day " + day);
        }
        editor.commit();
    }

    static MainScreen launch() {
        // setup runs create, start and resume, and idle then delivers any database callbacks the
        // screen registered.
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        idle();
        return screen;
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The screen that `from` started last, which must be of the class `expected`, now started. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so a later call returns the screen started
        // after it. The new activity is built from that intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        // The dialog shown most recently, even if an earlier one is still open.
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the id of an AlertDialog's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types into the dialog's text field, then presses one of its buttons. */
    static void answer(Dialog dialog, String typed, int button) {
        // Passing null presses the button without typing anything.
        if (typed != null) {
            findEditText(dialog.getWindow().getDecorView()).setText(typed);
        }
        press(dialog, button);
    }

    static void press(Dialog dialog, int button) {
        // The app uses both the support and the platform AlertDialog, and each class has its own
        // getButton.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        idle();
    }

    /**
     * Searches depth first and returns the first EditText found, or null when the view tree holds
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** MainScreen's view button with no stored advent: the code entry screen. */
    static AdventCode openAdventCode() {
        MainScreen main = launch();
        click(main, R.id.viewAdvent);
        return next(main, AdventCode.class);
    }

    static void submitCode(AdventCode screen, String code) {
        ((EditText) screen.findViewById(R.id.keyField)).setText(code);
        click(screen, R.id.verifyCode);
    }

    /**
     * Enters a code and its password, then waits for AdventCode to finish its setup and returns
     * the screen it opens.
     */
    static Intent enterCode(String code, String password) throws InterruptedException {
        AdventCode screen = openAdventCode();
        submitCode(screen, code);
        answer(dialog(), password, Dialog.BUTTON_POSITIVE);
        // Idle alone may not reach the started screen, so the loop sleeps 100 ms and idles again,
        // at most 100 times (about ten seconds). peek leaves the intent in place for get below.
        for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull("AdventCode opened no screen", opened);
        return opened;
    }

    static String ordinal(int day) {
        // 11, 12 and 13 fall through to "th", so 11 gives "11th" while 22 gives "22nd".
        if (day == 1 || day == 21 || day == 31) {
            return day + "st";
        } else if (day == 2 || day == 22) {
            return day + "nd";
        } else if (day == 3 || day == 23) {
            return day + "rd";
        }
        return day + "th";
    }
}
