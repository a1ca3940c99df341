/*
 * Shows the advent text for the day held in Global.adventDateView, read from the "group.Advent"
 * preferences, with buttons to open PreviousAdvents or return to MainScreen. onCreate loads
 * Global.adventFrom from preferences before filling the text views, so the sender line and the day
 * text come from the same stored data.
 */
package app.galvinor.advent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class TodayAdvent extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_advent);
        preferences = getSharedPreferences("group.Advent", Context.MODE_PRIVATE);
        adventsRecords = FirebaseDatabase.getInstance().getReference().child("advents");
        adventsArray = FirebaseDatabase.getInstance().getReference().child("adventArray");
        TextView textV = findViewById(R.id.middleText5);
        TextView fromV = findViewById(R.id.bottomText5);
        Button button = findViewById(R.id.viewAllAdvents);
        button.setOnClickListener(this);
        Button exit = findViewById(R.id.closeTodayAdvent);
        exit.setOnClickListener(this);
        // When adventFrom is missing or empty, both views keep their layout text and
        // Global.adventFrom is left unchanged.
        if (!preferences.getString("adventFrom","").isEmpty()) {
            Global.adventFrom = preferences.getString("adventFrom", "");
            if (Global.adventDateView == 0) {
                textV.setText("No Advent To View! You Can View Previous Ones Below:");
            }
            else {
                // The day text is stored under "text" plus the day number, so day 7 reads "text7".
                // A missing key shows an empty message, but the sender line is still set.
                String textKey = "text" + Global.adventDateView.toString();
                String text = preferences.getString(textKey, "");
                fromV.setText("From " + Global.adventFrom);
                textV.setText(text);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.viewAllAdvents:
                // PreviousAdvents opens on top of this screen without flags; its close button
                // later rebuilds this screen on a cleared task rather than returning to this
                // instance.
                Intent view = new Intent(TodayAdvent.this, PreviousAdvents.class);
                startActivity(view);
                break;
            case R.id.closeTodayAdvent:
                Intent exit = new Intent(this,MainScreen.class);
                exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(exit);
                break;
        }
    }

    SharedPreferences preferences;
    DatabaseReference adventsRecords;
    DatabaseReference adventsArray;
}
