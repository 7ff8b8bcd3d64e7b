/*
 * An Android screen that shows the player's own character stats plus a three-slot window over the
 * campaign_characters list, reading everything from the book handler held by the MyApp application
 * object. onCreate binds the views, applies one font, draws once through getState and starts a
 * Handler loop that calls getState every second until onDestroy removes it. Each call to getState
 * updates the header counters, then display_self and displayPlayers rebuild their list adapters,
 * so handler data changes appear within about a second while character_attributes is set.
 * sel_index is the shared cursor: onPrev and onNext move it, displayPlayers draws entries
 * sel_index to sel_index+2 in slots 1 to 3, and the report and revive handlers use the same
 * offsets. Reporting stores the chosen id in char_for_flag before the confirm dialog's OK button
 * calls flag().
 */
package com.selmenia.firegate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmenia.firegate.models.SRCharacterInfo;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class MainDisplayController extends Helper {

    /**
     * Holds the adapter built last. display_self and displayPlayers assign a new one on every
     * refresh, and each table keeps its own through setAdapter, so this field points only at the
     * most recent one.
     */
    ListViewAdapterDisplay lviewAdapter;
    /**
     * Row labels for the player's own table, twelve entries. Index i lines up with
     * arrayMyImagesArray[i] and with the i-th value display_self builds, so adding or reordering a
     * stat means changing all three together.
     */
    String arrayMyAttrs[] = {"credits","level","health","ability points","action points","strength","agility","intelligence","charisma","phisycal armor","magical armor","gold"};
    /**
     * Row labels for each slot's table: the same stats as arrayMyAttrs without the leading credits
     * row. These eleven entries match arrayImagesArray and the eleven values displayPlayers
     * formats per character, position by position.
     */
    String arrayAttrs[] = {"level","health","ability points","action points","strength","agility","intelligence","charisma","phisycal armor","magical armor","gold"};
    public String arrayValues[];
    public String arrayValues1[];
    public String arrayValue2[];
    public String arrayValue3[];
    public TextView apBtn,hpBtn,manaBtn;
    /**
     * Id of the character picked by the last report tap. 0 means none has been picked yet, and
     * flag() sends nothing while it is 0.
     */
    public long char_for_flag=0;

    /**
     * Icons for the player's table, in arrayMyAttrs order, with the diamond first for the credits
     * row.
     */
    Integer [] arrayMyImagesArray = { R.drawable.red_diamond,R.drawable.level2,R.drawable.health2,R.drawable.mana2,R.drawable.actionpoints,R.drawable.strength,R.drawable.agility,
            R.drawable.inteligence,R.drawable.charisma,R.drawable.metal_armor,R.drawable.magical_armor,R.drawable.coin};

    /**
     * Icons for the slot tables, in arrayAttrs order.
     */
    Integer [] arrayImagesArray = { R.drawable.level2,R.drawable.health2,R.drawable.mana2,R.drawable.actionpoints,R.drawable.strength,R.drawable.agility,
            R.drawable.inteligence,R.drawable.charisma,R.drawable.metal_armor,R.drawable.magical_armor,R.drawable.coin};

    public ListView userTableView;
    public ListView friendFirstTableView;
    public ListView friendSecondTableView;
    public ListView friendThirdTableView;
    /**
     * Created in onCreate on the main thread, so the runnable it posts runs on that thread and may
     * update views directly.
     */
    public Handler timer;


    /**
     * Index into campaign_characters of the entry drawn in slot 1; slots 2 and 3 show sel_index+1
     * and sel_index+2. It starts at 0, and only onPrev and onNext change it.
     */
    public int sel_index;
    public TextView lblCredit;
    public ImageView btnInvite1,btnInvite2,btnInvite3,imgInvite1,imgInvite2,imgInvite3,btnLastPage,prevBtn,nextBtn,
            imgCharacterFrame1,imgCharacterFrame2,imgCharacterFrame3,imgCharacter, imgEmptyChar1,imgEmptyChar2,imgEmptyChar3,
            imgCharacterFrame,btnReport3,btnReport2,btnReport1;
    public TextView revive,revive1,revive2,revive3;
    public TextView txtInvite1,txtInvite2,txtInvite3,txtState,lblCreditFriend1,lblCreditFriend2,lblCreditFriend3;
    public RelativeLayout viewRevive,viewReviveFriend1,viewReviveFriend2,viewReviveFriend3;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_display_controller);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        timer   = new Handler();
        apBtn       = findViewById(R.id.apBtn);
        manaBtn     = findViewById(R.id.manaBtn);
        hpBtn       = findViewById(R.id.hpBtn);
        txtState    = findViewById(R.id.txtState);
        revive     = findViewById(R.id.revive);
        revive1     = findViewById(R.id.revive1);
        revive2     = findViewById(R.id.revive2);
        revive3     = findViewById(R.id.revive3);
        btnReport3    = findViewById(R.id.btnReport3);
        btnReport2    = findViewById(R.id.btnReport2);
        btnReport1    = findViewById(R.id.btnReport1);
        btnInvite3    = findViewById(R.id.btnInvite3);
        btnInvite2    = findViewById(R.id.btnInvite2);
        btnInvite1    = findViewById(R.id.btnInvite1);
        imgInvite3    = findViewById(R.id.imgInvite3);
        imgInvite2    = findViewById(R.id.imgInvite2);
        imgInvite1    = findViewById(R.id.imgInvite1);
        btnLastPage    = findViewById(R.id.btnLastPage);
        imgCharacterFrame3    = findViewById(R.id.imgCharacterFrame3);
        imgCharacterFrame2    = findViewById(R.id.imgCharacterFrame2);
        imgCharacterFrame1    = findViewById(R.id.imgCharacterFrame1);
        imgCharacterFrame    = findViewById(R.id.imgCharacterFrame);
        imgEmptyChar1    = findViewById(R.id.imgEmptyChar1);
        imgEmptyChar2    = findViewById(R.id.imgEmptyChar2);
        imgEmptyChar3    = findViewById(R.id.imgEmptyChar3);
        txtInvite3    = findViewById(R.id.txtInvite3);
        txtInvite2  = findViewById(R.id.txtInvite2);
        txtInvite1  = findViewById(R.id.txtInvite1);
        nextBtn   = findViewById(R.id.nextBtn);
        prevBtn   = findViewById(R.id.prevBtn);
        lblCredit  = findViewById(R.id.lblCredit);
        imgCharacter    = findViewById(R.id.imgCharacter);
        viewRevive    = findViewById(R.id.viewRevive);
        viewReviveFriend1    = findViewById(R.id.viewReviveFriend1);
        viewReviveFriend2    = findViewById(R.id.viewReviveFriend2);
        viewReviveFriend3    = findViewById(R.id.viewReviveFriend3);
        userTableView    = findViewById(R.id.userTableView);
        friendFirstTableView    = findViewById(R.id.friendFirstTableView);
        friendSecondTableView    = findViewById(R.id.friendSecondTableView);
        friendThirdTableView    = findViewById(R.id.friendThreadTableView);
        lblCreditFriend1    = findViewById(R.id.lblCreditFriend1);
        lblCreditFriend2    = findViewById(R.id.lblCreditFriend2);
        lblCreditFriend3    = findViewById(R.id.lblCreditFriend3);
        // One typeface is loaded from the assets and shared by every label below, so the font file
        // is read once, not once per view.
        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");
        revive.setTypeface(custom_font1);
        revive1.setTypeface(custom_font1);
        revive2.setTypeface(custom_font1);
        revive3.setTypeface(custom_font1);
        lblCredit.setTypeface(custom_font1);
        lblCreditFriend1.setTypeface(custom_font1);
        lblCreditFriend2.setTypeface(custom_font1);
        lblCreditFriend3.setTypeface(custom_font1);
        apBtn.setTypeface(custom_font1);
        manaBtn.setTypeface(custom_font1);
        hpBtn.setTypeface(custom_font1);

        // The stat arrays start out empty rather than null.
        arrayValues = new String[0];
        arrayValues1 = new String[0];
        arrayValue2 = new String[0];
        arrayValue3 = new String[0];

        sel_index = 0;
        // The first draw happens here instead of waiting for a tick, and the repeating refresh
        // starts one second later.
        getState();
        timer.postDelayed(runnable,1000);
    }

    // Refreshes the displayed state once per second
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getState();
            // Each run schedules the next one, so the chain continues until removeCallbacks in
            // onDestroy clears the pending post.
            timer.postDelayed(this,1000);
        }


    };

    @Override
    protected void onDestroy()
    {
        // The refresh stops with the screen.
        timer.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onDetails disables this button before leaving. Re-enabling it here makes it usable again
        // whenever this screen returns to the front.
        btnLastPage.setEnabled(true);
    }
    @Override
    public void onBackPressed() {

    }

    public void charButton(View view)
    {
        finish();
        // Called right after finish so the slide animation is used for the exit.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void onDetails(View view)
    {
        // Disabled before finishing so a second tap cannot start another MainCharController while
        // this screen closes.
        btnLastPage.setEnabled(false);
        finish();
        Intent intent = new Intent(MainDisplayController.this,MainCharController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    public void inviteButton(View view)
    {
        // Hands this activity to the book handler's shareItem.
        MyApp app    = (MyApp) this.getApplication();
        app.getBookHandler().shareItem(MainDisplayController.this);
    }

    public void onPrev(View view)
    {
        // Moves the window one entry further along the list, but only while an entry exists at
        // sel_index+1. With 5 characters, sel_index climbs 0, 1, 2, 3, 4. At 4 the check 5 > 5
        // fails, leaving slot 1 filled and slots 2 and 3 empty.
        if( ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.size() > sel_index +1)
        {
            sel_index++;
            displayPlayers();
        }
    }

    public void onNext(View view)
    {
        // Moves the window back by one and stops at 0, so get(sel_index) never receives a negative
        // index.
        if( (sel_index-1) >= 0)
        {
            sel_index--;
            displayPlayers();
        }
    }

    public void flag()
    {
        // Sends the id saved by the last report tap, passing this activity, two nulls and true as
        // the other arguments.
        if(char_for_flag != 0)
            ((MyApp)this.getApplication()).getBookHandler().flag_character(char_for_flag, MainDisplayController.this, null, null,true);
    }

    public void onReport1(View view)
    {
        // This targets slot 1, entry sel_index of campaign_characters. The size check guards the get below.
        if( ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.size() > sel_index)
        {
            // show() returns at once without waiting for a choice, so char_for_flag is set below
            // before the user can tap OK. Cancel only closes the dialog, and setCancelable(false)
            // keeps back or an outside tap from dismissing it.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("Are you sure you want to report this player for innappropriate content?")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which)
                        {
                            MainDisplayController.this.flag();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .show();

            SRCharacterInfo char_info = ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.get(sel_index);
            char_for_flag = char_info.character_id;
        }
    }

    public void onReport2(View view)
    {
        // This targets slot 2, entry sel_index+1. Without it, get(sel_index+1) would throw.
        if( ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.size() > sel_index + 1)
        {
            // Same flow as onReport1, for the entry drawn in slot 2.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("Are you sure you want to report this player for innappropriate content?")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which)
                        {
                            MainDisplayController.this.flag();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .show();

            SRCharacterInfo char_info = ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.get(sel_index+1);
            char_for_flag = char_info.character_id;
        }
    }

    public void onReport3(View view)
    {
        // This targets slot 3, entry sel_index+2. Without it, get(sel_index+2) would throw.
        if( ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.size() > sel_index + 2)
        {
            // Same flow as onReport1, for the entry drawn in slot 3.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("Are you sure you want to report this player for innappropriate content?")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which)
                        {
                            MainDisplayController.this.flag();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .show();

            SRCharacterInfo char_info = ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.get(sel_index+2);
            char_for_flag = char_info.character_id;
        }
    }
    public void onCredit(View view)
    {
        // Opens MainPaypalController on top without finishing this screen, so returning from it
        // lands back here.
        Intent intent = new Intent(MainDisplayController.this,MainPaypalController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
    public void onRevive(View view)
    {
        ((MyApp)this.getApplication()).getBookHandler().reviving_character(((MyApp)this.getApplication()).getBookHandler().char_id, MainDisplayController.this, null, null,true);
    }

    /**
     * Fills the three slots from campaign_characters starting at sel_index. Each slot takes one of
     * three states: alive (name, class, stats table, dimmed portrait), dead (name with Defeated,
     * plus a revive panel with credits) or empty (invite button and placeholder). Every branch
     * sets the visibility of all seven of the slot's invite, placeholder, text, revive, table and
     * panel views, so a slot that changes state between ticks keeps nothing from its old state.
     */
    public void displayPlayers()
    {
        // Returns before touching any slot while the data or the list is missing, so the slots
        // keep what they showed last.
        if( (((MyApp)this.getApplication()).getBookHandler().current_data == null) ||
                (((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters == null) )
            return;
        int counter = ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.size();

        // Three slots show up to three characters at once, so the paging buttons appear only from
        // 4 characters up. With 3 characters at sel_index 0, all of them fit.
        if(counter < 4)
        {
            nextBtn.setVisibility(View.INVISIBLE);
            prevBtn.setVisibility(View.INVISIBLE);
        }
        else
        {
            nextBtn.setVisibility(View.VISIBLE);
            prevBtn.setVisibility(View.VISIBLE);
        }


        // Slot 1 is filled only when the list has an entry at sel_index; otherwise the else branch
        // turns it into an invite slot. The report button shows for both alive and dead entries.
        if((counter > sel_index) && (((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.size() > sel_index))
        {
            btnReport1.setVisibility(View.VISIBLE);
            SRCharacterInfo char_info = ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.get(sel_index);

            // Eleven display strings in arrayAttrs order, formatted with the default locale.
            // Health and ability points pair the current value with the maximum, so 30 of 50
            // health shows as "30/50".
            String[] arrayValues1 = new String[] {
                    String.format(Locale.getDefault(), "%d", char_info.level),
                    String.format(Locale.getDefault(), "%d/%d", char_info.health_points, char_info.max_health_points),
                    String.format(Locale.getDefault(), "%d/%d", char_info.ability_points, char_info.max_ability_points),
                    String.format(Locale.getDefault(), "%d", char_info.action_points),
                    String.format(Locale.getDefault(), "%d", char_info.strength),
                    String.format(Locale.getDefault(), "%d", char_info.agility),
                    String.format(Locale.getDefault(), "%d", char_info.intelligence),
                    String.format(Locale.getDefault(), "%d", char_info.charisma),
                    String.format(Locale.getDefault(), "%d", char_info.physical_armor),
                    String.format(Locale.getDefault(), "%d", char_info.magical_armor),
                    String.format(Locale.getDefault(), "%d", char_info.money),
            };
            // A dead character gets the revive panel in place of its stats table and portrait.
            if(char_info.dead == true)
            {
                revive1.setText(String.format("%s\nDefeated",char_info.character_name));
                revive1.setVisibility(View.VISIBLE);
                // The credits in this panel come from current_data.credits, the same value the
                // player's own panel reads, not from the character entry.
                setTextWithDiamond(String.format(" Credits : %s",((MyApp)this.getApplication()).getBookHandler().current_data.credits),lblCreditFriend1);
                txtInvite1.setVisibility(View.INVISIBLE);
                btnInvite1.setVisibility(View.INVISIBLE);
                imgInvite1.setVisibility(View.INVISIBLE);
                imgEmptyChar1.setVisibility(View.INVISIBLE);
                viewReviveFriend1.setVisibility(View.VISIBLE);
                friendFirstTableView.setVisibility(View.INVISIBLE);
            }
            else
            {
                // Name and class on two lines.
                txtInvite1.setText(String.format("%s\n%s",char_info.character_name,char_info.class_name));
                imgInvite1.setVisibility(View.VISIBLE);
                txtInvite1.setVisibility(View.VISIBLE);
                revive1.setVisibility(View.INVISIBLE);
                friendFirstTableView.setVisibility(View.VISIBLE);
                btnInvite1.setVisibility(View.INVISIBLE);
                imgEmptyChar1.setVisibility(View.INVISIBLE);
                viewReviveFriend1.setVisibility(View.INVISIBLE);
                assert friendFirstTableView != null;
                // A fresh adapter is built on every tick, pairing arrayAttrs, the values above and
                // arrayImagesArray row by row.
                lviewAdapter = new ListViewAdapterDisplay(this,arrayAttrs,arrayValues1,arrayImagesArray);
                friendFirstTableView.setAdapter(lviewAdapter);

                friendFirstTableView = findViewById(R.id.friendFirstTableView);
                // The portrait is fetched only when the entry has an image with a URL.
                // fit().centerCrop() scales it to fill the view's bounds and crops the rest.
                if(char_info.image != null && char_info.image.MOBILE_ATTR_URL != null)
                    Picasso.with(this).load(char_info.image.MOBILE_ATTR_URL).fit().centerCrop().into(imgInvite1);


                // setImageAlpha takes 0 to 255, so 125 dims the picture to about half. Older
                // versions fall back to the view-wide setAlpha of 0.5, which dims the background
                // as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    imgInvite1.setImageAlpha(125);
                }
                else
                {
                    imgInvite1.setAlpha((float) .5);
                }

            }
        }
        else
        {
            // No entry at sel_index: the slot becomes an invite placeholder and hides its report
            // button, since there is no character id to report.
            imgInvite1.setVisibility(View.INVISIBLE);
            btnInvite1.setVisibility(View.VISIBLE);
            imgEmptyChar1.setVisibility(View.VISIBLE);
            txtInvite1.setVisibility(View.INVISIBLE);
            revive1.setVisibility(View.INVISIBLE);
            btnReport1.setVisibility(View.INVISIBLE);
            friendFirstTableView = findViewById(R.id.friendFirstTableView);
            assert friendFirstTableView != null;
            friendFirstTableView.setVisibility(View.INVISIBLE);
            viewReviveFriend1.setVisibility(View.INVISIBLE);
        }


        // Slot 2 repeats slot 1's three states for the entry at sel_index+1.
        if((counter > sel_index+1) && (((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.size() > sel_index + 1))
        {
            btnReport2.setVisibility(View.VISIBLE);
            SRCharacterInfo char_info = ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.get(sel_index+1);
            String[] arrayValue2 = new String[] {
                    String.format(Locale.getDefault(), "%d", char_info.level),
                    String.format(Locale.getDefault(), "%d/%d", char_info.health_points,char_info.max_health_points),
                    String.format(Locale.getDefault(), "%d/%d", char_info.ability_points,char_info.max_ability_points),
                    String.format(Locale.getDefault(), "%d", char_info.action_points),
                    String.format(Locale.getDefault(), "%d", char_info.strength),
                    String.format(Locale.getDefault(), "%d", char_info.agility),
                    String.format(Locale.getDefault(), "%d", char_info.intelligence),
                    String.format(Locale.getDefault(), "%d", char_info.charisma),
                    String.format(Locale.getDefault(), "%d", char_info.physical_armor),
                    String.format(Locale.getDefault(), "%d", char_info.magical_armor),
                    String.format(Locale.getDefault(), "%d", char_info.money),
            };
            if(char_info.dead == true)
            {
                revive2.setText(String.format("%s\nDefeated",char_info.character_name));
                revive2.setVisibility(View.VISIBLE);
                // Credits go to lblCreditFriend2, read from current_data as in slot 1.
                setTextWithDiamond(String.format(" Credits : %s",((MyApp)this.getApplication()).getBookHandler().current_data.credits),lblCreditFriend2);
                txtInvite2.setVisibility(View.INVISIBLE);
                btnInvite2.setVisibility(View.INVISIBLE);
                imgEmptyChar2.setVisibility(View.INVISIBLE);
                friendSecondTableView.setVisibility(View.INVISIBLE);
                imgInvite2.setVisibility(View.INVISIBLE);
                viewReviveFriend2.setVisibility(View.VISIBLE);
            }
            else
            {
                imgInvite2.setVisibility(View.VISIBLE);
                txtInvite2.setText(String.format("%s\n%s",char_info.character_name,char_info.class_name));
                btnInvite2.setVisibility(View.INVISIBLE);
                imgEmptyChar2.setVisibility(View.INVISIBLE);
                txtInvite2.setVisibility(View.VISIBLE);
                revive2.setVisibility(View.INVISIBLE);
                friendSecondTableView = findViewById(R.id.friendSecondTableView);
                friendSecondTableView.setVisibility(View.VISIBLE);
                // A fresh adapter for slot 2, built the same way as slot 1's.
                lviewAdapter = new ListViewAdapterDisplay(this,arrayAttrs,arrayValue2,arrayImagesArray);
                assert friendSecondTableView != null;
                friendSecondTableView.setAdapter(lviewAdapter);
                viewReviveFriend2.setVisibility(View.INVISIBLE);
                if(char_info.image != null && char_info.image.MOBILE_ATTR_URL != null)
                    Picasso.with(this).load(char_info.image.MOBILE_ATTR_URL).fit().centerCrop().into(imgInvite2);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    imgInvite2.setImageAlpha(125);
                }
                else
                {
                    imgInvite2.setAlpha((float) .5);
                }
            }
        }
        else
        {
            // No entry at sel_index+1, so slot 2 shows the invite placeholder and hides its report
            // button.
            imgInvite2.setVisibility(View.INVISIBLE);
            revive2.setVisibility(View.INVISIBLE);
            btnReport2.setVisibility(View.INVISIBLE);
            btnInvite2.setVisibility(View.VISIBLE);
            imgEmptyChar2.setVisibility(View.VISIBLE);
            txtInvite2.setVisibility(View.INVISIBLE);
            viewReviveFriend2.setVisibility(View.INVISIBLE);
            friendSecondTableView = findViewById(R.id.friendSecondTableView);
            assert friendSecondTableView != null;
            friendSecondTableView.setVisibility(View.INVISIBLE);
        }



        // Slot 3 uses the entry at sel_index+2. With 4 characters and sel_index 2, slots 1 and 2
        // show entries 2 and 3, and this slot is empty.
        if((counter > sel_index+2) && (((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.size() > sel_index + 2))
        {
            btnReport3.setVisibility(View.VISIBLE);
            SRCharacterInfo char_info = ((MyApp)this.getApplication()).getBookHandler().current_data.campaign_characters.get(sel_index+2);

            String[] arrayValue3 = new String[] {
                    String.format(Locale.getDefault(), "%d", char_info.level),
                    String.format(Locale.getDefault(), "%d/%d", char_info.health_points, char_info.max_health_points),
                    String.format(Locale.getDefault(), "%d/%d", char_info.ability_points, char_info.max_ability_points),
                    String.format(Locale.getDefault(), "%d", char_info.action_points),
                    String.format(Locale.getDefault(), "%d", char_info.strength),
                    String.format(Locale.getDefault(), "%d", char_info.agility),
                    String.format(Locale.getDefault(), "%d", char_info.intelligence),
                    String.format(Locale.getDefault(), "%d", char_info.charisma),
                    String.format(Locale.getDefault(), "%d", char_info.physical_armor),
                    String.format(Locale.getDefault(), "%d", char_info.magical_armor),
                    String.format(Locale.getDefault(), "%d", char_info.money),
            };
            if(char_info.dead == true)
            {
                txtInvite3.setVisibility(View.INVISIBLE);
                revive3.setText(String.format("%s\nDefeated",char_info.character_name));
                revive3.setVisibility(View.VISIBLE);
                setTextWithDiamond(String.format(" Credits : %s",((MyApp)this.getApplication()).getBookHandler().current_data.credits),lblCreditFriend3);
                btnInvite3.setVisibility(View.INVISIBLE);
                imgEmptyChar3.setVisibility(View.INVISIBLE);
                friendThirdTableView.setVisibility(View.INVISIBLE);
                imgInvite3.setVisibility(View.INVISIBLE);
                viewReviveFriend3.setVisibility(View.VISIBLE);
            }
            else
            {
                imgInvite3.setVisibility(View.VISIBLE);
                txtInvite3.setText(String.format("%s\n%s",char_info.character_name,char_info.class_name));
                btnInvite3.setVisibility(View.INVISIBLE);
                imgEmptyChar3.setVisibility(View.INVISIBLE);
                viewReviveFriend3.setVisibility(View.INVISIBLE);
                txtInvite3.setVisibility(View.VISIBLE);
                revive3.setVisibility(View.INVISIBLE);
                // The third table's layout id is friendThreadTableView, the same id onCreate used.
                friendThirdTableView = findViewById(R.id.friendThreadTableView);
                friendThirdTableView.setVisibility(View.VISIBLE);
                lviewAdapter = new ListViewAdapterDisplay(this,arrayAttrs,arrayValue3,arrayImagesArray);
                assert friendThirdTableView != null;
                friendThirdTableView.setAdapter(lviewAdapter);
                if(char_info.image != null && char_info.image.MOBILE_ATTR_URL != null)
                    Picasso.with(this).load(char_info.image.MOBILE_ATTR_URL).fit().centerCrop().into(imgInvite3);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    imgInvite3.setImageAlpha(125);
                }
                else
                {
                    imgInvite3.setAlpha((float) .5);
                }
            }
        }
        else
        {

            // No entry at sel_index+2, so slot 3 becomes an invite placeholder.
            viewReviveFriend3.setVisibility(View.INVISIBLE);
            btnReport3.setVisibility(View.INVISIBLE);
            imgEmptyChar3.setVisibility(View.VISIBLE);
            imgInvite3.setVisibility(View.INVISIBLE);
            btnInvite3.setVisibility(View.VISIBLE);
            txtInvite3.setVisibility(View.INVISIBLE);
            revive3.setVisibility(View.INVISIBLE);
            friendThirdTableView = findViewById(R.id.friendThreadTableView);
            assert friendThirdTableView != null;
            friendThirdTableView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws the player's own panel from character_attributes and does nothing while that is null.
     * Its table has twelve rows because credits come first.
     */
    public void display_self()
    {
        if(((MyApp)this.getApplication()).getBookHandler().character_attributes != null)
        {
            // Falls back to "0" when either current_data or its credits is missing.
            String strCredit = "0";
            if( (((MyApp)this.getApplication()).getBookHandler().current_data != null) &&
                    (((MyApp)this.getApplication()).getBookHandler().current_data.credits != null))
                strCredit = ((MyApp)this.getApplication()).getBookHandler().current_data.credits;

            // Twelve strings in arrayMyAttrs order: credits as given, the rest as numbers. Level 7
            // and health 12 of 40, for example, give "7" and "12/40".
            String[] arrayValues = new String[] {
                    //credit
                    String.format("%s", strCredit),
                    String.format(Locale.getDefault(), "%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.level),
                    String.format(Locale.getDefault(), "%d/%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.health_points, ((MyApp) this.getApplication()).getBookHandler().character_attributes.max_health_points),
                    String.format(Locale.getDefault(), "%d/%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.ability_points, ((MyApp) this.getApplication()).getBookHandler().character_attributes.max_ability_points),
                    String.format(Locale.getDefault(), "%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.action_points),
                    String.format(Locale.getDefault(), "%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.strength),
                    String.format(Locale.getDefault(), "%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.agility),
                    String.format(Locale.getDefault(), "%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.intelligence),
                    String.format(Locale.getDefault(), "%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.charisma),
                    String.format(Locale.getDefault(), "%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.physical_armor),
                    String.format(Locale.getDefault(), "%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.magical_armor),
                    String.format(Locale.getDefault(), "%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.money),
            };
            // A dead character hides the stats table and portrait and shows the revive panel
            // instead.
            if(((MyApp)this.getApplication()).getBookHandler().character_attributes.dead == true)
            {
                txtState.setVisibility(View.INVISIBLE);
                // The name comes from the handler's char_name, not from character_attributes.
                revive.setText(String.format("%s\nDefeated!",((MyApp) this.getApplication()).getBookHandler().char_name));
                revive.setVisibility(View.VISIBLE);
                // Without current_data the label shows 0 credits rather than reading from a null
                // object.
                if(((MyApp)this.getApplication()).getBookHandler().current_data != null)
                    setTextWithDiamond(String.format(" Credits : %s",((MyApp)this.getApplication()).getBookHandler().current_data.credits),lblCredit);
                else
                    setTextWithDiamond(String.format(" Credits : %s",0),lblCredit);
                userTableView.setVisibility(View.INVISIBLE);
                imgCharacter.setVisibility(View.INVISIBLE);
                viewRevive.setVisibility(View.VISIBLE);
            }
            else
            {
                txtState.setVisibility(View.VISIBLE);
                txtState.setText(String.format("%s\n%s\n", ((MyApp) this.getApplication()).getBookHandler().char_name,((MyApp) this.getApplication()).getBookHandler().character_attributes.class_name));
                revive.setVisibility(View.INVISIBLE);
                userTableView.setVisibility(View.VISIBLE);
                // Built from the twelve-entry arrays, so credits appear as the first row with the
                // diamond icon.
                lviewAdapter = new ListViewAdapterDisplay(this, arrayMyAttrs, arrayValues, arrayMyImagesArray);
                assert userTableView != null;
                userTableView.setAdapter(lviewAdapter);
                imgCharacter.setVisibility(View.VISIBLE);
                viewRevive.setVisibility(View.INVISIBLE);
                if(((MyApp)this.getApplication()).getBookHandler().character_attributes.image.MOBILE_ATTR_URL != null)
                    Picasso.with(this).load(((MyApp)this.getApplication()).getBookHandler().character_attributes.image.MOBILE_ATTR_URL).fit().centerCrop().into(imgCharacter);
                // Dims the portrait to about half, as in the slots.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    imgCharacter.setImageAlpha(125);
                }
                else
                {
                    imgCharacter.setAlpha((float) .5);
                }
            }
        }
    }
    /**
     * Runs at start, on each tick, and is where the header counters are refreshed. Without
     * character_attributes nothing on the screen changes, not even the slots, because the return
     * comes before display_self and displayPlayers.
     */
    public void getState()
    {
        if(((MyApp)this.getApplication()).getBookHandler().character_attributes == null)
            return;

        // manaBtn shows ability points as current/max, hpBtn shows health the same way, and apBtn
        // shows action points as one number.
        hpBtn.setText(String.format(Locale.getDefault(), "%d/%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.health_points, ((MyApp) this.getApplication()).getBookHandler().character_attributes.max_health_points));
        manaBtn.setText(String.format(Locale.getDefault(), "%d/%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.ability_points, ((MyApp) this.getApplication()).getBookHandler().character_attributes.max_ability_points));
        apBtn.setText(String.format(Locale.getDefault(), "%d", ((MyApp) this.getApplication()).getBookHandler().character_attributes.action_points));
        display_self();
        displayPlayers();
    }
    /**
     * Draws text after a diamond icon. The text is padded to " " + text + " ". For " Credits : 40"
     * the label becomes "  Credits : 40 ", with the first character drawn as the diamond.
     */
    public void setTextWithDiamond(String text,TextView label)
    {

        SpannableStringBuilder builder = new SpannableStringBuilder();


        builder.append(" ").append(text).append(" ");

        // The leading space is replaced by the diamond icon
        builder.setSpan(new ImageSpan(getApplicationContext(), R.drawable.red_diamond), 0, 1, 0);
        label.setText(builder);
    }

    /**
     * Revives slot 1, entry sel_index of campaign_characters. A character_id of 0 is treated as no
     * character, and no request is sent for it.
     */
    public void onRevive1(View view)
    {
        // The offsets in these three handlers match the slots displayPlayers draws, so each revive
        // button acts on the character shown in its slot at tap time.
        int counter = ((MyApp) this.getApplication()).getBookHandler().current_data.campaign_characters.size();


        if(counter > sel_index)
        {
            SRCharacterInfo char_info = ((MyApp) this.getApplication()).getBookHandler().current_data.campaign_characters.get(sel_index);
            if(char_info.character_id != 0)
                ((MyApp)this.getApplication()).getBookHandler().reviving_character(char_info.character_id, this, null, null,true);
        }
    }

    /**
     * Revives slot 2, entry sel_index+1. It needs that entry and a nonzero id.
     */
    public void onRevive2(View view)
    {
        // Same as onRevive1, one entry further along.
        int counter = ((MyApp) this.getApplication()).getBookHandler().current_data.campaign_characters.size();


        if(counter > sel_index + 1)
        {
            SRCharacterInfo char_info = ((MyApp) this.getApplication()).getBookHandler().current_data.campaign_characters.get(sel_index+1);
            if(char_info.character_id != 0)
                ((MyApp)this.getApplication()).getBookHandler().reviving_character(char_info.character_id, this, null, null,true);
        }
    }

    /**
     * Revives slot 3, entry sel_index+2. It needs that entry and a nonzero id.
     */
    public void onRevive3(View view)
    {
        // Same as onRevive1, two entries further along.
        int counter = ((MyApp) this.getApplication()).getBookHandler().current_data.campaign_characters.size();


        if(counter > sel_index + 2)
        {
            SRCharacterInfo char_info = ((MyApp) this.getApplication()).getBookHandler().current_data.campaign_characters.get(sel_index+2);
            if(char_info.character_id != 0)
                ((MyApp)this.getApplication()).getBookHandler().reviving_character(char_info.character_id, this, null, null,true);
        }
    }

}
