/*
 * Lets the user set the display name shown as an advent's creator, and buy, create and open their
 * own advent calendar, with state kept both in the "group.Advent" shared preferences and in Global
 * static fields. Creating runs as a chain of callbacks: the create button, an optional deletion
 * warning, adventSetup's confirm dialog, purchase, the billing result passed back through
 * onActivityResult, consumeItem, the inventory query, then the consume callback. That callback
 * flags any previous advent as deleted, and getAdventID draws random codes until one is absent
 * from "adventArray". initialiseAdvent then writes the new record to Firebase, saves local copies
 * and opens CreateAdventDates. The preference keys adventCreated, createdCode and userName are
 * re-read before each decision, because the callbacks can change them.
 */
package app.galvinor.advent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.galvinor.advent.util.IabHelper;
import app.galvinor.advent.util.IabResult;
import app.galvinor.advent.util.Inventory;
import app.galvinor.advent.util.Purchase;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.util.Calendar;

/**
 * All four buttons use this activity as their listener, so every tap goes through the single
 * onClick, which switches on the view ID.
 */
public class CreateAdventScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * nameText shows the stored user name; createdText shows whether an advent already exists and
     * is rewritten when a previous advent is deleted.
     */
    TextView nameText, createdText;

    Button closeCreate, createAdvent, viewCreated;
    Button editName;

    SharedPreferences preferences;

    private static final String NOTIFICATION_CHANNEL_ID = "chan_01";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Log tag used for the billing setup result.
     */
    private static final String TAG = "ADAM";

    /**
     * adventsRecords holds one record per advent code under "advents"; adventsArray maps each code
     * to itself under "adventArray" and is the set checked for duplicates.
     */
    DatabaseReference adventsRecords,
                        adventsArray;

    /**
     * Built in initialiseAdvent and kept as a field so the asynchronous referrer callback can read
     * the details and end the connection.
     */
    InstallReferrerClient mReferrerClient;

    /**
     * Created in onCreate and disposed then set to null in onDestroy; every billing call in this
     * class goes through it.
     */
    IabHelper mHelper;

    /**
     * The same SKU launches the purchase, is matched in the purchase result and is looked up in
     * the inventory to consume.
     */
    final static String ITEM_SKU = "createadvent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_advent_screen);

        // Gets preferences and allows editing.
        preferences = getSharedPreferences("group.Advent", MODE_PRIVATE);

        // Gets access to the Firebase Database reference for the created advents.
        adventsRecords = FirebaseDatabase.getInstance().getReference().child("advents");

        // Gets access to the Firebase Database reference for the array of adventIDs.
        adventsArray = FirebaseDatabase.getInstance().getReference().child("adventArray");

        nameText = findViewById(R.id.nameText);
        createdText = findViewById(R.id.createdText);

        editName = findViewById(R.id.editName);
        editName.setOnClickListener(this);

        viewCreated = findViewById(R.id.viewCreated);
        viewCreated.setOnClickListener(this);

        closeCreate = findViewById(R.id.closeCreate);
        closeCreate.setOnClickListener(this);
        createAdvent = findViewById(R.id.createAdvent);
        createAdvent.setOnClickListener(this);

        // Setup runs asynchronously and its listener only logs the outcome; nothing else in this
        // class waits on it.
        String base64PublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        mHelper = new IabHelper(this, base64PublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                }
                else {
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        }); // end of mHelper.startSetup

        // Reset on every creation of this screen so getAdventID will draw a code; getAdventID sets
        // it true once a code is accepted.
        Global.generated = false;

        // If the user name has not been set, set it as the empty string.
        if (preferences.getString("userName", "").isEmpty()) {
            // With no stored name, an empty string is written back so the key exists; either
            // branch leaves Global.userName equal to the stored value or "".
            Global.userName = "";

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userName", Global.userName);
            editor.apply();

            nameText.setText(Global.userName);
        } else {
            Global.userName = preferences.getString("userName", "");
            nameText.setText(Global.userName);
        }

        // Both branches write back the value just read, so the effect is to mirror the stored flag
        // into Global.adventCreated and make sure the key is present.
        if (!preferences.getBoolean("adventCreated", false)) {
            Global.adventCreated = false;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("adventCreated", Global.adventCreated);
            editor.apply();
        } else {
            Global.adventCreated = true;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("adventCreated", Global.adventCreated);
            editor.apply();
        }

        // When an advent exists and the device is online, the locally stored name is pushed to the
        // record's "from" field so Firebase matches it; offline this step is skipped silently and
        // the status text is still shown.
        if (Global.adventCreated) {

            // Checks if network is available.
            if (isNetworkAvailable()) {
                // Gets the current user's created advent code.
                Global.createdCode = preferences.getString("createdCode", "");

                // Sets the current 'from' field of the user's created advent.
                adventsRecords.child(Global.createdCode).child("from").setValue(Global.userName);

            }

            // Sets the text.
            createdText.setText("You've Already Created An Advent! View & Change It Below Or, Create New One!");
            // The view button is shown only when an advent exists, since otherwise there is no
            // record to open.
            viewCreated.setVisibility(View.VISIBLE);
        } else {
            createdText.setText("You Haven't Created An Advent Yet! Create One Now?");
            viewCreated.setVisibility(View.GONE);
        }
    } // end of onCreate

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) try {
            mHelper.dispose();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        mHelper = null;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.editName:
                // The flag is re-read from preferences rather than trusted from Global, because
                // the consume callback and initialiseAdvent change it.
                Global.adventCreated = preferences.getBoolean("adventCreated", false);

                // Once an advent exists the name is also written to its Firebase record, so
                // renaming needs a connection; without an advent the change is local and works
                // offline.
                if (Global.adventCreated) {
                    // Checks if network is available.
                    if (isNetworkAvailable()) {

                            // Opens change name dialog.
                            changeName();
                    } else {
                        // Constructs alert dialog saying the name cannot be changed without internet.
                        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger))
                                .setTitle("Error!")
                                .setMessage("To Change Your Name With A Created Advent Requires An Internet Connection. Please Try Again.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    // The empty handler only closes the dialog.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                } else {
                    // Opens change name dialog.
                    changeName();
                }
                break;
            case R.id.createAdvent:
                // Re-read for the same reason as in the rename case, since this value decides
                // whether a warning about losing the old advent is needed.
                Global.adventCreated = preferences.getBoolean("adventCreated", false);

                if (Global.adventCreated) {
                    // If the device is offline when Proceed is pressed, the dialog closes and
                    // nothing else happens, because adventSetup is only called when
                    // isNetworkAvailable returns true.
                    new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger))
                            .setTitle("Warning!")
                            .setMessage("Creating Another Advent Will Result In Your Previous Advent Being Deleted! Proceed?")
                            .setCancelable(false)
                            .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checks if network is available.
                                    if (isNetworkAvailable()) {
                                        // The previous advent is deleted once the new one is paid for.
                                        adventSetup();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else {
                    // With no existing advent there is nothing to warn about; adventSetup does its
                    // own network check and shows an error dialog when offline.
                    adventSetup();
                }
                break;
            case R.id.viewCreated:
                // Checks if network is available.
                if (isNetworkAvailable()) {
                    // Set true here; the consume callback sets it false before a new advent is
                    // created.
                    Global.viewingCreated = true;

                    intent = new Intent(CreateAdventScreen.this, CreateAdventDates.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so the new
                    // screen becomes its root and Back does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Constructs alert dialog saying the advent cannot be viewed without internet.
                    new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger))
                            .setTitle("Error!")
                            .setMessage("Viewing A Created Advent Requires An Internet Connection. Please Try Again.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                break;
            case R.id.closeCreate:
                // Uses the same task-clearing flags to return to MainScreen as the new root.
                intent = new Intent(CreateAdventScreen.this, MainScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    } // end onClick

    /**
     * Builds the rename dialog in code: an EditText inside a padded vertical LinearLayout, with
     * the result handled in the positive button.
     */
    private void changeName() {
        Global.userName = preferences.getString("userName", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger));

        LinearLayout lay = new LinearLayout(this);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setLayoutParams(lparams);
        lay.setGravity(Gravity.CLIP_VERTICAL);
        lay.setPadding(20,20,20,20);

        final EditText et = new EditText(this);
        // Text input with words capitalised and suggestions off; setSingleLine and setMaxLines
        // keep the field to one line.
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        et.setSingleLine();
        et.setMaxLines(1);
        et.setBackgroundColor(Color.rgb(65, 20, 165));
        et.setPadding(20,20,20,20);
        et.setTextColor(Color.rgb(255,255,255));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lay.addView(et, params);

        builder.setView(lay);

        builder.setTitle("Edit Name");
        builder.setMessage("Enter Your Name To Be Displayed As The Advent Creator Here:");
        // Not cancelable, so only Change or Cancel closes the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("Change", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only an exactly empty string counts as missing; a name of spaces such as "  " is
                // accepted as typed.
                String stringInput = et.getText().toString();

                // Empty input opens nameChangeError, a second dialog that asks again, and the
                // stored name is left unchanged.
                if (stringInput.equals("")) {
                    nameChangeError();
                } else {
                    // Re-read so the decision follows the persisted state even if another flow has
                    // changed it since the dialog opened.
                    Global.adventCreated = preferences.getBoolean("adventCreated", false);

                    // If an advent has been created.
                    if (Global.adventCreated) {
                        if (isNetworkAvailable()) {
                            // Order: update Global, save to preferences, read the stored
                            // createdCode, write it to the record's "from" field, then refresh the
                            // label.
                            Global.userName = stringInput;

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("userName", Global.userName);
                            editor.apply();

                            // Gets the current user's created advent code.
                            Global.createdCode = preferences.getString("createdCode", "");

                            // Sets the current 'from' field of the user's created advent.
                            adventsRecords.child(Global.createdCode).child("from").setValue(Global.userName);

                            nameText.setText(Global.userName);
                        } else {
                            // Offline with an existing advent, the name is not saved anywhere; the
                            // error dialog opens instead so the user can retry.
                            nameChangeError();
                        }
                    } else {
                        // With no advent there is no Firebase record to update, so only Global,
                        // preferences and the label change.
                        Global.userName = stringInput;

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("userName", Global.userName);
                        editor.apply();

                        nameText.setText(Global.userName);
                    }
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same dialog and save rules as changeName, but with an error message, smaller padding and a
     * highlight colour instead of a filled background.
     */
    private void nameChangeError() {
        Global.userName = preferences.getString("userName", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger));

        LinearLayout lay = new LinearLayout(this);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setLayoutParams(lparams);
        lay.setGravity(Gravity.CLIP_VERTICAL);
        lay.setPadding(5,5,5,5);

        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        et.setSingleLine();
        et.setMaxLines(1);
        et.setHighlightColor(Color.rgb(65, 20, 165));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lay.addView(et, params);

        builder.setView(lay);

        builder.setTitle("Edit Name");
        builder.setMessage("An Error Occured. Enter Your Name To Be Displayed As The Advent Creator Here:");
        builder.setCancelable(false);
        builder.setPositiveButton("Change", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String stringInput = et.getText().toString();

                // Empty input, or being offline with an existing advent, reopens this same dialog,
                // so the user is asked again until a valid save or Cancel.
                if (stringInput.equals("")) {
                    nameChangeError();
                } else {
                    Global.adventCreated = preferences.getBoolean("adventCreated", false);

                    // If an advent has been created.
                    if (Global.adventCreated) {
                        if (isNetworkAvailable()) {
                            Global.userName = stringInput;

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("userName", Global.userName);
                            editor.apply();

                            // Gets the current user's created advent code.
                            Global.createdCode = preferences.getString("createdCode", "");

                            // Sets the current 'from' field of the user's created advent.
                            adventsRecords.child(Global.createdCode).child("from").setValue(Global.userName);

                            nameText.setText(Global.userName);
                        } else {
                            nameChangeError();
                        }
                    } else {
                        Global.userName = stringInput;

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("userName", Global.userName);
                        editor.apply();

                        nameText.setText(Global.userName);
                    }
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Sets up creating an advent.
    private void adventSetup() {
        // If an internet connection is available.
        if (isNetworkAvailable()) {
            // Constructs alert dialog asking to purchase an advent.
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger))
                    .setTitle("Create An Advent")
                    .setMessage("Create A Personalised Advent Calendar. Would You Like To Purchase This?")
                    .setCancelable(false)
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        // Proceed starts the billing purchase; the advent itself is only created
                        // after the purchase is consumed.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            purchase();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            // Constructs alert dialog saying cannot create advent without internet.
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger))
                    .setTitle("Error!")
                    .setMessage("Creating An Advent Requires An Internet Connection. Please Try Again.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Starts the purchase flow with request code 10001; the result comes back to onActivityResult,
     * which hands it to mHelper, and then reaches mPurchaseFinishedListener.
     */
    private void purchase() {
        try {

            // Payload code usually required for security reasons.
            String payload = "YOUR_DEVELOPER_PAYLOAD";

            // If another billing operation is running, IabAsyncInProgressException is thrown and
            // only printed, so no purchase starts.
            mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    } // end of purchase

    /**
     * Proceeds only when the purchase succeeded and its SKU is ITEM_SKU; a failure returns without
     * any message, and the purchase object is not read in that case.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                return;
            } else
            if (purchase.getSku().equals(ITEM_SKU)) {
                consumeItem();
            }

        }
    }; // End of OnIabPurchaseFinishedListener

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to the billing flow; any other
        // result goes to the superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    } // end of onActivityResult

    /**
     * Does not consume the Purchase it was given; it queries the inventory, and that listener
     * consumes the owned ITEM_SKU purchase.
     */
    public void consumeItem() {
        try {
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    } // end of consumeItem

    //This block will be executed after the queryInventoryAsync method is finished executing
    // aka here it is after it attempts to find out if there's an item that it can consume (a token)

    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // A failed query ends the chain, so no advent is created and the purchase stays
            // unconsumed.
            if (!result.isFailure()) {

                // Consumes the purchase before the advent is created.
                try {
                    // Consuming the owned item lets ITEM_SKU be bought again for a later advent;
                    // the result arrives in mConsumeFinishedListener.
                    mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU),
                            mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    }; // end of mReceivedInventoryListener

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Only a successful consume leads to creation: any previous advent is retired
                // first, then a new code is drawn and the record initialised.
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    if (result.isSuccess()) {
                        // Cleared so the next screen treats the advent as newly created rather
                        // than an opened existing one.
                        Global.viewingCreated = false;

                        // The old createdCode is read from preferences before being cleared, so
                        // the deletion flag goes to the previous record.
                        if (Global.adventCreated) {
                            // Gets the current user's created advent code.
                            Global.createdCode = preferences.getString("createdCode", "");

                            // The old record is not removed, only flagged with the string "true"
                            // (new records get the string "false"); its adventArray entry is kept.
                            adventsRecords.child(Global.createdCode).child("deleted").setValue("true");
                            Global.adventCreated = false;
                            Global.createdCode = "";
                            Global.password = "";

                            // Clears the flag, code and password in preferences so that, if the
                            // rest of the chain stops, the app treats the user as having no
                            // advent.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("adventCreated", Global.adventCreated);
                            editor.putString("createdCode", Global.createdCode);
                            editor.putString("password", Global.password);
                            editor.apply();

                            // Resets the status text and hides the view button to match the
                            // cleared state.
                            createdText.setText("You Haven't Created An Advent Yet! Create One Now?");
                            viewCreated.setVisibility(View.GONE);
                        }

                        // Gets the advent ID for the advent that is being created.
                        getAdventID();

                    }
                }
            }; // end of mConsumeFinishedListener

    //Checks if there is internet access.
    private boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports connected; no active network
        // gives null and so false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Initialises the advent by adding details to Firebase Database.
    private void initialiseAdvent() {
        // Set first, then saved to preferences in the single batch near the end of this method.
        Global.adventCreated = true;

        // Gets the user's username for the 'from' section.
        Global.userName = preferences.getString("userName", "");

        // Gets the year and date for computation of next advent.
        final Calendar c = Calendar.getInstance();
        int yearNow = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 and December is 12.
        int monthNow = c.get(Calendar.MONTH) + 1;
        int dayNow = c.get(Calendar.DAY_OF_MONTH);

        // An advent runs up to the 25th of December: in year Y, the 26th of month 12 gives yearFor
        // Y+1, the 25th gives Y, and any day of month 11 gives Y.
        if (monthNow == 12) {
            if (dayNow > 25) {
                Global.yearFor = yearNow + 1;
            } else {
                Global.yearFor = yearNow;
            }
        }else {
            Global.yearFor = yearNow;
        }

        // Gets the referrer details.
        mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        // The connection is made asynchronously, so this callback runs later and writes under
        // whatever Global.createdCode holds at that time; other response codes write nothing.
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {

                    case InstallReferrerClient.InstallReferrerResponse.OK:

                        // Stays null if getInstallReferrer throws RemoteException; then nothing is
                        // written, but the connection is still ended.
                        ReferrerDetails response = null;

                        try {
                            response = mReferrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // On success the record gets the referrer string, the click and
                        // install-begin timestamps in seconds, "search-ads" set to "false" and
                        // "keyword" set to "-".
                        if (response != null) {
                            // Gets the referrer and timestamps.
                            response.getInstallReferrer();
                            response.getReferrerClickTimestampSeconds();
                            response.getInstallBeginTimestampSeconds();

                            // Uploads the referrer details to Firebase Database.
                            adventsRecords.child(Global.createdCode).child("install-referrer").setValue(response.getInstallReferrer());
                            adventsRecords.child(Global.createdCode).child("click-date").setValue(response.getReferrerClickTimestampSeconds());
                            adventsRecords.child(Global.createdCode).child("conversion-date").setValue(response.getInstallBeginTimestampSeconds());
                            adventsRecords.child(Global.createdCode).child("search-ads").setValue("false");
                            adventsRecords.child(Global.createdCode).child("keyword").setValue("-");
                        }

                        // Each handled response code ends the connection after its writes.
                        mReferrerClient.endConnection();

                        break;

                    // Without referrer support the same five fields get fixed values, so records
                    // share one shape.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        adventsRecords.child(Global.createdCode).child("install-referrer").setValue("Not Supported");
                        adventsRecords.child(Global.createdCode).child("click-date").setValue("-");
                        adventsRecords.child(Global.createdCode).child("conversion-date").setValue("-");
                        adventsRecords.child(Global.createdCode).child("search-ads").setValue("false");
                        adventsRecords.child(Global.createdCode).child("keyword").setValue("-");

                        mReferrerClient.endConnection();
                        break;

                    // As for an unsupported device, but the referrer field reads "Unavailable".
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        adventsRecords.child(Global.createdCode).child("install-referrer").setValue("Unavailable");
                        adventsRecords.child(Global.createdCode).child("click-date").setValue("-");
                        adventsRecords.child(Global.createdCode).child("conversion-date").setValue("-");
                        adventsRecords.child(Global.createdCode).child("search-ads").setValue("false");
                        adventsRecords.child(Global.createdCode).child("keyword").setValue("-");

                        mReferrerClient.endConnection();
                        break;
                }
            }

            // Left empty, so a dropped connection writes nothing.
            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });

        // Sets Advent ID as a child of the array of advents.
        adventsArray.child(Global.createdCode).setValue(Global.createdCode);

        // The record is keyed by code and stores the creator name, the "false" deletion flag as a
        // string, its own code and the target year.
        adventsRecords.child(Global.createdCode).child("from").setValue(Global.userName);
        adventsRecords.child(Global.createdCode).child("deleted").setValue("false");
        adventsRecords.child(Global.createdCode).child("code").setValue(Global.createdCode);
        // yearFor is written as its string form, for example "2031" rather than a number.
        adventsRecords.child(Global.createdCode).child("yearFor").setValue(Global.yearFor.toString());

        // Resets the text values of the advent dates that will be edited later.
        adventsRecords.child(Global.createdCode).child("text1").setValue("");
        // One text slot per day from text1 to text25, all reset to empty for the new advent.
        adventsRecords.child(Global.createdCode).child("text2").setValue("");
        adventsRecords.child(Global.createdCode).child("text3").setValue("");
        adventsRecords.child(Global.createdCode).child("text4").setValue("");
        adventsRecords.child(Global.createdCode).child("text5").setValue("");
        adventsRecords.child(Global.createdCode).child("text6").setValue("");
        adventsRecords.child(Global.createdCode).child("text7").setValue("");
        adventsRecords.child(Global.createdCode).child("text8").setValue("");
        adventsRecords.child(Global.createdCode).child("text9").setValue("");
        adventsRecords.child(Global.createdCode).child("text10").setValue("");
        adventsRecords.child(Global.createdCode).child("text11").setValue("");
        adventsRecords.child(Global.createdCode).child("text12").setValue("");
        adventsRecords.child(Global.createdCode).child("text13").setValue("");
        adventsRecords.child(Global.createdCode).child("text14").setValue("");
        adventsRecords.child(Global.createdCode).child("text15").setValue("");
        adventsRecords.child(Global.createdCode).child("text16").setValue("");
        adventsRecords.child(Global.createdCode).child("text17").setValue("");
        adventsRecords.child(Global.createdCode).child("text18").setValue("");
        adventsRecords.child(Global.createdCode).child("text19").setValue("");
        adventsRecords.child(Global.createdCode).child("text20").setValue("");
        adventsRecords.child(Global.createdCode).child("text21").setValue("");
        adventsRecords.child(Global.createdCode).child("text22").setValue("");
        adventsRecords.child(Global.createdCode).child("text23").setValue("");
        adventsRecords.child(Global.createdCode).child("text24").setValue("");
        adventsRecords.child(Global.createdCode).child("text25").setValue("");

        // Sets the password as an empty string.
        adventsRecords.child(Global.createdCode).child("password").setValue("");

        // Local copies text1c to text25c, the password, the new code and the created flag are all
        // saved in one apply.
        SharedPreferences.Editor editor = preferences.edit();

        // Sets the text values of the advent dates that will be edited later.
        editor.putString("text1c", "");
        editor.putString("text2c", "");
        editor.putString("text3c", "");
        editor.putString("text4c", "");
        editor.putString("text5c", "");
        editor.putString("text6c", "");
        editor.putString("text7c", "");
        editor.putString("text8c", "");
        editor.putString("text9c", "");
        editor.putString("text10c", "");
        editor.putString("text11c", "");
        editor.putString("text12c", "");
        editor.putString("text13c", "");
        editor.putString("text14c", "");
        editor.putString("text15c", "");
        editor.putString("text16c", "");
        editor.putString("text17c", "");
        editor.putString("text18c", "");
        editor.putString("text19c", "");
        editor.putString("text20c", "");
        editor.putString("text21c", "");
        editor.putString("text22c", "");
        editor.putString("text23c", "");
        editor.putString("text24c", "");
        editor.putString("text25c", "");

        editor.putString("password", "");

        // Saving the code here is what later name changes and the onCreate sync read back from the
        // "createdCode" key.
        editor.putString("createdCode", Global.createdCode);

        editor.putBoolean("adventCreated", Global.adventCreated);
        editor.apply();

        // Opens the date editor for the new advent and clears the task so Back does not return to
        // the purchase screen.
        Intent intent = new Intent(CreateAdventScreen.this, CreateAdventDates.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // Creates an ID for a given advent.
    private String createAdventID() {
        // The code is "ADV" plus ten random characters in the pattern letter, letter, digit,
        // digit, letter, digit, letter, digit, digit, letter.
        String number[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        String letter[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

        // SecureRandom.nextInt(n) returns a value in 0 to n-1, so each index is always inside its
        // array.
        SecureRandom random = new SecureRandom();

        // Gets random indexes.
        int num1Index = random.nextInt(number.length);
        int num2Index = random.nextInt(number.length);
        int num3Index = random.nextInt(number.length);
        int num4Index = random.nextInt(number.length);
        int num5Index = random.nextInt(number.length);
        int letInd1 = random.nextInt(letter.length);
        int letInd2 = random.nextInt(letter.length);
        int letInd3 = random.nextInt(letter.length);
        int letInd4 = random.nextInt(letter.length);
        int letInd5 = random.nextInt(letter.length);

        // Gets the random numbers and letters.
        String num1 = number[num1Index];
        // Each pick is independent, so repeated characters are allowed; there are 26^5 × 10^5,
        // about 1.19 × 10^12, possible codes.
        String num2 = number[num2Index];
        String num3 = number[num3Index];
        String num4 = number[num4Index];
        String num5 = number[num5Index];
        String let1 = letter[letInd1];
        String let2 = letter[letInd2];
        String let3 = letter[letInd3];
        String let4 = letter[letInd4];
        String let5 = letter[letInd5];

        // For example, Q, R, 4, 7, K, 2, M, 9, 0 and T in draw order give "ADVQR47K2M90T", always
        // 13 characters.
        return "ADV" + let1 + let2 + num1 + num2 + let3 +num3 + let4 + num4 + num5 + let5;
    }

    // Gets a unique Advent ID.
    private void getAdventID() {
        // If adventID has not been generated already.
        if (!Global.generated) {
            // Gets advent id
            final String adventIDToAdd = createAdventID();

            // Adds a DataListener to the array of advent IDs.
            adventsArray.addListenerForSingleValueEvent(new ValueEventListener() {
                // Reads the whole "adventArray" node once to test whether the candidate code is
                // already taken.
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.hasChild(adventIDToAdd)) {
                        // A duplicate triggers a fresh call, which draws a new code and reads the
                        // node again; this repeats until an unused code is found.
                        getAdventID();
                    } else {
                        // Stores the new Advent ID.
                        Global.createdCode = adventIDToAdd;

                        // Once set, later calls do nothing until onCreate resets it, so a screen
                        // instance accepts only one new code.
                        Global.generated = true;

                        // initialiseAdvent runs only after the code is stored in
                        // Global.createdCode, because all its writes are keyed by it.
                        initialiseAdvent();
                    }
                } // End of onDataChange

                // A cancelled read leaves Global.generated false and creates no advent.
                @Override
                public void onCancelled(DatabaseError error) {
                }
            }); // End of addListenerForSingleValueEvent
        }
    }
}
