/*
 * Shows the details of one dictionary result in DetailsFragment; the result map and two setting
 * strings come from the launching intent and are handed to the fragment once, on the first
 * onResume. When the activity is recreated, onCreate rebuilds the shared state kept in
 * MainFragment's static fields: the pro flag, read from the "noads" file, and the dictionary
 * connection. It reopens the connection if it is closed and replaces the billing controller for
 * non-pro users, and either onBackPressed or onDestroy clears that controller once. A word
 * searched from a child activity is passed back to the caller as this activity's result, and the
 * activity then finishes.
 */
package com.drabetia.dictionary.chinese.french;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class ResultDetails extends ActivityClass {
    /**
     * Looked up in onCreate and released in onDestroy; onResume dereferences it, so the layout
     * must contain R.id.details_fragment.
     */
    DetailsFragment detailsFragment;
    HashMap <String,String> result;
    String setting_details,setting_overview;
    /**
     * True from onCreate until the first onResume, so coming back from another activity does not
     * rebuild the views.
     */
    boolean create;
    /**
     * Set when onBackPressed has already cleared the biller, so that onDestroy does not clear it a
     * second time.
     */
    private boolean clear_biller = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout for phones and tablets
        if(isLarge)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        setContentView(R.layout.details_fragment);

        // Display the back button on the Home button.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        clear_biller = false;

        MainFragment.currentActivity = this;
        // A saved state means the activity is being recreated, possibly in a new process where the
        // static fields start empty, so they are rebuilt here.
        if(savedInstanceState!=null){
            MainFragment.dir = this.getFilesDir();
            File fileNoAds = new File(MainFragment.dir, "noads");
            if (fileNoAds.exists()) {
                try {
                    FileInputStream fooStream = openFileInput("noads");
                    // The buffer is sized from available() and then filled by reading until the
                    // end of the stream.
                    byte[] input = new byte[fooStream.available()];
                    while (fooStream.read(input) != -1) {}
                    String get_value = new String(input);
                    // pro is set only when the file holds exactly "T"; any other content, or a
                    // missing file, leaves the flag as it was.
                    if(!get_value.equals("")&&get_value.equals("T")){
                        MainFragment.pro = true;
                    }
                    fooStream.close();
                }catch(FileNotFoundException e){
                }catch(IOException ioex){
                }
            }

            if(MainFragment.dbConnect==null) {
                // If the database hasn't been set up, try to set it up again.
                boolean find_db = Typefaces.setDB(this);
                // If setDB reports failure, dbConnect stays null and the reopen step below is also
                // skipped.
                if(find_db){
                    // If it finds the database, create it.
                    Log.i("ec-dict", "result create db " + MainFragment.DB_PATH);

                    // Create the database instance and open it.
                    MainFragment.dbConnect = new MyDBHelper(getApplicationContext(), MainFragment.DB_PATH);
                    // Uses the same order as the reopen step below: open the connection, then load
                    // the index, then the dictionary.
                    MainFragment.dbConnect.open();

                    // Load the index and dictionary.
                    MainFragment.dbConnect.loadIndex();
                    MainFragment.dbConnect.loadDictionary();
                }
            }
        }

        // A connection object that still exists but is closed is reopened and reloaded in the same
        // order.
        if(MainFragment.dbConnect!=null&&!MainFragment.dbConnect.isOpen()){
            MainFragment.dbConnect.open();
            MainFragment.dbConnect.loadIndex();
            MainFragment.dbConnect.loadDictionary();
        }
        // Any billing controller left by an earlier screen is cleared first, so only the one
        // created below for this activity is in active use.
        if(MainFragment.biller!=null) {
            if(MainFragment.biller.getBiller()!=null) {
                MainFragment.biller.clear();
            }
            Log.i("ec-dict", "destroy biller");
        }
        // Only non-pro users get a fresh controller bound to this activity.
        if(!MainFragment.pro) {
            MainFragment.biller = new BillingController(this);
            MainFragment.biller.init(false);
        }
        // Created once and then kept in the static field across activities.
        if(MainFragment.fb==null) {
            MainFragment.fb = new FacebookConnector(getApplicationContext());
        }
        // Get a reference to the fragment.
        detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);

        // Set details to create, so that when you click back from voiceActivity, it doesn't regenerate.
        create = true;

        // Get the intent.
        Intent callingIntent = getIntent();
        // An unchecked cast of the serialized extra; result, setting_details and setting_overview
        // are read only in onResume.
        result = (HashMap)callingIntent.getSerializableExtra("result");
        setting_details = callingIntent.getStringExtra("setting_details");
        setting_overview = callingIntent.getStringExtra("setting_overview");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SEARCH_WORD and unknown request codes only hand a search word back when one was returned.
        // REQ_TTS_STATUS_CHECK is the text-to-speech voice data check.
        switch (requestCode) {
            // A word searched from the child screen is sent back to this activity's caller instead
            // of being shown here.
            case BravoDict.SEARCH_WORD:
                if (resultCode == RESULT_OK) {
                    String matchesString = data.getStringExtra("searchWord");
                    // Only want to drop back to searchFragment if we have searched further.
                    if(matchesString!=null) returnResult(matchesString);
                }
                break;
            case BravoDict.REQ_TTS_STATUS_CHECK:
                switch (resultCode) {
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA: {
                        Log.i("ec-dict", "CHECK_VOICE_DATA_BAD_DATA");
                        DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
                        // setTTS is called only when the fragment is in the layout; every failure
                        // code turns speech off, and only CHECK_VOICE_DATA_PASS turns it on.
                        if (detailsFragment != null && detailsFragment.isInLayout()) detailsFragment.setTTS(false);
                        break;
                    }
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA: {
                        Log.i("ec-dict", "CHECK_VOICE_DATA_MISSING_DATA");
                        DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
                        if (detailsFragment != null && detailsFragment.isInLayout()) detailsFragment.setTTS(false);
                        break;
                    }
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME: {
                        Log.i("ec-dict", "CHECK_VOICE_DATA_MISSING_VOLUME");
                        DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
                        if (detailsFragment != null && detailsFragment.isInLayout()) detailsFragment.setTTS(false);
                        break;
                    }
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL: {
                        Log.i("ec-dict", "CHECK_VOICE_DATA_FAIL");
                        DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
                        if (detailsFragment != null && detailsFragment.isInLayout()) detailsFragment.setTTS(false);
                        break;
                    }
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS: {
                        Log.i("ec-dict", "TTS OK");
                        DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
                        if (detailsFragment != null && detailsFragment.isInLayout()) detailsFragment.setTTS(true);
                        break;
                    }
                    // Any other TTS result code leaves the speech setting unchanged.
                    default:
                        break;
                }
                break;
            default:
                if (resultCode == RESULT_OK) {
                    String matchesString = data.getStringExtra("searchWord");
                    // Only want to drop back to searchFragment if we have searched further.
                    if(matchesString!=null) returnResult(matchesString);
                }
        }
    }

    /**
     * Finishing here returns control to the caller, with the word under the same "searchWord"
     * extra key that the child screens use.
     */
    private void returnResult(String matchesString){
            Intent returnIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("searchWord", matchesString);
            returnIntent.putExtras(extras);
            setResult(RESULT_OK, returnIntent);
            finish();
    }

    @Override
    public void onBackPressed() {
        // Clearing happens before super.onBackPressed() finishes the activity, and clear_biller
        // then stops onDestroy from repeating it.
        if(MainFragment.biller!=null&&!MainFragment.pro){
            if(MainFragment.biller.getBiller()!=null) {
                MainFragment.biller.clear();
            }
            MainFragment.biller = null;
            clear_biller = true;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reached when the activity is destroyed without Back, for example after the finish() in
        // returnResult; the biller is then cleared and dropped from the static field.
        if(MainFragment.biller!=null&&!clear_biller&&!MainFragment.pro) {
            if(MainFragment.biller.getBiller()!=null) {
                MainFragment.biller.clear();
            }
            MainFragment.biller = null;
            Log.i("ec-dict", "resultdetails destroy biller");
        }
        detailsFragment = null;
        // Both calls only request a garbage collection, and the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume biller payments
        if (MainFragment.biller == null && !MainFragment.pro) {
            // Recreate the biller
            MainFragment.biller = new BillingController(this);
            // Recreated here when an earlier clear set the field to null, as onBackPressed and
            // onDestroy do; this overload of init also receives the activity.
            MainFragment.biller.init(false,this);
            Log.i("ec-dict", "result details recreate biller");
        }

        // Only create a new view when first created, otherwise it is expensive to setup all the views.
        if (create){
            // Depends on onCreate having set detailsFragment and the three intent values.
            detailsFragment.updateView(result, setting_details, setting_overview);
        }
        create = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fixed key and value are added before the superclass saves, so the bundle always holds
        // at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * onStop and onStart only call through to the superclass.
     */
    @Override
    protected void onStop(){
        super.onStop();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
}
