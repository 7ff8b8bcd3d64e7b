/*
 * Lets the player pick a target for the ability passed in through the intent extras. onCreate
 * reads the extras and wires the views, then starts a once-a-second refresh of the clock label
 * from the application's shared BookHandler. setAbility then fetches the targets for the ability
 * id and fills the list, closing the screen if none come back or the request fails. Tapping a row
 * records its index, and confirmButton sends the page id, ability id and chosen target's character
 * id to the BookHandler, then closes without waiting for the reply. Back is disabled, and
 * onDestroy stops the timer.
 */
package com.selmenia.firegate;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmenia.firegate.models.BookHandler;

import java.util.Locale;

public class MainTargetController extends Helper {

    /**
     * Created only after the target request succeeds with a non-empty list; before that the list
     * has no rows, so the click listener cannot reach a null adapter.
     */
    private MainTargetAdapter adapter;
    public String ability_id;
    public String ability_name;
    public String ability_prefix;
    public String ability_description;

    public Button actionBtn;
    public ImageView btnConfirm;
    public TextView timeLabel;
    public TextView targetText;


    public Handler timer;

    public CoordinatorLayout coordinatorLayout;
    /**
     * Index into BookHandler.encounter_target of the chosen target; it starts at 0, so confirming
     * without tapping a row sends the first target, and confirmButton puts it back to 0 after
     * sending.
     */
    public int target_index = 0;

