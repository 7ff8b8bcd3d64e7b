/*
 * Runs the full-screen training screen shown after a chapter ends. It shows the level being
 * trained to and the unspent attribute points, both taken from the app-wide BookHandler held by
 * MyApp, and lists the attributes in a ListView through ActionAttributeAdapter. Tapping a row
 * redraws the list and can show that attribute's description. The confirm button is enabled only
 * when no attribute or ability points remain. Confirming reads MyApp's stored end-book id and
 * chains new_chapter with an optional end_book call, each reporting through success and failure
 * callbacks. Those callbacks hide the spinner, re-enable confirm and either navigate or show the
 * error.
 */
package com.selmenia.firegate;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmenia.firegate.models.BookHandler;

import java.util.Locale;

/**
 * Extends Helper, which supplies the progressBar, snackbar, x, y, showToastLong and showAlert
 * members used below; none of them are declared in this class.
 */
public class ActionAttributeController extends Helper {

    /**
     * The public view fields are bound in onCreate and stay null until it has run.
     */
    public TextView unspentAbilityPoints;
    public ImageButton plusButton;
    public CoordinatorLayout coordinatorLayout;
    public TextView lblLevel;
    public TextView lblPoint;
    public TextView abilityTitle;
    public TextView attributeTitle;
    public TextView attributeName;
    public TextView attributeValue;
    public ImageView btnConfirm;
    /**
     * ListView that shows one row per attribute; it receives its adapter and click listener in
     * onCreate.
     */
    ListView tblAttribute;
    /**
     * Created in onCreate after the labels are filled; reloadData dereferences it, so it must not
     * be called before that point.
     */
    private ActionAttributeAdapter adapter;
    /**
     * Position of the last tapped row; it stays -1 until the first tap, and the adapter is
     * refreshed right after it changes.
     */
    int action_index  = -1;
    /**
     * Static, so all instances of this activity share it, and each onCreate replaces it with a new
     * Handler.
     */
    static Handler timer;

    /**
     * Binds views, styles the labels, fills them from BookHandler, then attaches the adapter and
     * row click handling, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_attribute_controller);
        // Full-screen mode hides the status bar for this activity's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // Created on the main thread inside onCreate, so this Handler is bound to the main looper.
        timer = new Handler();
        btnConfirm = findViewById(R.id.btnConfirm);
        // progressBar is an inherited field; it must be bound here before confirmButton toggles
        // its visibility.
        progressBar = findViewById(R.id.progressBar);
        // SRC_IN keeps the spinner's shape but replaces its colour with the gold resource.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);

        lblLevel = findViewById(R.id.lblLevel);
        lblPoint = findViewById(R.id.lblPoint);
        abilityTitle = findViewById(R.id.abilityTitle);
        attributeTitle = findViewById(R.id.attributeTitle);
        unspentAbilityPoints = findViewById(R.id.unspentAbilityPoints);
        attributeName = findViewById(R.id.lblGold1);
        attributeValue = findViewById(R.id.txtGold1);
        plusButton = findViewById(R.id.plusButton);
        tblAttribute = findViewById(R.id.tblAttribute);

        // One typeface is loaded from assets here and shared by five labels; attributeName,
        // attributeValue and the confirm image keep their default styling.
        Typeface font=Typeface.createFromAsset(getAssets(),"fonts/Copperplate Gothic Bold Regular.ttf");
        lblLevel.setTypeface(font);
        unspentAbilityPoints.setTypeface(font);
        lblPoint.setTypeface(font);
        attributeTitle.setTypeface(font);
        abilityTitle.setTypeface(font);

        // Fills the labels and sets the confirm button's enabled state before the list is
        // attached; getState touches only labels and the button, so it does not need the adapter
        // yet.
        getState();

        // The row layout id is passed to ActionAttributeAdapter, which builds the list rows.
        adapter = new ActionAttributeAdapter(this, R.layout.table_cell_action_ability);
        tblAttribute.setAdapter(adapter);
        // Row taps record the selection, redraw the list, and may show a description toast.
        tblAttribute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before reloadData so the rows are redrawn after the
                // selection changes.
                action_index = position;
                reloadData();

                // The list position indexes attributes.attributes directly, so this relies on the
                // rows being in the same order as that list.
                String contentMessage = ((MyApp) getApplication()).getBookHandler().attributes.attributes.get(position).DESCRIPTION;
                // A null or empty description shows nothing, so tapping such a row only changes
                // the selection.
                if (contentMessage != null && !contentMessage.equals("")){
                    // The 10000 is passed unchanged to the inherited showToastLong together with
                    // the coordinator layout.
                    showToastLong(coordinatorLayout, contentMessage, 10000);
                }
            }
        });
    }

    /**
     * Closes the screen without sending anything to BookHandler; this is one of the two ways to
     * leave, because back is disabled.
     */
    public void actionButton(View button){

        finish();
        // Called after finish so the closing transition uses no animation.
        overridePendingTransition(0, 0);

    }

