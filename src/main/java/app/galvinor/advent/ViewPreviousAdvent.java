/*
 * Shows the stored advent for the day chosen in PreviousAdvents, which passes the day through
 * Global.adventPastDateToView rather than the Intent. onCreate reads the sender and the
 * "text"-plus-day entry from the "group.Advent" preferences. It also builds a header with the
 * day's English ordinal suffix.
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

public class ViewPreviousAdvent extends AppCompatActivity implements View.OnClickListener{
    /**
     * Suffix for the header date; onCreate overwrites it before it is used.
     */
    String ending = "th";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_previous_advent);
        preferences = getSharedPreferences("group.Advent", Context.MODE_PRIVATE);
        adventsRecords = FirebaseDatabase.getInstance().getReference().child("advents");
        adventsArray = FirebaseDatabase.getInstance().getReference().child("adventArray");
        TextView textV = findViewById(R.id.middleText6);
        TextView fromV = findViewById(R.id.bottomText6);
        TextView header = findViewById(R.id.topText6);
        Button exit = findViewById(R.id.closePreviousAdventView);
        exit.setOnClickListener(this);
        Global.adventFrom = preferences.getString("adventFrom","");
        // With no day chosen, only the message is set; the header and sender line keep their
        // layout text.
        if (Global.adventPastDateToView==0) {
            textV.setText("No Advent To View!");
        }
        else {
            String textKey = "text" + Global.adventPastDateToView.toString();
            String text = preferences.getString(textKey, "");
            textV.setText(text);
            fromV.setText("From " + Global.adventFrom);
            // Only 1, 21, 2, 22, 3 and 23 take st, nd or rd; 11, 12 and 13 fall through to th like
            // every other day. For example, 22 gives "Your Advent For 22nd December Is:".
            if (Global.adventPastDateToView==1||Global.adventPastDateToView==21) {
                ending = "st";
            }
            else if (Global.adventPastDateToView==2||Global.adventPastDateToView==22) {
                ending = "nd";
            }
            else if (Global.adventPastDateToView==3||Global.adventPastDateToView==23) {
                ending = "rd";
            }
            else {
                ending = "th";
            }
            header.setText("Your Advent For " + Global.adventPastDateToView.toString() + ending + " December Is:");
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.closePreviousAdventView:
                // Starts a fresh PreviousAdvents on a cleared task, so its onCreate applies the
                // greying again from Global.adventDateView.
                Intent exit = new Intent(this,PreviousAdvents.class);
                exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(exit);
                break;
        }
    }

    SharedPreferences preferences;
    DatabaseReference adventsRecords;
    DatabaseReference adventsArray;
}