    ListView tblAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            ability_name = extras.getString("ABILITY_NAME");
            ability_prefix = extras.getString("ABILITY_PREFIX");
            ability_description = extras.getString("DESCRIPTION");
            // The id arrives as a long and is kept as its decimal string. A missing ABILITY_ID
            // reads as 0 and gives "0". Only when there are no extras at all does ability_id stay
            // null, and then setAbility never asks for targets.
            ability_id = String.format(Locale.getDefault(), "%d", extras.getLong("ABILITY_ID"));
        }
        setContentView(R.layout.main_target_controller);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        timer = new Handler();
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);

        btnConfirm = findViewById(R.id.btnConfirm);
        timeLabel = findViewById(R.id.timeLabel);
        actionBtn = findViewById(R.id.actionBtn);
        targetText = findViewById(R.id.txtChoice);

        final Typeface gothic_bold = Typeface.createFromAsset(getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");
        actionBtn.setTypeface(gothic_bold);
        timeLabel.setTypeface(gothic_bold);

        tblAction = findViewById(R.id.tblAction);

        //listener for the target list
        tblAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                // The position is kept in two places: in the adapter's action_index, followed by
                // notifyDataSetChanged so the list redraws with it, and in target_index for
                // confirmButton.
                btnConfirm.setSelected(true);
                adapter.action_index = position;
                target_index = position;
                adapter.notifyDataSetChanged();
            }
        });

        // getState fills the clock label at once; the runnable then repeats it every 1000 ms until
        // onDestroy removes it.
        getState();
        timer.postDelayed(runnable, 1000);

        setAbility();
    }

    /**
     * Reschedules itself after each run, so one post keeps the clock ticking for the life of the
     * screen.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            getState();
            timer.postDelayed(this, 1000);
        }
    };

    public void getState() {
        // The time text is set only once the shared BookHandler has character attributes; until
        // then the label keeps whatever the layout gave it.
        if(((MyApp)getApplication()).getBookHandler().character_attributes != null) {
            timeLabel.setText(((MyApp)getApplication()).getBookHandler().get_time_string());
        }
    }

    /**
     * Only finishes this screen with a slide, returning to whatever started it, unlike closeButton
     * which opens MainActionController.
     */
    public void actionButton(View view) {
        finish();
        overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
    }

    public void confirmButton(View view) {
        // Nothing is sent unless the target list has loaded and the chosen entry has a
        // CHARACTER_ID.
        if(target_index != -1 && ((MyApp)getApplication()).getBookHandler().encounter_target != null) {
            String target_id = ((MyApp)getApplication()).getBookHandler().encounter_target.get(target_index).CHARACTER_ID;
            if(target_id != null) {
                // The screen does not wait for the reply: straight after the call it sets the
                // application's show_block flag, resets target_index and finishes, so both
                // callbacks only hide the progress bar.
                progressBar.setVisibility(View.VISIBLE);
                ((MyApp)getApplication()).getBookHandler().execute_target(((MyApp)getApplication()).getBookHandler().current_page.PAGE_ID, ability_id, target_id,
                    MainTargetController.this, new BookHandler.successCustomBlock() {
                        @Override
                        public void perform(Object object) {
                            MainTargetController.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }, new BookHandler.failedCustomBlock() {
                        @Override
                        public void perform(Object object) {
                            MainTargetController.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }, true);

                ((MyApp)getApplication()).show_block = true;
                target_index = 0;
                finish();
                overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
            }
        }
    }

    /**
     * Builds the header as the prefix followed by the underlined name and a colon, e.g. prefix
     * "Cast" and name "Fireball" give "Cast Fireball:" with "Fireball" underlined, then asks for
     * the targets.
     */
    public void setAbility() {
        Spanned targetHtml;
        // Html.fromHtml with a flags argument exists only from API 24; older devices use the
        // one-argument form.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            targetHtml = Html.fromHtml(String.format(Locale.getDefault(), "<span style = \"font-family:Helvetica; font-size: 12pt;\">%s <u>%s</u>:</span>", ability_prefix, ability_name), Html.FROM_HTML_MODE_LEGACY);
        } else {
            targetHtml = Html.fromHtml(String.format(Locale.getDefault(), "<span style = \"font-family:Helvetica; font-size: 12pt;\">%s <u>%s</u>:</span>", ability_prefix, ability_name));
        }
        targetText.setText(targetHtml);

        if(ability_id != null) {
            progressBar.setVisibility(View.VISIBLE);
            ((MyApp) getApplication()).getBookHandler().get_encounter_target(ability_id, MainTargetController.this, new BookHandler.successCustomBlock() {
                @Override
                public void perform(Object object) {
                    MainTargetController.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty or missing target list means there is nothing to choose, so
                            // the screen fades out instead of showing an empty table.
                            if (((MyApp) getApplication()).getBookHandler().encounter_target == null || ((MyApp) getApplication()).getBookHandler().encounter_target.size() == 0) {
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                // The adapter is given the BookHandler's own encounter_target
                                // list, the same list confirmButton indexes with target_index.
                                adapter = new MainTargetAdapter(MainTargetController.this, R.layout.table_cell_main_target, ((MyApp) getApplication()).getBookHandler().encounter_target);
                                tblAction.setAdapter(adapter);
                            }
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {
                @Override
                public void perform(Object object) {
                    MainTargetController.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                }
            }, true);
        }
    }

    /**
     * Starts MainActionController before finishing, so the player lands on the action screen
     * rather than the previous one.
     */
    public void closeButton(View view) {
        Intent intent = new Intent(this, MainActionController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
    }

    public void onAbility(View view) {
        // Reads the description again from the intent extras instead of the field set in onCreate;
        // the message is shown only when it is non-null and non-empty.
        ability_description = getIntent().getExtras().getString("DESCRIPTION");
        if(ability_description != null && !ability_description.equals("")) {
            showToastLong(coordinatorLayout, ability_description, 8000);
        }
    }

    @Override
    public void onBackPressed() {
        //Not Allowed
    }

    @Override
    public void onDestroy() {
        // Removing the runnable stops it from firing after the views are gone; timer is then
        // nulled.
        if (timer != null) {
            timer.removeCallbacks(runnable);
        }
        timer = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stores the touch position in fields from Helper; lifting the finger dismisses any open
        // snackbar and consumes the event, while every other action returns false.
        x = event.getX();
        y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                return true;
        }
        return false;
    }
}
