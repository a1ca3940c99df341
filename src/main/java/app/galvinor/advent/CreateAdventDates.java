/*
 * Lets the creator write a text for each of December 1-25 and a password, all through one dialog
 * built by editValue. onCreate loads the created code from preferences into Global.createdCode,
 * shows it, and sends every day button plus the password and close buttons to onClick. onClick
 * turns the clicked id into a preference key and a Firebase key, and the dialog's Save writes the
 * typed value to both stores. Global.createdCode has to be loaded by onCreate before any save,
 * because it names the Firebase node that is written.
 */
package app.galvinor.advent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Where the creator writes the created advent: one text per December day and the password that
 * AdventCode asks the recipient for. Each value is kept in preferences ("textNc", "password") and
 * in Firebase under advents/createdCode ("textN", "password").
 */
public class CreateAdventDates extends AppCompatActivity implements View.OnClickListener {

    // The day buttons in day order, so DAY_BUTTONS[0] is December 1st.
    private static final int[] DAY_BUTTONS = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5,
            R.id.day6, R.id.day7, R.id.day8, R.id.day9, R.id.day10, R.id.day11, R.id.day12, R.id.day13,
            R.id.day14, R.id.day15, R.id.day16, R.id.day17, R.id.day18, R.id.day19, R.id.day20,
            R.id.day21, R.id.day22, R.id.day23, R.id.day24, R.id.day25};

    /**
     * Opened in onCreate on the "group.Advent" file, which the other screens also use; it fills
     * each dialog and receives each save.
     */
    SharedPreferences preferences;

    /**
     * Points at the "advents" node; each save writes to
     * advents/<Global.createdCode>/<firebaseKey>.
     */
    DatabaseReference adventsRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_advent_dates);

        preferences = getSharedPreferences("group.Advent", MODE_PRIVATE);
        adventsRecords = FirebaseDatabase.getInstance().getReference().child("advents");

        // Shows the code the creator gives to the recipient.
        Global.createdCode = preferences.getString("createdCode", "");
        // Outside the dialogs, the code shown here is the only value the creator needs to pass on
        // to the recipient.
        TextView codeText = findViewById(R.id.codeText);
        codeText.setText("Your Advent Code Is: " + Global.createdCode);

        // All 25 day buttons share this activity as their listener, so onClick has to tell them
        // apart by view id.
        for (int id : DAY_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.editPassword).setOnClickListener(this);
        findViewById(R.id.closeDates).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editPassword:
                editValue("password", "password", "Password", "Enter The Password The Recipient Will Need:");
                break;
            case R.id.closeDates:
                Intent intent = new Intent(CreateAdventDates.this, CreateAdventScreen.class);
                // CLEAR_TASK with NEW_TASK drops the current back stack, so CreateAdventScreen
                // starts afresh and Back cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            default:
                // Searches DAY_BUTTONS for the clicked id, and the index gives the day. For
                // example, R.id.day22 sits at index 21, so it opens "Day 22" with keys "text22c"
                // and "text22". An id that is not in the array opens nothing.
                for (int i = 0; i < DAY_BUTTONS.length; i++) {
                    if (DAY_BUTTONS[i] == v.getId()) {
                        int day = i + 1;
                        editValue("text" + day + "c", "text" + day, "Day " + day,
                                "Enter The Advent For " + day + " December:");
                    }
                }
        }
    }

    // Opens a dialog holding the stored value; saving stores it in preferences and in Firebase.
    private void editValue(final String preferenceKey, final String firebaseKey, String title, String message) {
        // The theme is applied through a ContextThemeWrapper, so it affects only this dialog's
        // frame and buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger));

        LinearLayout lay = new LinearLayout(this);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setLayoutParams(lparams);
        lay.setGravity(Gravity.CLIP_VERTICAL);
        lay.setPadding(20,20,20,20);

        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        et.setBackgroundColor(Color.rgb(65, 20, 165));
        et.setPadding(20,20,20,20);
        et.setTextColor(Color.rgb(255,255,255));
        // Starts the field with the stored value so the creator edits it rather than retyping it;
        // a day never saved starts empty.
        et.setText(preferences.getString(preferenceKey, ""));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lay.addView(et, params);

        builder.setView(lay);

        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through Save or Cancel, never by Back or by
        // touching outside it.
        builder.setCancelable(false);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = et.getText().toString();
                // Only the password is also kept in Global.password; day texts go only to
                // preferences and Firebase.
                if (preferenceKey.equals("password")) {
                    Global.password = value;
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(preferenceKey, value);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();

                // The Firebase key is the preference key without its trailing "c". Day 5 is stored
                // as "text5c" on the device and as "text5" on the server, where AdventCode reads
                // it.
                adventsRecords.child(Global.createdCode).child(firebaseKey).setValue(value);
            }
        });

        // Cancel only closes the dialog, so both stores keep their previous value.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
