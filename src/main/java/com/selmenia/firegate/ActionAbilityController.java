/*
 * Training screen shown after a chapter ends, where the player spends unspent ability points and
 * then confirms to move on. onCreate loads the character through the shared BookHandler on MyApp.
 * Once that succeeds, it fills the level and point labels and attaches an ActionAbilityAdapter,
 * whose rows read the same shared attributes. Each plus press in the adapter spends a point and
 * then calls get_attributes_without_reload and reloadData here. Confirm is enabled only while both
 * unspent ability and attribute points are zero. confirmButton runs new_chapter and, depending on
 * the stored end book id, one of the end_book steps before leaving for another screen.
 */
package com.selmenia.firegate;

import android.content.Intent;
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

public class ActionAbilityController extends Helper {

    public TextView lblLevel,lblPoint;
   public TextView abilityTitle,attributeTitle,unspentAbilityPoints;
    public CoordinatorLayout coordinatorLayout;
    public TextView attributeName;
    public TextView attributeValue;
    public ImageButton plusButton;
    static Handler timer;
    ListView tblAttribute;
    /**
     * Index of the last tapped row; -1 until a row has been tapped.
     */
    int action_index = -1;
    public ImageView btnConfirm;
    /**
     * Created only in the success callback of the first load, so it is null until that load
     * succeeds.
     */
    private ActionAbilityAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_ability_controller);

        // Hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        coordinatorLayout=findViewById(R.id.coordinatorLayout);
        // A new Handler replaces the static one each time this screen is created; being static,
        // the field is shared by every instance of the class.
        timer = new Handler();
         btnConfirm = findViewById(R.id.btnConfirm);
        // progressBar is not declared here, so it is an inherited field that this screen sets up.
        progressBar = findViewById(R.id.progressBar);
        // SRC_IN keeps the spinner's shape and replaces its colour with the gold colour resource.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this,R.color.colorGold), PorterDuff.Mode.SRC_IN);

        lblLevel = findViewById(R.id.lblLevel);
        lblPoint = findViewById(R.id.lblPoint);
        abilityTitle = findViewById(R.id.abilityTitle);
        attributeTitle = findViewById(R.id.attributeTitle);
        unspentAbilityPoints = findViewById(R.id.unspentAbilityPoints);
        attributeName = findViewById(R.id.lblGold1);
        attributeValue = findViewById(R.id.txtGold1);
        plusButton = findViewById(R.id.plusButton);

        // One typeface loaded from the assets folder is shared by all the header labels.
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf" );
        lblLevel.setTypeface(font);
        unspentAbilityPoints.setTypeface(font);
        lblPoint.setTypeface(font);
        attributeTitle.setTypeface(font);
        abilityTitle.setTypeface(font);
        tblAttribute = findViewById(R.id.tblAttribute);
        // The spinner stays visible until get_real_attributes answers through either callback, and
        // both callbacks hide it.
        progressBar.setVisibility(View.VISIBLE);
        ((MyApp)getApplication()).getBookHandler().get_real_attributes(ActionAbilityController.this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object result) {
                // runOnUiThread runs the block at once when already on the main thread and queues
                // it otherwise, so the callback's thread does not matter for the view changes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Labels are filled from the freshly loaded attributes, and the adapter is
                        // built only here. reloadData and the row buttons therefore work only
                        // after this load has succeeded.
                        getState();
                        adapter = new ActionAbilityAdapter(ActionAbilityController.this, R.layout.table_cell_action_ability);
                        tblAttribute.setAdapter(adapter);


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
                       // The failure can arrive after the screen has begun finishing, when a
                       // dialog can no longer be shown, so the alert is skipped then.
                       if (!isFinishing()) {
                           // The error object is cast to Exception, so the failure callback must
                           // pass an Exception here.
                           showAlert(((Exception) error).getMessage());
                       }
                    }
                });
            }

        },true);
        // Tapping a row, rather than its plus button, spends nothing: it records the index,
        // redraws the list and shows that ability's description.
        tblAttribute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                action_index = position;
                reloadData();
                String contentMessage = ((MyApp)getApplication()).getBookHandler().attributes.abilities.get(position).DESCRIPTION;
                // A null or empty description shows nothing; any other text goes to showToastLong
                // with 10000 as its duration argument.
                if (contentMessage != null && !contentMessage.equals( "" )) {
                    showToastLong( coordinatorLayout, contentMessage, 10000 );
                }
            }});

    }

    /**
     * Called once, after the first successful load.
     */
    private void getState() {

        get_attributes();
    }

    /**
     * Takes a View so it fits the layout click-handler signature; passing 0 and 0 to
     * overridePendingTransition switches off the transition animation to
     * ActionAttributeController.
     */
    public void actionButton(View v){
        Intent intent = new Intent( this, ActionAttributeController.class );
        startActivity( intent );
        overridePendingTransition( 0, 0 );
    }

    /**
     * Writes the level heading from next_level_text and the unspent ability points, then sets
     * confirm from both point counters.
     */
    public void  get_attributes()
    {
        lblLevel.setText(String.format(Locale.getDefault(),"You Have Completed The Chapter. Train to Level %s",((MyApp)getApplication()).getBookHandler().next_level_text));
        // The label is rewritten unless it already reads "0" and the counter is also 0. Example: a
        // counter of 2 gives "2"; if the counter is 0 and the label already shows "0", nothing
        // changes.
        if(!(lblPoint.getText().equals( "0" )) || !(((MyApp)getApplication()).getBookHandler().attributes.undistributed_ability_points==0))
        { lblPoint.setText(String.format(Locale.getDefault(),"%d",((MyApp)getApplication()).getBookHandler().attributes.undistributed_ability_points));}

        // Confirm is enabled only when no points of either kind remain. Example: label "0" with 0
        // attribute points enables it; label "0" with 1 attribute point disables it.
        if (lblPoint.getText().equals( "0" ) && ((MyApp)getApplication()).getBookHandler().attributes.undistributed_attribute_points==0)
        {
            btnConfirm.setEnabled(true);
        }
        else
        {
            btnConfirm.setEnabled(false);
        }

    }
    /**
     * Called by the adapter after each point is spent. Unlike get_attributes, it leaves the level
     * heading alone and always rewrites the point label.
     */
    public void  get_attributes_without_reload()
    {

            // With an int argument, %s gives the same decimal text as %d (3 becomes "3"), so the
            // equals("0") test below still matches a zero counter.
            lblPoint.setText(String.format(Locale.getDefault(),"%s",((MyApp)getApplication()).getBookHandler().attributes.undistributed_ability_points));


        // The gate compares the label text, not the counter, so it must run after the label has
        // been rewritten above.
        if (lblPoint.getText().equals( "0" ) && ((MyApp)getApplication()).getBookHandler().attributes.undistributed_attribute_points==0)
        {
            btnConfirm.setEnabled(true);
        }
        else
        {
            btnConfirm.setEnabled(false);
        }

    }
    /**
     * adapter is null until the first load succeeds, so this must not be called before that.
     */
    public  void reloadData()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner and disables confirm first. Every callback below re-enables the button, so
     * it cannot be pressed again while a chain is running.
     */
    public void confirmButton(View v){
        progressBar.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        // The stored end book id chooses the chain: "-1" runs new_chapter only; "-11", "-12" and
        // "-13" run new_chapter followed by end_book_1, end_book_2 or end_book_3.
        if (((MyApp)getApplication()).getEndBookId(ActionAbilityController.this) != null){
            if (((MyApp) getApplication()).getEndBookId(ActionAbilityController.this).equals( "-1" )) {
                ((MyApp) getApplication()).getBookHandler().new_chapter( ActionAbilityController.this, new BookHandler.successCustomBlock() {
                    // In the "-1" chain, the end book id is cleared and the next screen is chosen
                    // only after new_chapter succeeds.
                    @Override
                    public void perform(Object result) {
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility( View.GONE );
                                btnConfirm.setEnabled( true );
                                ((MyApp) getApplication()).setEndBookId( null, ActionAbilityController.this );
                                // A next_level_text of "3" goes to toMainViewAskingForRating and
                                // any other value goes to toMainView; next_level_text must be
                                // non-null here.
                                if (((MyApp) getApplication()).getBookHandler().next_level_text.equals( "3" )) {
                                ((MyApp) getApplication()).toMainViewAskingForRating( ActionAbilityController.this );
                                } else {
                                    ((MyApp) getApplication()).toMainView( ActionAbilityController.this );
                                }
                            }
                        } );
                    }

                }, new BookHandler.failedCustomBlock() {
                    @Override
                    public void perform(Object error) {
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                // Every failure path hides the spinner and re-enables confirm, so
                                // the user can press it again and rerun the whole chain.
                                progressBar.setVisibility( View.GONE );
                                btnConfirm.setEnabled( true );
                                if (!isFinishing()) {
                                    showAlert( ((Exception) error).getMessage() );
                                }
                            }
                        } );
                    }

                }, true );
            } else if(((MyApp)getApplication()).getEndBookId(ActionAbilityController.this).equals( "-11" ))
            {
                ((MyApp) getApplication()).getBookHandler().new_chapter(ActionAbilityController.this, new BookHandler.successCustomBlock() {
                    // In the "-11" chain, end_book_1 runs whether new_chapter succeeds or fails;
                    // the failure callback below repeats the same call with the same handlers.
                    @Override
                    public void perform(Object result) {
                        ((MyApp) getApplication()).getBookHandler().end_book_1(ActionAbilityController.this , new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        // On this path init_data resets the handler's data before
                                        // the end book id is cleared and the main view is opened,
                                        // which the "-1" path does not do.
                                        btnConfirm.setEnabled(true);
                                        ( (MyApp) getApplication() ).getBookHandler().init_data();
                                        ( (MyApp) getApplication() ).setEndBookId(null, ActionAbilityController.this);
                                        ( (MyApp) getApplication() ).toMainView(ActionAbilityController.this);

                                    }
                                });
                            }}, new BookHandler.failedCustomBlock() {
                            @Override
                            public void perform(Object error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        btnConfirm.setEnabled(true);
                                        if (!isFinishing()) {
                                               showAlert(((Exception) error).getMessage());
                                        }

                                    }
                                });}},true);
                    }
                }, new BookHandler.failedCustomBlock() {
                    // The error from new_chapter is dropped here; only a failure of end_book_1
                    // itself reaches the user.
                    @Override
                    public void perform(Object error) {
                        ((MyApp)getApplication()).getBookHandler().end_book_1(ActionAbilityController.this , new BookHandler.successCustomBlock() {
                            // Same success steps as in the branch above: reset the data, clear the
                            // end book id, then go to the main view.
                            @Override
                            public void perform(Object result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        btnConfirm.setEnabled(true);
                                        ( (MyApp) getApplication() ).getBookHandler().init_data();
                                        ( (MyApp) getApplication() ).setEndBookId(null, ActionAbilityController.this);
                                        ( (MyApp) getApplication() ).toMainView(ActionAbilityController.this);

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
                                       if (!isFinishing()) {
                                            showAlert(((Exception) error).getMessage());
                                        }
                                    }
                                });


                            }

                        },true);
                    }
                }, true);
            } else if(((MyApp)getApplication()).getEndBookId(ActionAbilityController.this).equals( "-12" ))
            {
                ((MyApp) getApplication()).getBookHandler().new_chapter(ActionAbilityController.this, new BookHandler.successCustomBlock() {
                    // In the "-12" chain, end_book_2 runs only after new_chapter succeeds; if
                    // new_chapter fails, the outer failure callback shows its alert instead.
                    @Override
                    public void perform(Object result) {

                        ((MyApp)getApplication()).getBookHandler().end_book_2(ActionAbilityController.this , new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        btnConfirm.setEnabled(true);
                                        ( (MyApp) getApplication() ).getBookHandler().init_data();
                                        ( (MyApp) getApplication() ).setEndBookId(null, ActionAbilityController.this);
                                        ( (MyApp) getApplication() ).toMainView(ActionAbilityController.this);
                                    }
                                });


                            }

                        }, new BookHandler.failedCustomBlock() {
                            // A failed end_book_2 is tried once more with the same success steps,
                            // and only the error from that second try is shown.
                            @Override
                            public void perform(Object error) {
                                ((MyApp)getApplication()).getBookHandler(). end_book_2(ActionAbilityController.this , new BookHandler.successCustomBlock() {
                                    @Override
                                    public void perform(Object result) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                                btnConfirm.setEnabled(true);
                                                (  (MyApp)getApplication() ).getBookHandler(). init_data();
                                                (  (MyApp)getApplication() ).setEndBookId(null, ActionAbilityController.this);
                                                (  (MyApp)getApplication() ).toMainView(ActionAbilityController.this);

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
                                                if (!isFinishing()) {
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
                    // Reached when new_chapter fails in the "-12" chain; end_book_2 is not
                    // attempted.
                    @Override
                    public void perform(Object error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                btnConfirm.setEnabled(true);
                                if (!isFinishing()) {
                                    showAlert(((Exception) error).getMessage());
                                }
                            }
                        });


                    }

                }, true);
            }else if(((MyApp)getApplication()).getEndBookId(ActionAbilityController.this).equals( "-13" ))
            {
                ((MyApp) getApplication()).getBookHandler().new_chapter(ActionAbilityController.this, new BookHandler.successCustomBlock() {
                    // The "-13" chain works like "-12" but calls end_book_3 and has no retry.
                    @Override
                    public void perform(Object result) {

                        ((MyApp)getApplication()).getBookHandler().end_book_3(ActionAbilityController.this , new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        // On success the end book id is cleared and changeCampain
                                        // is called, with no init_data or toMainView on this path.
                                        btnConfirm.setEnabled(true);
                                        ( (MyApp) getApplication() ).setEndBookId(null, ActionAbilityController.this);
                                        ( (MyApp) getApplication() ).changeCampain(ActionAbilityController.this);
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
                                        if (!isFinishing()) {
                                            showAlert(((Exception) error).getMessage());
                                        }
                                    }
                                });


                            }

                        }, true);
                    }

                }, new BookHandler.failedCustomBlock() {
                    @Override
                    public void perform(Object error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                btnConfirm.setEnabled(true);
                                if (!isFinishing()) {
                                    showAlert(((Exception) error).getMessage());
                                }
                            }
                        });


                    }

                }, true);
            }
        }
    }
    /**
     * An empty body swallows the back key, so it never leaves this screen.
     */
    @Override
    public void onBackPressed()
    {}

    @Override
    public boolean onTouchEvent(MotionEvent touchevent)
    {
        // x, y and snackbar are not declared here, so they are inherited fields; the touch
        // position is stored on every event, whatever its action.
        x = touchevent.getX();
        y = touchevent.getY();

        // Stays false for every action except ACTION_UP, so other touch events are reported as not
        // handled.
        boolean result = false;
        switch (touchevent.getAction())
        {
            // lifting the finger dismisses any visible snackbar
            case MotionEvent.ACTION_UP:
            {
                if(snackbar != null)
                {
                    snackbar.dismiss();
                }
                result = true;

                break;
            }

        }

        return result;
    }



}
