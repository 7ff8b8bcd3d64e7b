/*
 * Shows an in-game menu with eight sections: action duration, invite, kick, nudge, feedback,
 * discover, campaign and quit. The chosen section is sent to the server through the application's
 * BookHandler when confirm is pressed. onCreate first fetches the current duration and help texts,
 * then reopens the section stored in the application's game_index. Every section handler clears
 * the others with clearOptions, marks its own button and records its number in game_index. It then
 * shows a help text, or fills tblAttributes with a list whose tapped row goes into action_index.
 * confirmButton reads which button is selected and acts on it; a successful action, kick, nudge or
 * quit request closes the screen with a slide animation.
 */
package com.selmenia.firegate;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selmenia.firegate.models.BookHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * progressBar, showAlert, showToastLong, snackbar, x and y are used here without being declared,
 * so they come from the superclass chain starting at Helper.
 */
public class MainGameController extends Helper {

    /**
     * Anchor view for the long toast that onQuestion shows.
     */
    public CoordinatorLayout coordinatorLayout;

    /**
     * The selected flags of these eight buttons are the only record of the open section.
     * clearOptions leaves at most one set, and confirmButton branches on them.
     */
    public ImageView btnAction;
    public ImageView btnInvite;
    public ImageView btnKick;
    public ImageView btnNudge;
    public ImageView btnFeedback;

    ImageView btnDiscover;
    public ImageView btnCampaign;
    public ImageView btnQuit;

    /**
     * Each label turns gold while its section is open and goes back to white in clearOptions.
     */
    public TextView lblAction;
    public TextView lblInvite;
    public TextView lblKick;
    public TextView lblNudge;
    public TextView lblFeedback;

    public TextView lblDiscover;
    public TextView lblCampaign;
    public TextView lblQuit;

    /**
     * Shows the duration list in the Action section, or the campaign characters in Kick and Nudge.
     * It is made invisible whenever txtDescription is shown instead.
     */
    public ListView tblAttributes;

    /**
     * Its enabled flag decides whether confirm can be pressed, and the Kick and Nudge sections
     * turn it off when there are no characters. Its selected flag is set once nothing more needs
     * picking and cleared while a row still has to be chosen.
     */
    public ImageView btnConfirm;

    /**
     * Built anew on every opening of the Action section; its own action_index is updated together
     * with the activity's on each row tap.
     */
    private MainGameAdapter adapter;
    /**
     * Lists current_data.campaign_characters for Kick and Nudge, so a row position is also an
     * index into that list when confirmButton picks a character_id.
     */
    private MainGameAdapterCharacters charactersAdapter;
    public ArrayList<String> actionList;
    /**
     * Position of the chosen row in whichever list is showing: a duration in Action, a character
     * in Kick or Nudge. A value of -1 means nothing is chosen, and confirm then does nothing for
     * those sections.
     */
    public int action_index;

    /**
     * Holds the help text for sections that show no list; the scrolling movement method lets long
     * texts scroll inside the view.
     */
    public TextView txtDescription;

    /**
     * Only onAction makes this visible; every other section hides it.
     */
    public ImageView questionBtn;
    /**
     * The server's current duration in spaceless form, such as "2hours". It stays null until the
     * fetch succeeds.
     */
    public String duration;
    /**
     * Array of objects carrying HELP_TEXT_ID and TEXT, searched by id in the section handlers. It
     * is null until the fetch succeeds or when the response holds no such array.
     */
    public JSONArray help_text;