        /**
         * Fills the level and point labels from BookHandler, then derives the confirm state from
         * the point label's text. Example: with 2 undistributed attribute points the label reads
         * "2" and confirm is disabled; with 0 attribute and 0 ability points it reads "0" and
         * confirm is enabled.
         */
        public void get_attributes(){
            // next_level_text is inserted as-is into the "Train to Level" sentence.
            lblLevel.setText(String.format(Locale.getDefault(), "You Have Completed The Chapter. Train to Level %s", ((MyApp) getApplication()).getBookHandler().next_level_text));
            // When attributes is null, lblPoint keeps whatever text it already had.
            if(((MyApp) getApplication()).getBookHandler().attributes != null) {
                if (String.format(Locale.getDefault(),"%d", ((MyApp) getApplication()).getBookHandler().attributes.undistributed_attribute_points) != null) {

                    // The %s conversion calls toString on the long, so 0 becomes "0" whatever the
                    // default locale is; the equality test below depends on that exact text.
                    lblPoint.setText(String.format(Locale.getDefault(), "%s", ((MyApp) getApplication()).getBookHandler().attributes.undistributed_attribute_points));
                }
            }
        // Both counters must be zero: attribute points are read back from the label, and ability
        // points from BookHandler.
        if(lblPoint.getText().equals("0") && ((MyApp) getApplication()).getBookHandler().attributes.undistributed_ability_points==0) {
            btnConfirm.setEnabled(true);
        }else {
            btnConfirm.setEnabled(false);
        }
        }

        /**
         * Does the same work as get_attributes but without the null check on attributes, so the
         * caller must make sure attributes is set. It also writes the point label before the level
         * text.
         */
        public void get_attributes_without_reload(){

            // The value is copied into a local long before it is formatted into the label.
            long undistributed_attribute_points = (((MyApp) getApplication()).getBookHandler().attributes.undistributed_attribute_points);
            lblPoint.setText(String.format(Locale.getDefault(),"%s",undistributed_attribute_points));
            lblLevel.setText(String.format(Locale.getDefault(),"You Have Completed The Chapter. Train to Level %s", ((MyApp) getApplication()).getBookHandler().next_level_text));
            // The same enable rule as get_attributes: the label must read "0" and ability points
            // must be 0.
            if(lblPoint.getText().equals("0") && ((MyApp) getApplication()).getBookHandler().attributes.undistributed_ability_points==0) {
                btnConfirm.setEnabled(true);
            }else {
                btnConfirm.setEnabled(false);
            }
        }


