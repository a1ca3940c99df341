/*
 * Runs the app's start screen. On creation it formats today's date as text such as "3rd December"
 * and decides from the "group.Advent" preferences whether the view button or the not-ready text is
 * shown. A stored advent is kept only while its saved year matches the current one; otherwise the
 * preferences are reset to a single false flag and the default layout is drawn. When an advent is
 * kept and a network is up, getLatest() checks the advent's "deleted" node in the Firebase
 * "advents" tree. If the advent is gone, getLatest() tears it down; otherwise it copies the "from"
 * and "text1" to "text25" values into Global fields and the preferences. Date text and a December
 * day index go into Global too, and the three buttons are dispatched through onClick.
 */
package app.galvinor.advent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;

/**
 * Acts as its own click listener, so the three buttons wired in onCreate all land in onClick and
 * are told apart there by view id.
 */
public class MainScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * todayDate shows the formatted date. adventNotReadyText and viewAdventButton are toggled as a
     * pair: every branch of onCreate and displayDefault makes exactly one of them visible and the
     * other GONE.
     */
    TextView todayDate, adventNotReadyText;
    Button viewAdventButton;
    /**
     * Scratch fields shared by onCreate and displayDefault, both of which overwrite them.
     * monthString takes the month name. dayString first holds only the ordinal suffix and is then
     * replaced by the full day, such as "22nd".
     */
    String monthString = "";
    String dayString = "";
    /**
     * Opened in onCreate on the app-private "group.Advent" file. Keys used in this class are
     * adventExists, yearFor, adventCode, adventFrom and text1 to text25.
     */
    SharedPreferences preferences;
    /**
     * Children "advents" and "adventArray" of the database root; getLatest builds every path below
     * advents/<adventCode>.
     */
    DatabaseReference adventsRecords, adventsArray;
    /**
     * One field per Firebase listener, so each anonymous callback can pass its own registration to
     * removeEventListener. Each one stops after the first value it handles.
     */
    ValueEventListener fromListener, text1Listener, text2Listener, text3Listener, text4Listener, text5Listener,
            text6Listener, text7Listener, text8Listener, text9Listener, text10Listener, text11Listener,
            text12Listener, text13Listener, text14Listener, text15Listener, text16Listener, text17Listener,
            text18Listener, text19Listener, text20Listener, text21Listener, text22Listener, text23Listener,
            text24Listener, text25Listener, deletedListener;

    /**
     * Builds the screen and settles its state in one pass: wire the views, format today's date,
     * then branch on the stored advent flag and its year. setContentView has to come before the
     * findViewById calls, which return null without an inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        // Every later read and write in this class goes through this one preferences instance.
        preferences = getSharedPreferences("group.Advent", Context.MODE_PRIVATE);
        adventsRecords = FirebaseDatabase.getInstance().getReference().child("advents");
        adventsArray = FirebaseDatabase.getInstance().getReference().child("adventArray");
        todayDate = findViewById(R.id.middleText4);
        viewAdventButton = findViewById(R.id.viewAdvent);
        // The view, create and about buttons all report to this activity's onClick.
        viewAdventButton.setOnClickListener(this);
        Button createAdvent = findViewById(R.id.createAdventMain);
        createAdvent.setOnClickListener(this);
        adventNotReadyText = findViewById(R.id.bottomText4);
        ImageButton aboutAppButton = findViewById(R.id.aboutAppLink);
        aboutAppButton.setOnClickListener(this);

        // Calendar.MONTH counts from 0, so the increment below turns it into 1 to 12; a December
        // date gives 11, then 12.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        ++month;

        // Set before the year test further down, which compares the stored yearFor against this
        // value.
        Global.currentYear = year;

        // Maps 1 to 12 to an English month name. The empty default leaves monthString as it was,
        // but a value from Calendar plus one always lands in 1 to 12.
        switch (month) {
            case 1:
                monthString = "January";
                break;
            case 2:
                monthString = "February";
                break;
            case 3:
                monthString = "March";
                break;
            case 4:
                monthString = "April";
                break;
            case 5:
                monthString = "May";
                break;
            case 6:
                monthString = "June";
                break;
            case 7:
                monthString = "July";
                break;
            case 8:
                monthString = "August";
                break;
            case 9:
                monthString = "September";
                break;
            case 10:
                monthString = "October";
                break;
            case 11:
                monthString = "November";
                break;
            case 12:
                monthString = "December";
                break;
            default:
        }
        // Picks the ordinal suffix: 1, 21 and 31 take "st", 2 and 22 "nd", 3 and 23 "rd", and
        // every other day "th". So 11, 12 and 13 come out as "11th", "12th" and "13th".
        if (day == 1) {
            dayString = "st";
        } else if (day == 21) {
            dayString = "st";
        } else if (day == 31) {
            dayString = "st";
        } else if (day == 2) {
            dayString = "nd";
        } else if (day == 22) {
            dayString = "nd";
        } else if (day == 3) {
            dayString = "rd";
        } else if (day == 23) {
            dayString = "rd";
        } else {
            dayString = "th";
        }
        // Example: day 22 in December gives "22nd", and the line below stores "22nd December" in
        // Global and shows it.
        dayString = String.valueOf(day) + dayString;
        Global.dateToday = dayString + " " + monthString;
        todayDate.setText(Global.dateToday);

        // Three outcomes. A missing key or a false flag shows the view button. A true flag with a
        // matching year keeps the advent. A true flag with another year resets the stored state.
        if (preferences.contains("adventExists")) {
            Global.adventExists = preferences.getBoolean("adventExists", false);
            if (Global.adventExists) {
                // yearFor is compared as text with currentYear.toString(), so it has to be stored
                // as the plain decimal year.
                String yearString = preferences.getString("yearFor", "");
                // An advent is kept only for the year it was stored under. Example: yearFor "2023"
                // against a current year of 2024 fails this test, and the stored data and alarms
                // are dropped.
                if (yearString.equals(Global.currentYear.toString())) {
                    // The flag is read again. The outer test already found it true, so the branch
                    // taken here depends only on the month.
                    if (preferences.contains("adventExists")) {
                        Global.adventExists = preferences.getBoolean("adventExists", false);
                        if (Global.adventExists) {
                            // Not-ready text and a zero day index are set first; the month test
                            // below can override both.
                            adventNotReadyText.setVisibility(View.VISIBLE);
                            viewAdventButton.setVisibility(View.GONE);
                            Global.adventDateView = 0;
                            // In December the stored advent can be opened; in any other month the
                            // button is hidden behind the not-ready text, even though the advent
                            // is stored.
                            if (month == 12) {
                                adventNotReadyText.setVisibility(View.GONE);
                                viewAdventButton.setVisibility(View.VISIBLE);
                            } else {
                                adventNotReadyText.setVisibility(View.VISIBLE);
                                viewAdventButton.setVisibility(View.GONE);
                            }
                        } else {
                            adventNotReadyText.setVisibility(View.GONE);
                            viewAdventButton.setVisibility(View.VISIBLE);
                            Global.adventDateView = 0;
                        }
                    } else {
                        adventNotReadyText.setVisibility(View.GONE);
                        viewAdventButton.setVisibility(View.VISIBLE);
                        Global.adventDateView = 0;
                    }
                    // Day index for the advent: December days 1 to 25 map to themselves, so 24
                    // December gives 24. Days 26 to 31 of December and every day of other months
                    // give 0.
                    if (month == 12) {
                        if (day > 25) {
                            Global.adventDateView = 0;
                        } else {
                            Global.adventDateView = day;
                        }
                    } else {
                        Global.adventDateView = 0;
                    }
                    // Refreshed from preferences just before the network test, so getLatest only
                    // starts when the stored flag is still true.
                    Global.adventExists = preferences.getBoolean("adventExists", false);
                    // Without a connection no remote read is attempted, and the screen relies on
                    // whatever values were stored in preferences before.
                    if (isNetworkAvailable() && Global.adventExists) {
                        getLatest();
                    }
                } else {
                    // Both branches reset the stored state. Only this one also cancels the pending
                    // alarms before showing the default screen.
                    if (preferences.getBoolean("adventExists", false)) {
                        Global.adventExists = false;
                        // clear() plus apply() drops every key, then the flag is put back as
                        // false. The same Editor queues both edits in order, leaving the file with
                        // only adventExists=false.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.apply();
                        editor.putBoolean("adventExists", Global.adventExists);
                        editor.apply();

                        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
                        // Request codes 1 to 25 with an Intent for AlarmReceiver and no extras, as
                        // AdventCode.addAlert() sets them. cancel() only removes an alarm whose
                        // PendingIntent matches, so each day's alarm is cancelled by its own code.
                        AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                        for (int alarmDay = 1; alarmDay < 26; alarmDay++) {
                            // Flags 0 let getBroadcast return the matching PendingIntent or build
                            // an equal one. cancel() then removes any alarm that was registered
                            // with an equal PendingIntent.
                            manager.cancel(PendingIntent.getBroadcast(this, alarmDay, alarmIntent, 0));
                        }

                        // Redraws the date and switches to the no-advent layout now that the
                        // stored advent has been dropped.
                        displayDefault();
                    } else {
                        Global.adventExists = false;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.apply();
                        editor.putBoolean("adventExists", Global.adventExists);
                        editor.apply();
                        // Same end state as the branch above, but no alarms are cancelled here.
                        displayDefault();
                    }
                }
            } else {
                // Flag stored as false: no advent, so the view button stays available, and
                // viewAdvent sends it to AdventCode.
                adventNotReadyText.setVisibility(View.GONE);
                viewAdventButton.setVisibility(View.VISIBLE);
                Global.adventDateView = 0;
            }
        } else {
            // Key never written, as on a first launch: same layout and day index as a false flag.
            adventNotReadyText.setVisibility(View.GONE);
            viewAdventButton.setVisibility(View.VISIBLE);
            Global.adventDateView = 0;
        }
    }

    /**
     * Resets the layout to the no-advent state and redraws the date. It repeats onCreate's date
     * steps instead of sharing them, so any change to the date format has to be made in both
     * places. Called from onCreate on a year mismatch and from the deleted callback in getLatest,
     * which can fire well after onCreate has returned.
     */
    private void displayDefault() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Same 0-based month correction as in onCreate.
        ++month;

        Global.currentYear = year;

        // Always shows the view button, whatever the month. The kept-advent path in onCreate, by
        // contrast, hides the button outside December.
        adventNotReadyText.setVisibility(View.GONE);
        viewAdventButton.setVisibility(View.VISIBLE);
        Global.adventDateView = 0;
        // Example: 10 December gives adventDateView 10, while 31 December or any day in June gives
        // 0.
        if (month == 12) {
            if (day > 25) {
                Global.adventDateView = 0;
            } else {
                Global.adventDateView = day;
            }
        } else {
            Global.adventDateView = 0;
        }

        // Same month-name mapping as in onCreate.
        switch (month) {
            case 1:
                monthString = "January";
                break;
            case 2:
                monthString = "February";
                break;
            case 3:
                monthString = "March";
                break;
            case 4:
                monthString = "April";
                break;
            case 5:
                monthString = "May";
                break;
            case 6:
                monthString = "June";
                break;
            case 7:
                monthString = "July";
                break;
            case 8:
                monthString = "August";
                break;
            case 9:
                monthString = "September";
                break;
            case 10:
                monthString = "October";
                break;
            case 11:
                monthString = "November";
                break;
            case 12:
                monthString = "December";
                break;
            default:
        }
        // Same suffix rules as in onCreate; 23 gives "23rd" and 13 gives "13th".
        if (day == 1) {
            dayString = "st";
        } else if (day == 21) {
            dayString = "st";
        } else if (day == 31) {
            dayString = "st";
        } else if (day == 2) {
            dayString = "nd";
        } else if (day == 22) {
            dayString = "nd";
        } else if (day == 3) {
            dayString = "rd";
        } else if (day == 23) {
            dayString = "rd";
        } else {
            dayString = "th";
        }
        dayString = String.valueOf(day) + dayString;
        Global.dateToday = dayString + " " + monthString;
        todayDate.setText(Global.dateToday);
    }

    /**
     * Syncs the stored advent with the database in two stages. It first listens on
     * advents/<adventCode>/deleted. Only when that value exists does it either tear the advent
     * down (value "true") or start 26 single-read listeners for "from" and "text1" to "text25".
     * Nothing waits for all of them, so the Global fields fill one at a time as each callback
     * arrives. If the deleted node is absent, no branch runs and that listener stays attached.
     */
    private void getLatest() {
        // The stored code keys every path below, so it is loaded into Global before any child()
        // call is built from it.
        Global.adventCode = preferences.getString("adventCode", "");
        // addValueEventListener reports the current value and then each change. The listener it
        // returns is kept so the callback can detach itself at the end.
        deletedListener = adventsRecords.child(Global.adventCode).child("deleted").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The value is compared as text, so both a boolean true and the string "true"
                    // take this branch. Any other value, such as false, counts as not deleted.
                    if (dataSnapshot.getValue().toString().equals("true")) {
                        Global.adventExists = false;
                        // Same reset as the year-mismatch path in onCreate: all keys cleared, then
                        // adventExists written back as false.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.apply();
                        editor.putBoolean("adventExists", Global.adventExists);
                        editor.apply();

                        // The same AlarmReceiver PendingIntents used in onCreate, so cancel()
                        // targets the same 25 alarms.
                        Intent alarmIntent = new Intent(MainScreen.this, AlarmReceiver.class);
                        // One alarm per advent day: request codes 1 to 25 are cancelled in turn.
                        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        for (int alarmDay = 1; alarmDay < 26; alarmDay++) {
                            manager.cancel(PendingIntent.getBroadcast(MainScreen.this, alarmDay, alarmIntent, 0));
                        }

                        // Callback events arrive on the main thread, so the views can be switched
                        // to the no-advent layout directly from here.
                        displayDefault();
                    } else {
                        // Not deleted: fetch the sender name and the 25 day texts. Each value is
                        // stored in Global and under the preference key of the same name.
                        fromListener = adventsRecords.child(Global.adventCode).child("from").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // Once exists() is true, getValue() has data; a number or
                                    // boolean stored remotely is kept as its text form.
                                    Global.adventFrom = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("adventFrom", Global.adventFrom);
                                    editor.apply();

                                    // Detaching after the first value makes this a one-time read.
                                    // If the node is missing, the listener stays attached and
                                    // stores the value once it appears.
                                    adventsRecords.child(Global.adventCode).child("from").removeEventListener(fromListener);
                                }
                            }

                            // Empty handler: a failed or denied read leaves the Global field and
                            // the stored preference as they were.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text1Listener = adventsRecords.child(Global.adventCode).child("text1").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // Day 1 text. Each of text1 to text25 pairs a Global field
                                    // with a preference key of the same name, so the text for day
                                    // N is saved under "textN".
                                    Global.text1 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text1", Global.text1);
                                    editor.apply();

                                    // Same store-then-detach pattern as "from"; the twenty-four
                                    // listeners below repeat it for days 2 to 25.
                                    adventsRecords.child(Global.adventCode).child("text1").removeEventListener(text1Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text2Listener = adventsRecords.child(Global.adventCode).child("text2").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text2 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text2", Global.text2);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text2").removeEventListener(text2Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text3Listener = adventsRecords.child(Global.adventCode).child("text3").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text3 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text3", Global.text3);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text3").removeEventListener(text3Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text4Listener = adventsRecords.child(Global.adventCode).child("text4").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text4 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text4", Global.text4);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text4").removeEventListener(text4Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text5Listener = adventsRecords.child(Global.adventCode).child("text5").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text5 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text5", Global.text5);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text5").removeEventListener(text5Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text6Listener = adventsRecords.child(Global.adventCode).child("text6").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text6 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text6", Global.text6);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text6").removeEventListener(text6Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text7Listener = adventsRecords.child(Global.adventCode).child("text7").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text7 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text7", Global.text7);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text7").removeEventListener(text7Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text8Listener = adventsRecords.child(Global.adventCode).child("text8").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text8 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text8", Global.text8);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text8").removeEventListener(text8Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text9Listener = adventsRecords.child(Global.adventCode).child("text9").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text9 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text9", Global.text9);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text9").removeEventListener(text9Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Day 10; only the Global field and the key name change from one day to
                        // the next.
                        text10Listener = adventsRecords.child(Global.adventCode).child("text10").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text10 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text10", Global.text10);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text10").removeEventListener(text10Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text11Listener = adventsRecords.child(Global.adventCode).child("text11").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text11 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text11", Global.text11);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text11").removeEventListener(text11Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text12Listener = adventsRecords.child(Global.adventCode).child("text12").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text12 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text12", Global.text12);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text12").removeEventListener(text12Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text13Listener = adventsRecords.child(Global.adventCode).child("text13").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text13 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text13", Global.text13);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text13").removeEventListener(text13Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text14Listener = adventsRecords.child(Global.adventCode).child("text14").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text14 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text14", Global.text14);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text14").removeEventListener(text14Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text15Listener = adventsRecords.child(Global.adventCode).child("text15").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text15 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text15", Global.text15);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text15").removeEventListener(text15Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text16Listener = adventsRecords.child(Global.adventCode).child("text16").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text16 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text16", Global.text16);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text16").removeEventListener(text16Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text17Listener = adventsRecords.child(Global.adventCode).child("text17").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text17 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text17", Global.text17);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text17").removeEventListener(text17Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text18Listener = adventsRecords.child(Global.adventCode).child("text18").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text18 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text18", Global.text18);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text18").removeEventListener(text18Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text19Listener = adventsRecords.child(Global.adventCode).child("text19").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text19 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text19", Global.text19);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text19").removeEventListener(text19Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text20Listener = adventsRecords.child(Global.adventCode).child("text20").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text20 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text20", Global.text20);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text20").removeEventListener(text20Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text21Listener = adventsRecords.child(Global.adventCode).child("text21").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text21 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text21", Global.text21);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text21").removeEventListener(text21Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text22Listener = adventsRecords.child(Global.adventCode).child("text22").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text22 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text22", Global.text22);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text22").removeEventListener(text22Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text23Listener = adventsRecords.child(Global.adventCode).child("text23").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text23 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text23", Global.text23);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text23").removeEventListener(text23Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        text24Listener = adventsRecords.child(Global.adventCode).child("text24").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text24 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text24", Global.text24);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text24").removeEventListener(text24Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Last of the day listeners, for day 25, which matches the top of the
                        // December range used for adventDateView.
                        text25Listener = adventsRecords.child(Global.adventCode).child("text25").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Global.text25 = dataSnapshot.getValue().toString();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("text25", Global.text25);
                                    editor.apply();

                                    adventsRecords.child(Global.adventCode).child("text25").removeEventListener(text25Listener);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }

                    // Reached after either outcome whenever the deleted node exists. Later changes
                    // to that flag then no longer trigger a teardown or a new batch of listeners.
                    adventsRecords.child(Global.adventCode).child("deleted").removeEventListener(deletedListener);
                }
            }

            // Empty handler: a failed read of the deleted flag leaves the stored advent untouched
            // and starts no fetches.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the flag fresh from preferences, so a reset written by onCreate or getLatest is seen
     * here. A set flag opens TodayAdvent; otherwise AdventCode opens.
     */
    private void viewAdvent() {
        Global.adventExists = preferences.getBoolean("adventExists", false);
        if (Global.adventExists) {
            Intent intent = new Intent(this, TodayAdvent.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AdventCode.class);
            startActivity(intent);
        }
    }

    /**
     * True only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo returns null and the result is false. It tests device
     * connectivity, not whether the database itself can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Dispatches by view id. The three ids match the buttons registered in onCreate; any other id
     * falls through and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewAdvent:
                viewAdvent();
                break;
            case R.id.createAdventMain:
                // Create always opens CreateAdventScreen, whether or not an advent is stored.
                Intent intent = new Intent(this, CreateAdventScreen.class);
                startActivity(intent);
                break;
            case R.id.aboutAppLink:
                // About opens AboutApp with a plain intent and no extras.
                Intent intent1 = new Intent(this, AboutApp.class);
                startActivity(intent1);
                break;
        }
    }
}
