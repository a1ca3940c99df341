/*
 * Lets the user join an advent by code. check() validates the typed code through a chain of
 * database reads, and passwordSetup() then compares the entered password with the stored one. On a
 * match, continueSetup() stores the code in Global and in the group.Advent preferences. It then
 * attaches a listener for each field under the code (from, text1 to text25, yearFor), and each
 * listener copies its value to Global and preferences once it exists. When yearFor arrives,
 * completeSetup() schedules 25 evening alarms for the advent year and opens TodayAdvent or
 * MainScreen depending on today's date. Each rejected code is reported through verifyError(),
 * which also restores the verify button.
 */
package app.galvinor.advent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;

/**
 * Activity for the code-entry layout; it is its own click listener, so both buttons go through the
 * onClick dispatcher below.
 */
public class AdventCode extends AppCompatActivity implements View.OnClickListener{

    /**
     * Private preferences file group.Advent. Keys match the database field names for text1 to
     * text25 and yearFor, while the from field is saved as adventFrom, and adventExists and
     * adventCode record the joined code itself.
     */
    SharedPreferences preferences;
    /**
     * adventsRecords is the advents node, whose children are keyed by code and hold from, text1 to
     * text25, yearFor, deleted and password. adventsArray is the adventArray node, where a child
     * keyed by the code marks that code as known.
     */
    DatabaseReference adventsRecords, adventsArray;
    /**
     * Handles for the continuous listeners attached in continueSetup. Each callback uses its own
     * handle to detach itself after its first existing value.
     */
    ValueEventListener fromListener, text1Listener, text2Listener, text3Listener, text4Listener, text5Listener,
            text6Listener, text7Listener, text8Listener, text9Listener, text10Listener, text11Listener,
            text12Listener, text13Listener, text14Listener, text15Listener, text16Listener, text17Listener,
            text18Listener, text19Listener, text20Listener, text21Listener, text22Listener, text23Listener,
            text24Listener, text25Listener, yearForListener;
    private PendingIntent pendingIntent;
    EditText codeText;
    Button verifyButton;
    TextView verifyText;
    /**
     * Last code read by check(). The adventArray callback reads this field rather than a local
     * copy, so it looks up whatever the field holds when the data arrives.
     */
    String codeToVerify = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advent_code);

        // MODE_PRIVATE restricts the file to this app; every later read and write in this class
        // goes through this one instance.
        preferences = getSharedPreferences("group.Advent", Context.MODE_PRIVATE);

        // Both references are built once here and reused for every read, so every lookup is
        // relative to the advents or adventArray roots.
        adventsRecords = FirebaseDatabase.getInstance().getReference().child("advents");
        adventsArray = FirebaseDatabase.getInstance().getReference().child("adventArray");

        verifyText = findViewById(R.id.bottomText1);
        codeText = findViewById(R.id.keyField);
        verifyButton = findViewById(R.id.verifyCode);
        // Both buttons share onClick, which tells them apart by view id.
        verifyButton.setOnClickListener(AdventCode.this);
        Button cancelButton = findViewById(R.id.cancelVerifyCode);
        cancelButton.setOnClickListener(AdventCode.this);
    }

    /**
     * Runs after a correct password. It marks an advent as joined, saves the code, and then
     * attaches 27 continuous value listeners under advents/<code>. Each listener does nothing
     * while its node is absent. On the first snapshot that exists, it copies the value to Global
     * and preferences and then detaches itself. Only the yearFor listener moves setup forward, by
     * calling completeSetup().
     */
    private void continueSetup(){
        Global.adventExists = true;

        // apply() writes to disk in the background, but the in-memory preferences hold the new
        // values as soon as it returns.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("adventExists", Global.adventExists);
        editor.putString("adventCode", Global.adventCode);
        editor.apply();

        // addValueEventListener returns the listener it was given, so fromListener is the same
        // object the callback later passes to removeEventListener.
        fromListener = adventsRecords.child(Global.adventCode).child("from").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node leaves the listener attached and waiting; it fires again if the
                // node is created later.
                if(dataSnapshot.exists()){
                    // getValue() returns the stored object, so toString() turns a number or
                    // boolean into text as well as passing a string through.
                    Global.adventFrom = dataSnapshot.getValue().toString();

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("adventFrom", Global.adventFrom);
                    editor.apply();

                    // Detaching after the first existing value makes this a one-time read that
                    // still waits for a node that is not there yet. A single-value listener would
                    // instead fire once, even with an absent node, and be gone.
                    adventsRecords.child(Global.adventCode).child("from").removeEventListener(fromListener);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // text1 through text25 repeat the from pattern exactly: the same path under the code, and
        // a Global field and preference key both named after the database child.
        text1Listener = adventsRecords.child(Global.adventCode).child("text1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    Global.text1 = dataSnapshot.getValue().toString();

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("text1", Global.text1);
                    editor.apply();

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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
        // From text10 on, the child names have two digits, but the pattern and key naming are
        // unchanged.
        text10Listener = adventsRecords.child(Global.adventCode).child("text10").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
                if(dataSnapshot.exists()){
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
        text25Listener = adventsRecords.child(Global.adventCode).child("text25").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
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
        // The last listener attached, and the only one whose callback leads on to alarms and
        // navigation.
        yearForListener = adventsRecords.child(Global.adventCode).child("yearFor").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    // The value is parsed from its text, so a stored number and a numeric string
                    // give the same int. Non-numeric text throws NumberFormatException here.
                    Global.yearFor = Integer.parseInt(dataSnapshot.getValue().toString());

                    SharedPreferences.Editor editor = preferences.edit();
                    // Global.yearFor is boxed, so toString gives its decimal digits and the
                    // preference holds the year as a string that readers must parse back.
                    editor.putString("yearFor", Global.yearFor.toString());
                    editor.apply();

                    // Detaching before completeSetup means a later change to yearFor cannot
                    // schedule alarms or navigate a second time.
                    adventsRecords.child(Global.adventCode).child("yearFor").removeEventListener(yearForListener);

                    // Listeners report in the order they were added, so the texts above are stored.
                    completeSetup();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Schedules one alarm per advent day, then replaces this screen with the day view or the main
     * screen, depending on today's month and day.
     */
    private void completeSetup(){
        // i runs from 1 to 25 inclusive, one alarm for each December day up to the 25th.
        for(int i = 1; i < 26; i++){
            addAlert(i);
        }

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based (January is 0), which is why it is incremented below before
        // being compared with 12.
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);

        month += 1;
        // Example: when MONTH gives 11 and DATE gives 3, month becomes 12 and 3 < 26, so
        // adventDateView is set to 3 and TodayAdvent opens. When DATE gives 26, or in any other
        // month, MainScreen opens instead.
        if(month == 12){
            if(date < 26){
                // Set before startActivity so the day number is already in Global when TodayAdvent
                // starts.
                Global.adventDateView = date;
                Intent intent = new Intent(this, TodayAdvent.class);
                // CLEAR_TASK needs NEW_TASK, and together they drop this activity and the rest of
                // the task, so Back does not return to code entry.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, MainScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Schedules a broadcast to AlarmReceiver at 7 PM local time on the given December day of
     * Global.yearFor.
     */
    private void addAlert(int day) {
        // Unboxes Global.yearFor, so it must already be set. That holds here because completeSetup
        // runs from inside the yearFor listener.
        int year = Global.yearFor;

        Calendar c = Calendar.getInstance();
        // Fields are set on a calendar for the current moment; MILLISECOND is not set, so it
        // carries over from now.
        c.set(Calendar.MONTH, Calendar.DECEMBER);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.DAY_OF_MONTH, day);
        // HOUR is the 12-hour field; with AM_PM set to PM below, the time resolves to 19:00. For
        // example, day 5 fires at 19:00 on the 5th of December of yearFor.
        c.set(Calendar.HOUR, 7);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.AM_PM, Calendar.PM);

        PendingIntent pendingIntent;
        // The Intent has no extras and is the same for every day; only the request code passed
        // below differs.
        Intent intent = new Intent(this, AlarmReceiver.class);
        // One request code per day so each alarm keeps its own PendingIntent
        pendingIntent = PendingIntent.getBroadcast(this, day, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake a sleeping device, so delivery can wait for the next wake-up. A time
        // already in the past fires almost at once, as with days before today.
        alarmManager.set(AlarmManager.RTC, c.getTimeInMillis(), pendingIntent);
    }

    /**
     * Puts the verify button back to its idle label and makes it clickable again, undoing the
     * Loading... state check() may have set, then shows a modal error dialog.
     */
    private void verifyError() {
        verifyButton.setText("Verify");
        verifyButton.setClickable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger));
        builder.setTitle("Error!");
        // setCancelable(false) means only OK closes the dialog, not Back or a tap outside it. The
        // OK handler is empty because the button dismisses the dialog on its own.
        builder.setMessage("That Is Not A Valid Advent Code Or You Are Not Connected To The Internet. Please Try Again.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dispatches on the clicked view's id; clicks from any other view fall through without effect.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.verifyCode:
                check();
                break;

            case R.id.cancelVerifyCode:
                // Leaves without saving anything and clears the task the same way completeSetup
                // does.
                Intent intent = new Intent(this, MainScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    /**
     * Validates the typed code step by step: the text format, then the network, then presence
     * under adventArray, then yearFor equal to Global.currentYear, then deleted not being "true".
     * Each failing step calls verifyError(). Passing all of them opens the password dialog.
     */
    private void check(){
        codeToVerify = codeText.getText().toString();

        // Firebase keys cannot contain . # $ [ or ], so codes with those characters are refused
        // before any lookup, as are the empty string and a single space. Other blank strings, such
        // as two spaces, go on to the lookup.
        if(codeToVerify.equals("") || codeToVerify.equals(" ") || codeToVerify.matches(".*[.#$\\[\\]].*")){
            verifyError();
        } else {
            // Checking connectivity first reports an offline user through verifyError without
            // starting a database read.
            if (isNetworkAvailable()) {
                // Reads the whole adventArray node once and tests for the child, so the download
                // grows with the number of stored codes.
                adventsArray.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child(codeToVerify).exists()) {
                            // The button is disabled only once the code is found; any later
                            // failure re-enables it through verifyError.
                            verifyButton.setText("Loading...");
                            verifyButton.setClickable(false);

                            // Set before the nested reads because they, and continueSetup
                            // afterwards, build their paths from Global.adventCode.
                            Global.adventCode = codeToVerify;

                            adventsRecords.child(Global.adventCode).child("yearFor").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot yearSnapshot) {
                                    // A code for another year is rejected. For example, a yearFor
                                    // of Global.currentYear - 1 goes to verifyError and the return
                                    // stops the chain here.
                                    if(Integer.parseInt(yearSnapshot.getValue().toString()) != Global.currentYear){
                                        verifyError();
                                        return;
                                    }

                                    adventsRecords.child(Global.adventCode).child("deleted").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot deletedSnapshot) {
                                            // deleted is compared as text, so a boolean true and
                                            // the string "true" both reject the code; any other
                                            // value, such as false, lets setup continue.
                                            if(deletedSnapshot.getValue().toString().equals("true")){
                                                verifyError();
                                            } else {
                                                passwordSetup();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            verifyError();
                                        }
                                    });

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    verifyError();
                                }
                            });
                        } else {
                            verifyError();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        verifyError();
                    }
                });
            } else {
                verifyError();
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with one text field. Verify reads advents/<code>/password once
     * and compares it with the input as text. A match continues to continueSetup, and a mismatch
     * opens passwordError.
     */
    private void passwordSetup(){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger));

        final LinearLayout layout = new LinearLayout(this);
        // Params for the container itself; the field gets its own full-width params when it is
        // added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        // setPadding takes pixels, not dp, so the visible inset depends on screen density.
        layout.setPadding(20, 20, 20, 20);

        final EditText et = new EditText(this);
        // setSingleLine and setMaxLines below keep the field to one line despite the multi-line
        // IME flag in this input type.
        et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        et.setSingleLine();
        et.setMaxLines(1);
        // Purple fill with white text; passwordError builds an identically styled field.
        et.setBackgroundColor(Color.rgb(65, 20, 165));
        et.setPadding(20, 20, 20, 20);
        et.setTextColor(Color.rgb(255, 255, 255));
        layout.addView(et, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        builder.setView(layout);
        builder.setTitle("Password");
        builder.setMessage("Please Enter The Password Provided:");
        builder.setCancelable(false);
        builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Read when Verify is tapped. et is final so the anonymous listener can capture
                // it, and finalPasswordToCheck is final so the inner read callback can use it.
                final String finalPasswordToCheck = et.getText().toString();
                adventsRecords.child(Global.adventCode).child("password").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot passwordSnapshot) {
                        // The comparison is exact and case-sensitive, so extra spaces or a
                        // different letter case in the input count as a mismatch.
                        if(passwordSnapshot.getValue().toString().equals(finalPasswordToCheck)){
                            continueSetup();
                        } else {
                            passwordError();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
        // Cancel only closes the dialog; no further read is made.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the same dialog as passwordSetup, with an ERROR! message. A wrong entry opens it
     * again, so retries continue until the password matches or the user taps Cancel.
     */
    private void passwordError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger));

        final LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(20, 20, 20, 20);

        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        et.setSingleLine();
        et.setMaxLines(1);
        et.setBackgroundColor(Color.rgb(65, 20, 165));
        et.setPadding(20, 20, 20, 20);
        et.setTextColor(Color.rgb(255, 255, 255));
        layout.addView(et, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        builder.setView(layout);
        builder.setTitle("Password");
        builder.setMessage("ERROR! Please Enter The Password Provided:");
        // Not cancelable, like the first password dialog, so only Verify or Cancel closes it.
        builder.setCancelable(false);
        builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String finalPasswordToCheck = et.getText().toString();
                adventsRecords.child(Global.adventCode).child("password").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot passwordSnapshot) {
                        if(passwordSnapshot.getValue().toString().equals(finalPasswordToCheck)){
                            continueSetup();
                        } else {
                            // Each retry makes a new dialog from inside the read callback after it
                            // returns, so repeated mistakes do not nest on the call stack.
                            passwordError();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true only when a default network exists and reports itself connected;
     * getActiveNetworkInfo returns null when there is no such network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnected();
    }
}