    /**
     * Wraps get_attributes; onCreate calls it once before the adapter exists.
     */
    private void getState(){

        get_attributes();
    }
    /**
     * Makes the ListView ask the adapter for its rows again, so row views redraw, for example
     * after action_index changes.
     */
    public void reloadData(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner and disables confirm while requests run, which stops a second submission.
     * Each callback path below undoes both. If the stored id is null or matches none of "-1",
     * "-11", "-12" and "-13", no request is made and the spinner and disabled button stay as set
     * here.
     */
    public void confirmButton(View button){
        progressBar.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        // The stored end-book id decides which request follows the new chapter
        if(((MyApp) getApplication()).getEndBookId(ActionAttributeController.this) != null)
        {
            // The id is read from MyApp again for each comparison; "-1" sends only new_chapter.
            if(((MyApp) getApplication()).getEndBookId(ActionAttributeController.this).equals("-1"))
                ((MyApp) getApplication()).getBookHandler().new_chapter(ActionAttributeController.this,
                        new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {
                                // Views are changed only inside runOnUiThread, which runs the
                                // block at once when already on the UI thread and posts it
                                // otherwise.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The spinner and button are restored before the stored id
                                        // is cleared and the next screen opens.
                                        progressBar.setVisibility(View.GONE);
                                        btnConfirm.setEnabled(true);
                                        ((MyApp) getApplication()).setEndBookId(null,ActionAttributeController.this);
                                        // A next_level_text of exactly "3" routes to toMainViewAskingForRating,
                                        // and every other value routes to toMainView.
                                        if( ((MyApp) getApplication()).getBookHandler().next_level_text.equals("3")) {
                                            ((MyApp)getApplication()).toMainViewAskingForRating(ActionAttributeController.this);
                                        }
                                        else {
                                            ((MyApp)getApplication()).toMainView(ActionAttributeController.this);
                                        };

                                    }
                                });
                            }
                        }, new BookHandler.failedCustomBlock() {
                            @Override
                            public void perform(Object error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        btnConfirm.setEnabled(true);
                                        // The alert is skipped once the activity is finishing, so
                                        // no error is shown for a screen that is already closing.
                                        if (!isFinishing()){
                                            // The error is cast to Exception, so the failure
                                            // callbacks must pass an Exception; its message is
                                            // shown as-is.
                                            showAlert(((Exception) error).getMessage());
                                        }
                                    }
                                });
                            }
                        }, true);

            else if(((MyApp) getApplication()).getEndBookId(ActionAttributeController.this).equals("-11"))
                ((MyApp) getApplication()).getBookHandler().new_chapter(ActionAttributeController.this, new BookHandler.successCustomBlock() {
                    // For "-11", end_book_1 follows new_chapter whether new_chapter succeeds or
                    // fails; both paths use identical end_book_1 callbacks.
                    @Override
                    public void perform(Object result) {
                        ((MyApp) getApplication()).getBookHandler().end_book_1(ActionAttributeController.this,
                                new BookHandler.successCustomBlock() {
                                    @Override
                                    public void perform(Object result) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After end_book_1 succeeds, BookHandler's data is
                                                // reset with init_data, the stored id is cleared,
                                                // and the main view opens.
                                                progressBar.setVisibility(View.GONE);
                                                btnConfirm.setEnabled(true);
                                                ((MyApp) getApplication()).getBookHandler().init_data();
                                                ((MyApp) getApplication()).setEndBookId(null,ActionAttributeController.this);
                                                ((MyApp) getApplication()).toMainView(ActionAttributeController.this);

                                            }
                                        });
                                    }
                                }, new BookHandler.failedCustomBlock() {
                                    @Override
                                    public void perform(Object error) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                                btnConfirm.setEnabled(true);
                                                if (!isFinishing()){
                                                    showAlert(((Exception) error).getMessage());
                                                }
                                            }
                                        });
                                    }
                                }, true);
                    }
                }, new BookHandler.failedCustomBlock() {
                    // A failed new_chapter does not stop the "-11" flow: its error is never shown,
                    // and end_book_1 runs next.
                    @Override
                    public void perform(Object error) {
                        ((MyApp) getApplication()).getBookHandler().end_book_1(ActionAttributeController.this,
                                new BookHandler.successCustomBlock() {
                                    @Override
                                    public void perform(Object result) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                                btnConfirm.setEnabled(true);
                                                ((MyApp) getApplication()).getBookHandler().init_data();
                                                ((MyApp) getApplication()).setEndBookId(null,ActionAttributeController.this);
                                                ((MyApp)getApplication()).toMainView(ActionAttributeController.this);

                                            }
                                        });
                                    }
                                }, new BookHandler.failedCustomBlock() {
                                    @Override
                                    public void perform(Object error) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                                btnConfirm.setEnabled(true);
                                                if (!isFinishing()){
                                                    showAlert(((Exception) error).getMessage());
                                                }
                                            }
                                        });
                                    }
                                }, true);
                    }
                }, true);

            else if(((MyApp) getApplication()).getEndBookId(ActionAttributeController.this).equals("-12"))
                ((MyApp) getApplication()).getBookHandler().new_chapter(ActionAttributeController.this, new BookHandler.successCustomBlock() {
                    // For "-12", end_book_2 runs only after new_chapter succeeds; a new_chapter
                    // failure ends the flow with an alert.
                    @Override
                    public void perform(Object result) {
                        ((MyApp) getApplication()).getBookHandler().end_book_2(ActionAttributeController.this,
                                new BookHandler.successCustomBlock() {
                                    // The first end_book_2 success resets the data, clears the id
                                    // and opens the main view, the same as the retry's success
                                    // below.
                                    @Override
                                    public void perform(Object result) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The spinner and button are restored here too
                                                // before navigating away.
                                                progressBar.setVisibility(View.GONE);
                                                btnConfirm.setEnabled(true);
                                                ((MyApp) getApplication()).getBookHandler().init_data();
                                                ((MyApp) getApplication()).setEndBookId(null,ActionAttributeController.this);
                                                ((MyApp)getApplication()).toMainView(ActionAttributeController.this);

                                            }
                                        });
                                    }
                                }, new BookHandler.failedCustomBlock() {
                                    // With "-12", a failed end_book_2 is tried once more. The
                                    // alert only appears if that second try fails too.
                                    @Override
                                    public void perform(Object error) {
                                        ((MyApp) getApplication()).getBookHandler().end_book_2(ActionAttributeController.this,
                                                new BookHandler.successCustomBlock() {
                                                    // The retry's success path matches the first
                                                    // attempt's success path exactly.
                                                    @Override
                                                    public void perform(Object result) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressBar.setVisibility(View.GONE);
                                                                btnConfirm.setEnabled(true);
                                                                ((MyApp) getApplication()).getBookHandler().init_data();
                                                                ((MyApp) getApplication()).setEndBookId(null,ActionAttributeController.this);
                                                                ((MyApp)getApplication()).toMainView(ActionAttributeController.this);
                                                            }
                                                        });
                                                    }
                                                }, new BookHandler.failedCustomBlock() {
                                                    @Override
                                                    public void perform(Object error) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressBar.setVisibility(View.GONE);
                                                                btnConfirm.setEnabled(true);
                                                                if (!isFinishing()){
                                                                    showAlert(((Exception) error).getMessage());
                                                                }
                                                            }
                                                        });
                                                    }
                                                }, true);
                                    }
                                }, true);
                    }
                }, new BookHandler.failedCustomBlock() {
                    // When new_chapter fails for "-12", end_book_2 is never called and only the
                    // alert is shown.
                    @Override
                    public void perform(Object error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                btnConfirm.setEnabled(true);
                                if (!isFinishing()){
                                    showAlert(((Exception) error).getMessage());
                                }
                            }
                        });
                    }
                }, true);

            else if(((MyApp) getApplication()).getEndBookId(ActionAttributeController.this).equals("-13"))
                ((MyApp) getApplication()).getBookHandler().new_chapter(ActionAttributeController.this, new BookHandler.successCustomBlock() {
                    // For "-13", end_book_3 runs only after new_chapter succeeds, and there is no
                    // retry.
                    @Override
                    public void perform(Object result) {
                        ((MyApp) getApplication()).getBookHandler().end_book_3(ActionAttributeController.this,
                                new BookHandler.successCustomBlock() {
                                    @Override
                                    public void perform(Object result) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Unlike the other end-book paths, this one does not
                                                // call init_data and does not open the main view; it
                                                // clears the id and calls changeCampain.
                                                progressBar.setVisibility(View.GONE);
                                                btnConfirm.setEnabled(true);
                                                ((MyApp) getApplication()).setEndBookId(null,ActionAttributeController.this);
                                                ((MyApp)getApplication()).changeCampain(ActionAttributeController.this);
                                            }
                                        });
                                    }
                                }, new BookHandler.failedCustomBlock() {
                                    @Override
                                    public void perform(Object error) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                                btnConfirm.setEnabled(true);
                                                if (!isFinishing()){
                                                    showAlert(((Exception) error).getMessage());
                                                }
                                            }
                                        });
                                    }
                                }, true);
                    }
                }, new BookHandler.failedCustomBlock() {
                    // A new_chapter failure for "-13" shows the alert and skips end_book_3.
                    @Override
                    public void perform(Object error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                btnConfirm.setEnabled(true);
                                if (!isFinishing()){
                                    showAlert(((Exception) error).getMessage());
                                }
                            }
                        });
                    }
                }, true);
        }
    }


    /**
     * Activity.onTouchEvent receives only touches that no child view handled, such as taps on
     * empty areas.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event's coordinates are written into the inherited x and y, even for actions that
        // return false.
        x = event.getX();
        y = event.getY();

        // Only a lift (ACTION_UP) is consumed; down and move events return false.
        if(event.getAction() == MotionEvent.ACTION_UP){

            // Dismisses a showing snackbar, such as the description toast from a row tap, when the
            // user lifts a finger outside a view that handles touches.
            if(snackbar!=null)
                snackbar.dismiss();
            return true;
        }
        // Returning false leaves the event unhandled by this activity.
        return false;
    }
    /**
     * The empty body without a super call makes the back key do nothing. The screen closes only
     * through actionButton or one of the confirm flows' navigation.
     */
    @Override
    public void onBackPressed() {
    }
}