    /**
     * Binds the views, then asks BookHandler for the current duration while the spinner shows. The
     * section dispatch waits for that answer; on failure the screen alerts and closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_game_controller);

        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        btnAction = findViewById(R.id.btnAction);
        btnInvite = findViewById(R.id.btnInvite);
        btnKick = findViewById(R.id.btnKick);
        btnNudge = findViewById(R.id.btnNudge);
        btnFeedback = findViewById(R.id.btnFeedback);

        btnDiscover = findViewById(R.id.btnDiscover);
        btnCampaign = findViewById(R.id.btnCampaign);
        btnQuit = findViewById(R.id.btnQuit);

        lblAction = findViewById(R.id.lblAction);
        lblInvite = findViewById(R.id.lblInvite);
        lblKick = findViewById(R.id.lblKick);
        lblNudge = findViewById(R.id.lblNudge);
        lblFeedback = findViewById(R.id.lblFeedback);

        lblDiscover = findViewById(R.id.lblDiscover);
        lblCampaign = findViewById(R.id.lblCampaign);
        lblQuit = findViewById(R.id.lblQuit);

        tblAttributes = findViewById(R.id.tblAttributes);
        questionBtn = findViewById(R.id.questionBtn);
        btnConfirm = findViewById(R.id.btnConfirm);

        progressBar = findViewById(R.id.progressBar);
        // Tints the loading spinner with the app's gold color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);

        txtDescription = findViewById(R.id.txtDescription);
        txtDescription.setMovementMethod(new ScrollingMovementMethod());
        // The question button stays hidden until onAction shows it, and the spinner stays visible
        // until one of the two callbacks hides it.
        questionBtn.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        ((MyApp)this.getApplication()).getBookHandler().canGetActionDurationRepeat = true;

        ((MyApp)this.getApplication()).getBookHandler().get_action_duration(MainGameController.this, new BookHandler.successCustomBlock(){
            // All view work is posted with runOnUiThread, so it runs on the main thread whatever
            // thread BookHandler calls back on.
            public void perform(final Object result){

                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        // duration and help_text must be stored before the section dispatch below,
                        // because onAction hands duration to its adapter and matches it in
                        // select_duration, and the other sections read their descriptions from
                        // help_text.
                        duration = ((JSONObject)result).optString("duration");
                        help_text = ((JSONObject)result).optJSONArray("help_text");
                        ((MyApp)getApplication()).getBookHandler().canGetActionDurationRepeat = false;

                        // Reopens the section recorded in game_index. Only 0 to 7 select a
                        // section; any other value leaves none selected, so confirmButton does
                        // nothing until the user taps one.
                        if(((MyApp)getApplication()).game_index == 0){
                            onAction(btnAction);
                        } else if(((MyApp)getApplication()).game_index == 1){
                            onInvite(btnInvite);
                        } else if(((MyApp)getApplication()).game_index == 2){
                            onKick(btnKick);
                        } else if(((MyApp)getApplication()).game_index == 3){
                            onNudge(btnNudge);
                        } else if(((MyApp)getApplication()).game_index == 4){
                            onFeedback(btnFeedback);
                        } else if(((MyApp)getApplication()).game_index == 5){
                            onCampaign(btnCampaign);
                        } else if(((MyApp)getApplication()).game_index == 6){
                            onQuit(btnQuit);
                        } else if(((MyApp)getApplication()).game_index == 7){
                            onDiscover(btnDiscover);
                        }

                        btnConfirm.setEnabled(true);
                    }
                });
            }
        }, new BookHandler.failedCustomBlock(){
            // Without the duration the screen cannot be used. The callback shows the error unless
            // the activity is already finishing, clears the repeat flag and closes with the same
            // slide animation.
            public void perform(final Object result){

                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if(!isFinishing())
                            showAlert(((Exception)result).getMessage());

                        ((MyApp)getApplication()).getBookHandler().canGetActionDurationRepeat = false;
                        finish();
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                });
            }
        }, true);


        // onAction and select_duration index into this list, so it must be filled before the
        // success callback's runnable runs. The labels with spaces removed are the duration values
        // sent to and compared with the server, e.g. "1 hour" becomes "1hour".
        actionList = new ArrayList<String>();

        // Eleven labels at indices 0 to 10; for example, index 10, "1 week", is sent and compared
        // as "1week".
        actionList.add("5 minutes");
        actionList.add("10 minutes");
        actionList.add("15 minutes");
        actionList.add("30 minutes");
        actionList.add("1 hour");
        actionList.add("2 hours");
        actionList.add("4 hours");
        actionList.add("8 hours");
        actionList.add("12 hours");
        actionList.add("1 day");
        actionList.add("1 week");
    }

    /**
     * Closes the screen without sending anything; because onBackPressed is empty, this is the
     * user's way out besides a completed request.
     */
    public void gameButton(View view) {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Unselects all eight buttons and whitens their labels so the calling handler can then select
     * only its own. It leaves btnConfirm, the list, action_index and game_index untouched.
     */
    public void clearOptions() {

        btnCampaign.setSelected(false);
        btnAction.setSelected(false);

        btnKick.setSelected(false);
        btnQuit.setSelected(false);

        btnInvite.setSelected(false);
        btnNudge.setSelected(false);

        btnFeedback.setSelected(false);
        btnDiscover.setSelected(false);

        lblCampaign.setTextColor(Color.WHITE);
        lblAction.setTextColor(Color.WHITE);
        lblInvite.setTextColor(Color.WHITE);

        lblKick.setTextColor(Color.WHITE);
        lblQuit.setTextColor(Color.WHITE);
        lblNudge.setTextColor(Color.WHITE);

        lblFeedback.setTextColor(Color.WHITE);
        lblDiscover.setTextColor(Color.WHITE);
    }

    /**
     * Reached from the onCreate dispatch or onActionBtn. If the section is already open, only the
     * confirm highlight and question button change; otherwise the duration list is built and the
     * current duration is preselected.
     */
    public void onAction(View v) {

        btnConfirm.setSelected(false);
        questionBtn.setVisibility(View.VISIBLE);

        if(!btnAction.isSelected()){

            clearOptions();

            btnAction.setSelected(true);
            lblAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGold));

            btnConfirm.setEnabled(true);

            tblAttributes.setVisibility(View.VISIBLE);
            txtDescription.setVisibility(View.INVISIBLE);

            // Cleared before select_duration, which sets it again only when the current duration
            // matches a label.
            action_index = -1;

            // A fresh adapter gets the labels and the current duration each time the section
            // opens.
            adapter = new MainGameAdapter(this, R.layout.table_cell_main_game, actionList, this.duration);
            tblAttributes.setAdapter(adapter);
            tblAttributes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // For example, tapping row 3 stores 3 in both indexes, and confirm then sends
                    // "30minutes".
                    btnConfirm.setSelected(true);

                    adapter.action_index = position;
                    action_index = position;

                    adapter.notifyDataSetChanged();
                }
            });

            ((MyApp)getApplication()).game_index = 0;
            // Runs after the listener is set and after action_index was reset, so a match
            // overwrites the -1.
            select_duration();
        }
    }

    /**
     * Scans the labels in order and stops at the first whose spaceless form equals duration,
     * checking that row and storing its index. For example, "2hours" matches index 5. With a null
     * or unmatched duration, nothing is checked and action_index keeps its value.
     */
    public void select_duration() {
        for(int i=0;i<actionList.size();i++) {
            if(space_removed_string(actionList.get(i)).equals(duration)) {
                tblAttributes.setItemChecked(i, true);
                action_index = i;
                break;
            }
        }
    }

    /**
     * Removes only plain spaces, so "12 hours" becomes "12hours"; other whitespace is kept.
     */
    public String space_removed_string(String str) {
        return str.replace(" ", "");
    }

    /**
     * Runs only from the OK button of the Quit dialog. On success the application's quitAdventure
     * runs before the screen closes; on failure an alert is shown and the screen stays open.
     */
    public void quitAdventure() {
        btnConfirm.setSelected(true);
        progressBar.setVisibility(View.VISIBLE);

        ((MyApp)this.getApplication()).getBookHandler().quit_game(MainGameController.this, new BookHandler.successCustomBlock(){
            public void perform(final Object result){

                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        ((MyApp)getApplication()).quitAdventure(MainGameController.this);

                        finish();
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                });
            }
        }, new BookHandler.failedCustomBlock(){
            public void perform(final Object result){

                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if(!isFinishing())
                            showAlert(((Exception)result).getMessage());
                    }
                });
            }
        }, true);
    }

    /**
     * Tests the buttons in a fixed order: invite, campaign, quit, action, kick, nudge, feedback,
     * discover. The first selected one decides the action, and with none selected nothing happens.
     * Only action, kick and nudge depend on action_index.
     */
    public void confirmButton(View v) {

        if(btnInvite.isSelected()){

            ((MyApp)this.getApplication()).getBookHandler().shareItem(this);

        } else if (btnCampaign.isSelected()) {
            // The screen is finished before the application switches campaigns with this activity
            // as context.
            finish();
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            ((MyApp) this.getApplication()).changeCampain(this);

        } else if (btnQuit.isSelected()) {
            // The dialog cannot be dismissed by tapping outside it; only OK continues to
            // quitAdventure, and Cancel just closes the dialog.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("If you want to remove this character from this campaign, start a new campaign and import this character into it or join an existing campaign.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            quitAdventure();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else if (btnAction.isSelected()) {
            // action_index is -1 until a row is tapped or select_duration finds the current
            // duration, so confirming with no choice does nothing.
            if(action_index >= 0) {
                // Sends the chosen label without spaces; for example, index 2 sends "15minutes".
                // Success closes the screen, while failure shows the error and keeps the screen
                // open for another try.
                progressBar.setVisibility(View.VISIBLE);
                ((MyApp)this.getApplication()).getBookHandler().set_action_duration(space_removed_string(actionList.get(action_index)), this, new BookHandler.successCustomBlock(){
                    public void perform(final Object result){

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);

                                finish();
                                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                            }
                        });
                    }
                }, new BookHandler.failedCustomBlock(){
                    public void perform(final Object result){

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if(!isFinishing())
                                    showAlert(((Exception)result).getMessage());
                            }
                        });
                    }
                }, true);
            }

        } else if (btnKick.isSelected()) {
            // action_index here is a row of charactersAdapter, so it selects the character_id from
            // current_data.campaign_characters. For example, row 0 kicks the first listed
            // character.
            if(action_index >= 0) {
                progressBar.setVisibility(View.VISIBLE);
                ((MyApp)this.getApplication()).getBookHandler().kick_player(((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.get(action_index).character_id, this, new BookHandler.successCustomBlock(){
                    public void perform(final Object result){

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);

                                finish();
                                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                            }
                        });
                    }
                }, new BookHandler.failedCustomBlock(){
                    public void perform(final Object result){

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if(!isFinishing())
                                    showAlert(((Exception)result).getMessage());
                            }
                        });
                    }
                }, true);
            }
        } else if (btnNudge.isSelected()) {
            // Same flow as Kick, but it calls nudge_player with the chosen character's id.
            if(action_index >= 0) {
                progressBar.setVisibility(View.VISIBLE);
                ((MyApp)this.getApplication()).getBookHandler().nudge_player(((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.get(action_index).character_id , this, new BookHandler.successCustomBlock(){
                    public void perform(final Object result){

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);

                                finish();
                                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                            }
                        });
                    }
                }, new BookHandler.failedCustomBlock(){
                    public void perform(final Object result){

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if(!isFinishing())
                                    showAlert(((Exception)result).getMessage());
                            }
                        });
                    }
                }, true);
            }
        } else if (btnFeedback.isSelected()) {
            // Opens a chooser for a mail intent with the fixed recipient and the subject "<app
            // name> feedback". When no app can take it, a long toast reports this instead of
            // crashing.
            String book_name = getResources().getString(R.string.appn);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@game-studio.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s feedback",book_name));
            try {
                startActivity(Intent.createChooser(intent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_LONG).show();
            }

        } else if (btnDiscover.isSelected()) {
            // Opens the TEXT of the help entry with HELP_TEXT_ID 75 as a URI with ACTION_VIEW. The
            // loop does not stop, so every matching entry starts a view, and no match opens
            // nothing.
            if(help_text != null) {
                for(int i=0;i<help_text.length();i++) {
                    if(help_text.optJSONObject(i).optLong("HELP_TEXT_ID") == 75) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(help_text.optJSONObject(i).optString("TEXT"))));
                    }
                }
            }
        }
    }

    /**
     * Needs no row, so confirm is marked selected at once. The text shown is that of the entry
     * with id 28; when several entries match, the last one's text remains because the loop never
     * breaks.
     */
    public void onInvite(View v) {

        btnConfirm.setSelected(true);
        questionBtn.setVisibility(View.INVISIBLE);

        if(!btnInvite.isSelected()){
            clearOptions();

            btnInvite.setSelected(true);

            tblAttributes.setVisibility(View.INVISIBLE);
            txtDescription.setVisibility(View.VISIBLE);

            lblInvite.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGold));

            ((MyApp)getApplication()).game_index = 1;

            if(help_text != null) {
                for(int i=0;i<help_text.length();i++) {
                    if(help_text.optJSONObject(i).optLong("HELP_TEXT_ID") == 28) {
                        txtDescription.setText(help_text.optJSONObject(i).optString("TEXT"));
                    }
                }
            }

            btnConfirm.setEnabled(true);
        }
    }

    /**
     * Only a creator may kick, where is_game_creator is "1" or null. A creator gets the character
     * list, or text 29 with confirm disabled when the list is empty. A value of "0" shows a fixed
     * string and disables confirm, and any other value leaves text and confirm unchanged.
     */
    public void onKick(View v) {

        questionBtn.setVisibility(View.INVISIBLE);

        if(!btnKick.isSelected()){
            clearOptions();

            btnKick.setSelected(true);

            tblAttributes.setVisibility(View.INVISIBLE);
            txtDescription.setVisibility(View.VISIBLE);

            lblKick.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGold));

            ((MyApp)getApplication()).game_index = 2;

            // Without current_data the section is still marked selected, but the list is not built
            // and confirm keeps its previous state. No row of another section stays picked.
            action_index = -1;
            if(((MyApp)getApplication()).getBookHandler().current_data == null) {
                return;
            }

            // The null test comes first in the condition below, so equals is never called on a
            // null value.
            String is_game_creator = ((MyApp)getApplication()).getBookHandler().current_data.is_game_creator;
            if(((MyApp)getApplication()).getBookHandler().current_data.is_game_creator == null || is_game_creator.equals("1")) {
                if(((MyApp)getApplication()).getBookHandler().current_data.campaign_characters == null || ((MyApp)getApplication()).getBookHandler().current_data.campaign_characters.size() == 0) {
                    btnConfirm.setSelected(true);
                    if(help_text != null) {
                        for(int i=0;i<help_text.length();i++) {
                            if(help_text.optJSONObject(i).optLong("HELP_TEXT_ID") == 29) {
                                txtDescription.setText(help_text.optJSONObject(i).optString("TEXT"));
                            }
                        }
                    }
                    btnConfirm.setEnabled(false);
                    return;
                }
                // The confirm highlight is cleared until a character row is tapped.
                btnConfirm.setSelected(false);
                tblAttributes.setVisibility(View.VISIBLE);
                txtDescription.setVisibility(View.INVISIBLE);

                new MainGameAdapter(this, R.layout.table_cell_main_game, actionList, this.duration);
                tblAttributes.setAdapter(adapter);
                // The table ends up showing the campaign characters in the same cell layout.
                charactersAdapter = new MainGameAdapterCharacters(this, R.layout.table_cell_main_game, ((MyApp)getApplication()).getBookHandler().current_data.campaign_characters);
                tblAttributes.setAdapter(charactersAdapter);
                tblAttributes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // For example, tapping the second row sets action_index to 1, so confirm
                        // passes campaign_characters.get(1).character_id to kick_player.
                        btnConfirm.setSelected(true);
                        charactersAdapter.action_index = position;
                        action_index = position;
                        charactersAdapter.notifyDataSetChanged();
                    }
                });

                // Reset once the list is in place, so only a row tap can make confirm act.
                action_index = -1;
                btnConfirm.setEnabled(true);
            } else if (is_game_creator.equals("0")) {
                btnConfirm.setEnabled(false);
                txtDescription.setText(R.string.game_creator_kick_other);
            }
        }
    }

    /**
     * Like Kick without the creator check. An empty or missing character list shows help text 52
     * and disables confirm; otherwise the character list replaces the description.
     */
    public void onNudge(View v) {

        questionBtn.setVisibility(View.INVISIBLE);

        if(!btnNudge.isSelected()){

            clearOptions();

            btnNudge.setSelected(true);

            tblAttributes.setVisibility(View.INVISIBLE);
            txtDescription.setVisibility(View.VISIBLE);

            lblNudge.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGold));

            ((MyApp)getApplication()).game_index = 3;

            // Without current_data the section stays selected, with neither list nor description
            // text updated.
            if(((MyApp)getApplication()).getBookHandler().current_data == null) {
                return;
            }

            if(((MyApp)getApplication()).getBookHandler().current_data.campaign_characters == null || ((MyApp)getApplication()).getBookHandler().current_data.campaign_characters.size() == 0) {
                btnConfirm.setSelected(true);
                if(help_text != null) {
                    for(int i=0;i<help_text.length();i++) {
                        if(help_text.optJSONObject(i).optLong("HELP_TEXT_ID") == 52) {
                            txtDescription.setText(help_text.optJSONObject(i).optString("TEXT"));
                        }
                    }
                }
                btnConfirm.setEnabled(false);

            } else {
                btnConfirm.setSelected(false);
                tblAttributes.setVisibility(View.VISIBLE);
                txtDescription.setVisibility(View.INVISIBLE);

                // Cleared before the list appears, so confirm waits for a row tap.
                action_index = -1;
                charactersAdapter = new MainGameAdapterCharacters(this, R.layout.table_cell_main_game, ((MyApp)getApplication()).getBookHandler().current_data.campaign_characters);
                tblAttributes.setAdapter(charactersAdapter);
                tblAttributes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        btnConfirm.setSelected(true);
                        charactersAdapter.action_index = position;
                        action_index = position;
                        charactersAdapter.notifyDataSetChanged();
                    }
                });

                btnConfirm.setEnabled(true);
            }
        }
    }

    /**
     * Shows help text 73; confirm then opens the mail chooser, and the screen stays open.
     */
    public void onFeedback(View v) {

        btnConfirm.setSelected(true);
        questionBtn.setVisibility(View.INVISIBLE);

        if(!btnFeedback.isSelected()){
            clearOptions();

            btnFeedback.setSelected(true);

            tblAttributes.setVisibility(View.INVISIBLE);
            txtDescription.setVisibility(View.VISIBLE);

            lblFeedback.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGold));

            ((MyApp)getApplication()).game_index = 4;

            if(help_text != null) {
                for(int i=0;i<help_text.length();i++) {
                    if(help_text.optJSONObject(i).optLong("HELP_TEXT_ID") == 73) {
                        txtDescription.setText(help_text.optJSONObject(i).optString("TEXT"));
                    }
                }
            }

            btnConfirm.setEnabled(true);
        }
    }

    /**
     * The description comes from entry 74, while confirm opens the link stored in entry 75.
     */
    public void onDiscover(View v) {

        btnConfirm.setSelected(true);
        questionBtn.setVisibility(View.INVISIBLE);

        if(!btnDiscover.isSelected()){
            clearOptions();

            btnDiscover.setSelected(true);

            tblAttributes.setVisibility(View.INVISIBLE);
            txtDescription.setVisibility(View.VISIBLE);

            lblDiscover.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGold));

            ((MyApp)getApplication()).game_index = 7;

            if(help_text != null) {
                for(int i=0;i<help_text.length();i++) {
                    if(help_text.optJSONObject(i).optLong("HELP_TEXT_ID") == 74) {
                        txtDescription.setText(help_text.optJSONObject(i).optString("TEXT"));
                    }
                }
            }

            btnConfirm.setEnabled(true);
        }
    }

    /**
     * Shows help text 27; confirm then closes this screen and switches campaigns.
     */
    public void onCampaign(View v) {

        btnConfirm.setSelected(true);
        questionBtn.setVisibility(View.INVISIBLE);

        if(!btnCampaign.isSelected()){
            clearOptions();

            btnCampaign.setSelected(true);

            btnConfirm.setEnabled(true);

            lblCampaign.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGold));

            tblAttributes.setVisibility(View.INVISIBLE);
            txtDescription.setVisibility(View.VISIBLE);

            ((MyApp)getApplication()).game_index = 5;

            if(help_text != null) {
                for(int i=0;i<help_text.length();i++) {
                    if(help_text.optJSONObject(i).optLong("HELP_TEXT_ID") == 27) {
                        txtDescription.setText(help_text.optJSONObject(i).optString("TEXT"));
                    }
                }
            }
        }
    }

    /**
     * Shows help text 35; confirm then asks for confirmation before quitting.
     */
    public void onQuit(View v) {

        btnConfirm.setSelected(true);
        questionBtn.setVisibility(View.INVISIBLE);

        if(!btnQuit.isSelected()){
            clearOptions();

            btnQuit.setSelected(true);

            btnConfirm.setEnabled(true);

            tblAttributes.setVisibility(View.INVISIBLE);
            txtDescription.setVisibility(View.VISIBLE);

            lblQuit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGold));

            ((MyApp)getApplication()).game_index = 6;

            if(help_text != null) {
                for(int i=0;i<help_text.length();i++) {
                    if(help_text.optJSONObject(i).optLong("HELP_TEXT_ID") == 35) {
                        txtDescription.setText(help_text.optJSONObject(i).optString("TEXT"));
                    }
                }
            }
        }
    }

    /**
     * Each wrapper passes the section's own button, so taps on other views run the same handler.
     * The handlers ignore their View argument.
     */
    public void onActionBtn(View v){ onAction(btnAction);}
    public void onInviteBtn(View v){ onInvite(btnInvite);}
    public void onKickBtn(View v){ onKick(btnKick);}
    public void onNudgeBtn(View v){ onNudge(btnNudge);}
    public void onFeedbackBtn(View v){ onFeedback(btnFeedback);}
    public void onDiscoverBtn(View v){ onDiscover(btnDiscover);}
    public void onCampaignBtn(View v){ onCampaign(btnCampaign);}
    public void onQuitBtn(View v){ onQuit(btnQuit);}

    /**
     * Shows the explanatory string in a long toast anchored on coordinatorLayout, passing 8000 as
     * its duration argument.
     */
    public void onQuestion(View v){
        String contentMessage = getString(R.string.main_game_question_text);
        showToastLong(coordinatorLayout, contentMessage, 8000);
    }

    /**
     * Stores the touch position in x and y on every event. ACTION_UP dismisses any snackbar and
     * reports the event consumed; other actions return false so default handling goes on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean consumed = true;

        x = event.getX();
        y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(snackbar != null)
                    snackbar.dismiss();
                break;

            default:
                consumed = false;
                break;
        }

        return consumed;
    }

    /**
     * Does not call the superclass, so Back does nothing; the screen leaves through gameButton,
     * Campaign or a completed request.
     */
    @Override
    public void onBackPressed(){

    }
}
