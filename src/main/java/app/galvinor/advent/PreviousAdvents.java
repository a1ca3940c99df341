/*
 * Shows 25 day buttons for past advents and lets the user open one of them or delete the stored
 * advent. onCreate attaches every button to this activity as its click listener. It then greys out
 * and disables the days after Global.adventDateView, so only the earlier days can be opened. A tap
 * on a day stores its number in Global.adventPastDateToView and starts ViewPreviousAdvent, which
 * reads that shared value, so the value must be set before that activity starts. Deleting asks for
 * confirmation, wipes the "group.Advent" preferences, cancels the 25 day alarms and returns to
 * MainScreen on a cleared task.
 */
package app.galvinor.advent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class PreviousAdvents extends AppCompatActivity implements View.OnClickListener{

    /**
     * One button per day, 1 to 25, matching the layout ids pre1 to pre25 and the day number that
     * onClick writes for each of them.
     */
    Button previousDateButton1, previousDateButton2, previousDateButton3, previousDateButton4, previousDateButton5, previousDateButton6,
    previousDateButton7,previousDateButton8,previousDateButton9,previousDateButton10,previousDateButton11,previousDateButton12,
            previousDateButton13,previousDateButton14,previousDateButton15,previousDateButton16,previousDateButton17,previousDateButton18,
            previousDateButton19,previousDateButton20,previousDateButton21,previousDateButton22,previousDateButton23,previousDateButton24,
            previousDateButton25;

    /**
     * Order matters here: the layout must be set before findViewById, and the preferences field
     * must be set before any click can reach deleteAdvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_advents);
        // TodayAdvent and ViewPreviousAdvent open the same "group.Advent" file, so the values they
        // read are the ones deleteAdvent clears.
        preferences = getSharedPreferences("group.Advent", Context.MODE_PRIVATE);
        adventsRecords = FirebaseDatabase.getInstance().getReference().child("advents");
        adventsArray = FirebaseDatabase.getInstance().getReference().child("adventArray");
        // Every listener is attached before the greying below, because setOnClickListener marks a
        // view clickable again; in the reverse order the disabled days would become tappable.
        previousDateButton1 = findViewById(R.id.pre1);
        previousDateButton1.setOnClickListener(this);
        previousDateButton2 = findViewById(R.id.pre2);
        previousDateButton2.setOnClickListener(this);
        previousDateButton3 = findViewById(R.id.pre3);
        previousDateButton3.setOnClickListener(this);
        previousDateButton4 = findViewById(R.id.pre4);
        previousDateButton4.setOnClickListener(this);
        previousDateButton5 = findViewById(R.id.pre5);
        previousDateButton5.setOnClickListener(this);
        previousDateButton6 = findViewById(R.id.pre6);
        previousDateButton6.setOnClickListener(this);
        previousDateButton7 = findViewById(R.id.pre7);
        previousDateButton7.setOnClickListener(this);
        previousDateButton8 = findViewById(R.id.pre8);
        previousDateButton8.setOnClickListener(this);
        previousDateButton9 = findViewById(R.id.pre9);
        previousDateButton9.setOnClickListener(this);
        previousDateButton10 = findViewById(R.id.pre10);
        previousDateButton10.setOnClickListener(this);
        previousDateButton11 = findViewById(R.id.pre11);
        previousDateButton11.setOnClickListener(this);
        previousDateButton12 = findViewById(R.id.pre12);
        previousDateButton12.setOnClickListener(this);
        previousDateButton13 = findViewById(R.id.pre13);
        previousDateButton13.setOnClickListener(this);
        previousDateButton14 = findViewById(R.id.pre14);
        previousDateButton14.setOnClickListener(this);
        previousDateButton15 = findViewById(R.id.pre15);
        previousDateButton15.setOnClickListener(this);
        previousDateButton16 = findViewById(R.id.pre16);
        previousDateButton16.setOnClickListener(this);
        previousDateButton17 = findViewById(R.id.pre17);
        previousDateButton17.setOnClickListener(this);
        previousDateButton18 = findViewById(R.id.pre18);
        previousDateButton18.setOnClickListener(this);
        previousDateButton19 = findViewById(R.id.pre19);
        previousDateButton19.setOnClickListener(this);
        previousDateButton20 = findViewById(R.id.pre20);
        previousDateButton20.setOnClickListener(this);
        previousDateButton21 = findViewById(R.id.pre21);
        previousDateButton21.setOnClickListener(this);
        previousDateButton22 = findViewById(R.id.pre22);
        previousDateButton22.setOnClickListener(this);
        previousDateButton23 = findViewById(R.id.pre23);
        previousDateButton23.setOnClickListener(this);
        previousDateButton24 = findViewById(R.id.pre24);
        previousDateButton24.setOnClickListener(this);
        previousDateButton25 = findViewById(R.id.pre25);
        previousDateButton25.setOnClickListener(this);
        // The close and delete buttons share this activity as listener and are told apart by their
        // id in onClick.
        Button exit = findViewById(R.id.closePreviousDates);
        exit.setOnClickListener(this);
        Button deleteButton = findViewById(R.id.deleteAdvent);
        deleteButton.setOnClickListener(this);
        // Disables every day after Global.adventDateView. Each branch greys the later buttons of
        // its own block (1-5, 6-15, 16-20, 21-25) one by one, then calls the hideAll helper that
        // covers every later block. For example, a value of 7 greys 8 to 15 directly and 16 to 25
        // through hideAll10. Values outside 1 to 24 match no branch, so all 25 buttons stay
        // enabled.
        if (Global.adventDateView==1){
            // Day 1 leaves only button 1 open: 2 to 5 are greyed here and 6 to 25 through
            // hideAll20.
            hide2();
            hide3();
            hide4();
            hide5();
            hideAll20();
        }
        else if (Global.adventDateView==2){
            hide3();
            hide4();
            hide5();
            hideAll20();
        }
        else if (Global.adventDateView==3){
            hide4();
            hide5();
            hideAll20();
        }
        else if (Global.adventDateView==4){
            hide5();
            hideAll20();
        }
        else if (Global.adventDateView==5){
            hideAll20();
        }
        else if (Global.adventDateView==6){
            // From 6 to 15 the tail is hideAll10, which covers 16 to 25; a value of 6 greys 7 to
            // 15 here, leaving 1 to 6 usable.
            hide7();
            hide8();
            hide9();
            hide10();
            hide11();
            hide12();
            hide13();
            hide14();
            hide15();
            hideAll10();
        }
        else if (Global.adventDateView==7){
            hide8();
            hide9();
            hide10();
            hide11();
            hide12();
            hide13();
            hide14();
            hide15();
            hideAll10();
        }
        else if (Global.adventDateView==8){
            hide9();
            hide10();
            hide11();
            hide12();
            hide13();
            hide14();
            hide15();
            hideAll10();
        }
        else if (Global.adventDateView==9){
            hide10();
            hide11();
            hide12();
            hide13();
            hide14();
            hide15();
            hideAll10();
        }
        else if (Global.adventDateView==10){
            hide11();
            hide12();
            hide13();
            hide14();
            hide15();
            hideAll10();
        }
        else if (Global.adventDateView==11){
            hide12();
            hide13();
            hide14();
            hide15();
            hideAll10();
        }
        else if (Global.adventDateView==12){
            hide13();
            hide14();
            hide15();
            hideAll10();
        }
        else if (Global.adventDateView==13){
            hide14();
            hide15();
            hideAll10();
        }
        else if (Global.adventDateView==14){
            hide15();
            hideAll10();
        }
        else if (Global.adventDateView==15){
            hideAll10();
        }
        else if (Global.adventDateView==16){
            // Values 16 to 20 finish with hideAll5 for 21 to 25.
            hide17();
            hide18();
            hide19();
            hide20();
            hideAll5();
        }
        else if (Global.adventDateView==17){
            hide18();
            hide19();
            hide20();
            hideAll5();
        }
        else if (Global.adventDateView==18){
            hide19();
            hide20();
            hideAll5();
        }
        else if (Global.adventDateView==19){
            hide20();
            hideAll5();
        }
        else if (Global.adventDateView==20){
            hideAll5();
        }
        else if (Global.adventDateView==21){
            // The last block needs no helper; 21 to 24 grey only the remaining days directly.
            hide22();
            hide23();
            hide24();
            hide25();
        }
        else if (Global.adventDateView==22){
            hide23();
            hide24();
            hide25();
        }
        else if (Global.adventDateView==23){
            hide24();
            hide25();
        }
        else if (Global.adventDateView==24){
            hide25();
        }
    }

    @Override
    public void onClick(View v) {
        // Each day case writes its own number to Global.adventPastDateToView before calling
        // showPreviousDate, because ViewPreviousAdvent gets the day only from that shared field
        // and not from the Intent. An id that matches no case does nothing.
        switch(v.getId()) {
            case R.id.pre1:
                // The value stays in the global after this activity closes, until another day is
                // tapped.
                Global.adventPastDateToView = 1;
                showPreviousDate();
                break;
            case R.id.pre2:
                Global.adventPastDateToView = 2;
                showPreviousDate();
                break;
            case R.id.pre3:
                Global.adventPastDateToView = 3;
                showPreviousDate();
                break;
            case R.id.pre4:
                Global.adventPastDateToView = 4;
                showPreviousDate();
                break;
            case R.id.pre5:
                Global.adventPastDateToView = 5;
                showPreviousDate();
                break;
            case R.id.pre6:
                Global.adventPastDateToView = 6;
                showPreviousDate();break;
            case R.id.pre7:
                Global.adventPastDateToView = 7;
                showPreviousDate();
                break;
            case R.id.pre8:
                Global.adventPastDateToView = 8;
                showPreviousDate();
                break;
            case R.id.pre9:
                Global.adventPastDateToView = 9;
                showPreviousDate();
                break;
            case R.id.pre10:
                Global.adventPastDateToView = 10;
                showPreviousDate();
                break;
            case R.id.pre11:
                Global.adventPastDateToView = 11;
                showPreviousDate();
                break;
            case R.id.pre12:
                Global.adventPastDateToView = 12;
                showPreviousDate();
                break;
            case R.id.pre13:
                Global.adventPastDateToView = 13;
                showPreviousDate();
                break;
            case R.id.pre14:
                Global.adventPastDateToView = 14;
                showPreviousDate();
                break;
            case R.id.pre15:
                Global.adventPastDateToView = 15;
                showPreviousDate();
                break;
            case R.id.pre16:
                Global.adventPastDateToView = 16;
                showPreviousDate();
                break;
            case R.id.pre17:
                Global.adventPastDateToView = 17;
                showPreviousDate();
                break;
            case R.id.pre18:
                Global.adventPastDateToView = 18;
                showPreviousDate();
                break;
            case R.id.pre19:
                Global.adventPastDateToView = 19;
                showPreviousDate();
                break;
            case R.id.pre20:
                Global.adventPastDateToView = 20;
                showPreviousDate();
                break;
            case R.id.pre21:
                Global.adventPastDateToView = 21;
                showPreviousDate();
                break;
            case R.id.pre22:
                Global.adventPastDateToView = 22;
                showPreviousDate();
                break;
            case R.id.pre23:
                Global.adventPastDateToView = 23;
                showPreviousDate();
                break;
            case R.id.pre24:
                Global.adventPastDateToView = 24;
                showPreviousDate();
                break;
            case R.id.pre25:
                Global.adventPastDateToView = 25;
                showPreviousDate();
                break;
            case R.id.closePreviousDates:
                // NEW_TASK with CLEAR_TASK drops the current task, including this screen and the
                // TodayAdvent that opened it, so Back from the new TodayAdvent does not return
                // here.
                Intent exit = new Intent(this,TodayAdvent.class);
                exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(exit);
                break;
            case R.id.deleteAdvent:
                deleteAdvent();
                break;
        }
    }

    /**
     * Opened in onCreate on the "group.Advent" file; deleteAdvent wipes it through this field.
     */
    SharedPreferences preferences;
    /**
     * References to the "advents" and "adventArray" children of the database root, set in
     * onCreate.
     */
    DatabaseReference adventsRecords;
    DatabaseReference adventsArray;

    /**
     * Starts the viewer with no extras; the day it shows comes from Global.adventPastDateToView,
     * which onClick sets just before this call.
     */
    private void showPreviousDate() {
        Log.i("DEV","pressed");
        Intent view = new Intent(PreviousAdvents.this, ViewPreviousAdvent.class);
        startActivity(view);
    }

    /**
     * Greys and disables one day button. setClickable(false) stops taps and the grey (154,154,154)
     * text marks the day, while the button stays visible. Every other hide method does the same
     * for its own button.
     */
    private void hide1() {
        previousDateButton1.setClickable(false);
        previousDateButton1.setTextColor(Color.rgb(154,154,154));
    }

    private void hide2() {
        previousDateButton2.setClickable(false);
        previousDateButton2.setTextColor(Color.rgb(154,154,154));
    }

    private void hide3() {
        previousDateButton3.setClickable(false);
        previousDateButton3.setTextColor(Color.rgb(154,154,154));
    }

    private void hide4() {
        previousDateButton4.setClickable(false);
        previousDateButton4.setTextColor(Color.rgb(154,154,154));
    }

    private void hide5() {
        previousDateButton5.setClickable(false);
        previousDateButton5.setTextColor(Color.rgb(154,154,154));
    }

    private void hide6() {
        previousDateButton6.setClickable(false);
        previousDateButton6.setTextColor(Color.rgb(154,154,154));
    }

    private void hide7() {
        previousDateButton7.setClickable(false);
        previousDateButton7.setTextColor(Color.rgb(154,154,154));
    }

    private void hide8() {
        previousDateButton8.setClickable(false);
        previousDateButton8.setTextColor(Color.rgb(154,154,154));
    }

    private void hide9() {
        previousDateButton9.setClickable(false);
        previousDateButton9.setTextColor(Color.rgb(154,154,154));
    }

    private void hide10() {
        previousDateButton10.setClickable(false);
        previousDateButton10.setTextColor(Color.rgb(154,154,154));
    }

    private void hide11() {
        previousDateButton11.setClickable(false);
        previousDateButton11.setTextColor(Color.rgb(154,154,154));
    }

    private void hide12() {
        previousDateButton12.setClickable(false);
        previousDateButton12.setTextColor(Color.rgb(154,154,154));
    }

    private void hide13() {
        previousDateButton13.setClickable(false);
        previousDateButton13.setTextColor(Color.rgb(154,154,154));
    }

    private void hide14() {
        previousDateButton14.setClickable(false);
        previousDateButton14.setTextColor(Color.rgb(154,154,154));
    }

    private void hide15() {
        previousDateButton15.setClickable(false);
        previousDateButton15.setTextColor(Color.rgb(154,154,154));
    }

    private void hide16() {
        previousDateButton16.setClickable(false);
        previousDateButton16.setTextColor(Color.rgb(154,154,154));
    }

    private void hide17() {
        previousDateButton17.setClickable(false);
        previousDateButton17.setTextColor(Color.rgb(154,154,154));
    }

    private void hide18() {
        previousDateButton18.setClickable(false);
        previousDateButton18.setTextColor(Color.rgb(154,154,154));
    }

    private void hide19() {
        previousDateButton19.setClickable(false);
        previousDateButton19.setTextColor(Color.rgb(154,154,154));
    }

    private void hide20() {
        previousDateButton20.setClickable(false);
        previousDateButton20.setTextColor(Color.rgb(154,154,154));
    }

    private void hide21() {
        previousDateButton21.setClickable(false);
        previousDateButton21.setTextColor(Color.rgb(154,154,154));
    }

    private void hide22() {
        previousDateButton22.setClickable(false);
        previousDateButton22.setTextColor(Color.rgb(154,154,154));
    }

    private void hide23() {
        previousDateButton23.setClickable(false);
        previousDateButton23.setTextColor(Color.rgb(154,154,154));
    }

    private void hide24() {
        previousDateButton24.setClickable(false);
        previousDateButton24.setTextColor(Color.rgb(154,154,154));
    }

    private void hide25() {
        previousDateButton25.setClickable(false);
        previousDateButton25.setTextColor(Color.rgb(154,154,154));
    }

    /**
     * Disables 16 to 25: five buttons directly, then 21 to 25 through hideAll5. The number in each
     * hideAll name counts the buttons it covers, not the last index.
     */
    private void hideAll10() {
        hide16();
        hide17();
        hide18();
        hide19();
        hide20();
        hideAll5();
    }

    /**
     * Disables 6 to 25: hideAll10 takes 16 to 25 and the ten calls below take 6 to 15. Each call
     * touches a different button, so their order makes no difference.
     */
    private void hideAll20() {
        hideAll10();
        hide6();
        hide7();
        hide8();
        hide9();
        hide10();
        hide11();
        hide12();
        hide13();
        hide14();
        hide15();
    }

    /**
     * Disables the last five days, 21 to 25; hideAll10 and hideAll20 both end up here.
     */
    private void hideAll5() {
        hide21();
        hide22();
        hide23();
        hide24();
        hide25();
    }

    /**
     * setCancelable(false) means Back or a tap outside does not close the dialog, so the user must
     * press Yes or No.
     */
    private void deleteAdvent() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger))                .setTitle("Delete Advent?")
                .setMessage("Are You Sure You Want To Delete This Advent?")
                .setCancelable(false)
                .setPositiveButton("Yes, Delete", new DialogInterface.OnClickListener() {
                    // Order on confirm: the preferences are wiped first, then the alarms, then the
                    // screen closes, so MainScreen starts with adventExists already false.
                    public void onClick(DialogInterface dialog, int id) {
                        //Clear stored advent and cancel its alarms
                        Global.adventExists=false;
                        // clear() removes every key in "group.Advent", including adventFrom and
                        // the "text"-plus-day entries the viewers read, and the first apply()
                        // commits that wipe. The second apply() then writes adventExists back as
                        // false, so the key is present with a value rather than absent.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.apply();
                        editor.putBoolean("adventExists",Global.adventExists);
                        editor.apply();
                        Intent alarmIntent = new Intent(PreviousAdvents.this, AlarmReceiver.class);
                        // Cancelling matches only an alarm set with an equal PendingIntent: same
                        // AlarmReceiver target and request code, 1 to 25 as AdventCode.addAlert()
                        // sets them. Extras are not compared.
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // The upper bound 26 is exclusive, so the loop reaches day 25's request
                        // code as well as day 1's.
                        for (int alarmDay = 1; alarmDay < 26; alarmDay++) {
                            alarmManager.cancel(PendingIntent.getBroadcast(PreviousAdvents.this, alarmDay, alarmIntent, 0));
                        }
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so the next screen already sees the wiped values.
                        exitPrevious();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // "No" only closes the dialog. Stored data and the alarms are left untouched.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .show();
    }

    /**
     * Opens MainScreen on a fresh task, so after a delete Back cannot reach this screen or a day
     * viewer.
     */
    private void exitPrevious() {
        Intent returnToMain = new Intent(PreviousAdvents.this,MainScreen.class);
        returnToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(returnToMain);
    }

}
