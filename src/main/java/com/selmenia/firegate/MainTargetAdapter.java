/*
 * Binds targets into list rows showing a name, a health bar that turns red at 30% or less, a
 * health text, a radio mark for the chosen row, and up to four restriction icons paged with left
 * and right arrows. The paging state (the restriction copy, the page index, the icon views and
 * current) is shared across the whole adapter, not kept per row. Each bind points it at the row
 * being drawn, and every arrow or icon tap first calls use to take it back for its own row. An
 * icon tap shows that restriction's name and help text for 8000 ms through the controller.
 */
package com.selmenia.firegate;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmenia.firegate.models.SRRestriction;
import com.selmenia.firegate.models.SRTarget;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

class MainTargetAdapter extends BaseAdapter {

    /**
     * Read directly by getCount and getItem, so changes to this list show on the next redraw.
     */
    private ArrayList<SRTarget> targets;
    MainTargetController context;
    int resource;
    /**
     * Offset into Restrictions of the entry shown on the first icon.
     */
    int index = 0;
    /**
     * A copy of the current target's restrictions, made in setRestrictions.
     */
    ArrayList<SRRestriction> Restrictions;
    ArrayList<ImageButton> icons = new ArrayList<>();
    /**
     * The target that Restrictions, index and icons belong to: the row bound last, or the row
     * whose arrow or icon was tapped last.
     */
    SRTarget current;

    /**
     * Position of the chosen row, compared with each row's position; it starts at 0, so the first
     * row is drawn as chosen until it is changed.
     */
    public long action_index = 0;

    MainTargetAdapter(MainTargetController context, int resource, ArrayList<SRTarget> targets) {

        this.context = context;
        this.resource = resource;
        this.targets = targets;

    }

    @Override
    public int getCount() {
        return targets.size();
    }

    @Override
    public Object getItem(int position) {
        return targets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        LayoutInflater layoutInflater = context.getLayoutInflater();
        ViewHolder viewHolder;

        // Views are looked up once per inflated row and kept in its tag; recycled rows reuse them.
        if (rowView == null) {
            rowView = layoutInflater.inflate(resource, null);

            viewHolder = new ViewHolder();
            viewHolder.txtViewTitle = rowView.findViewById(R.id.textOffer);
            viewHolder.characterHp = rowView.findViewById(R.id.textView5);
            viewHolder.radioButton = rowView.findViewById(R.id.imageButton3);

            viewHolder.progressBar = rowView.findViewById(R.id.progressBar);
            viewHolder.progressBarRed = rowView.findViewById(R.id.progressBarRed);

            viewHolder.btnLeft = rowView.findViewById(R.id.btnLeft);
            viewHolder.btnRight = rowView.findViewById(R.id.btnRight);
            viewHolder.target1 = rowView.findViewById(R.id.target1);
            viewHolder.target2 = rowView.findViewById(R.id.target2);
            viewHolder.target3 = rowView.findViewById(R.id.target3);
            viewHolder.target4 = rowView.findViewById(R.id.target4);

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // icons must be set to this row before setRestrictions, because updateIcons draws into
        // whatever icons holds.
        icons = iconsOf(viewHolder);

        SRTarget currentItem = targets.get(position);

        // Restrictions and index are adapter-wide, and each bind replaces them with this row's
        // list and resets index to 0. A tap on another row's arrow or icon takes them back.
        setRestrictions(currentItem.restrictions, viewHolder);
        current = currentItem;

        viewHolder.txtViewTitle.setText(currentItem.CHARACTER_NAME.trim());

        double max_health = currentItem.MAX_HEALTH_POINTS;
        double current_health = currentItem.HEALTH_POINTS;
        // Worked example: 45 of 150 gives 0.3 and health 30; the division is in double, so a zero
        // maximum gives a non-finite ratio rather than an exception.
        double health_percent = current_health / max_health;
        int health = (int)(100 * health_percent);


        // Low health is shown with the red bar
        if (health_percent <= 0.3f) {
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.progressBarRed.setVisibility(View.VISIBLE);
            viewHolder.progressBarRed.setProgress(health);
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressBarRed.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setProgress(health);
        }


        // Both values are rounded to whole numbers, e.g. "45/150".
        String health_text = String.format(Locale.getDefault(), "%.0f/%.0f", current_health, max_health);
        viewHolder.characterHp.setText(health_text);

        // Each bind marks the controller's confirm button as selected.
        context.btnConfirm.setSelected(true);

        // The chosen row gets the filled radio and gold title, the others the empty radio and
        // light gray.
        if (action_index == position) {
            viewHolder.radioButton.setImageResource(R.drawable.radio_on);
            viewHolder.txtViewTitle.setTextColor(ContextCompat.getColor(context, R.color.colorGold) );
        } else {
            viewHolder.radioButton.setImageResource(R.drawable.radio_off);
            viewHolder.txtViewTitle.setTextColor(ContextCompat.getColor(context, R.color.colorLightGray) );
        }

        viewHolder.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left stops at 0, and the icons are redrawn from the new index.
                use(currentItem, viewHolder);
                index--;
                if (index < 0)
                    index = 0;
                updateIcons();
            }
        });

        viewHolder.btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                use(currentItem, viewHolder);
                // With six restrictions and four icons, index goes 0, 1, 2, and the next step
                // gives 3 + 4 > 6, so it returns to 0.
                index++;
                // Right wraps back to 0 once the last icon has shown the end of the list.
                if (index + icons.size() > Restrictions.size())
                    index = 0;
                updateIcons();
            }
        });

        viewHolder.target1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                use(currentItem, viewHolder);
                // The first icon shows the restriction at index; updateIcons only makes an icon
                // visible when its entry exists. The message becomes "NAME: HELP_TEXT" when help
                // is non-empty, and an empty message shows nothing.
                String message = Restrictions.get(index + 0).NAME;

                String help = Restrictions.get(index + 0).HELP_TEXT;

                if (!help.equals(""))
                    message = String.format("%s: %s", message, help);

                if (message != null && message.length() > 0) context.showToastLong(context.coordinatorLayout, message, 8000);
            }
        });

        viewHolder.target2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                use(currentItem, viewHolder);
                // Same as the first icon, one entry further along.
                String message = Restrictions.get(index + 1).NAME;
                String help = Restrictions.get(index + 1).HELP_TEXT;

                if (!help.equals(""))
                    message = String.format("%s: %s", message, help);

                if (message != null && message.length() > 0) context.showToastLong(context.coordinatorLayout, message, 8000);
            }
        });

        viewHolder.target3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                use(currentItem, viewHolder);
                // Same as the first icon, two entries further along.
                String message = Restrictions.get(index + 2).NAME;
                String help = Restrictions.get(index + 2).HELP_TEXT;

                if (!help.equals(""))
                    message = String.format("%s: %s", message, help);

                if (message != null && message.length() > 0) context.showToastLong(context.coordinatorLayout, message, 8000);
            }
        });

        viewHolder.target4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                use(currentItem, viewHolder);
                // Same as the first icon, three entries further along.
                String message = Restrictions.get(index + 3).NAME;
                String help = Restrictions.get(index + 3).HELP_TEXT;

                if (!help.equals(""))
                    message = String.format("%s: %s", message, help);


                if (message != null && message.length() > 0) context.showToastLong(context.coordinatorLayout, message, 8000);
            }
        });

        return rowView;
    }

    /**
     * Local View Holder
     */

    private class ViewHolder {

        TextView txtViewTitle;
        TextView characterHp;
        ImageButton radioButton;
        ImageButton btnLeft;
        ImageButton btnRight;
        ProgressBar progressBar;
        ProgressBar progressBarRed;
        ImageButton target1;
        ImageButton target2;
        ImageButton target3;
        ImageButton target4;
    }


    /**
     * The two arrows are always shown or hidden together.
     */
    private void buttonsVisibility(int visibility, final ViewHolder viewHolder) {
        viewHolder.btnLeft.setVisibility(visibility);
        viewHolder.btnRight.setVisibility(visibility);
    }

    private void hideIcons() {
        for(int i = 0 ; i < icons.size(); i ++) {
            icons.get(i).setVisibility(View.INVISIBLE);
        }
    }

    private void showIcons(int i) {
        icons.get(i).setVisibility(View.VISIBLE);
    }

    /**
     * Hides all icons, then fills and shows icon i for each restriction index+i that exists; with
     * two restrictions at index 0, the first two icons show and the last two stay hidden.
     */
    private void updateIcons() {
        hideIcons();

        // Icon i shows restriction index+i.
        for(int i = 0 ; index + i < Restrictions.size() && i < icons.size(); i ++) {
            // A missing or empty icon path falls back to the bundled ico1 image; otherwise Picasso
            // loads the path into the icon.
            if (Restrictions.get(index + i).ICON_PATH == null || Restrictions.get(index + i).ICON_PATH.equals(""))
                icons.get(i).setImageResource(R.drawable.ico1);
            else
                Picasso.with(context).load(Restrictions.get(index + i).ICON_PATH).fit().centerCrop().into(icons.get(i));
            showIcons(i);
        }
    }

    /**
     * Takes this row's restrictions and icons when another row's are held, starting at index 0.
     */
    private void use(SRTarget item, ViewHolder viewHolder) {
        // When this row's state is already held, nothing changes, so its current page index is
        // kept.
        if (current == item)
            return;
        current = item;
        icons = iconsOf(viewHolder);
        setRestrictions(item.restrictions, viewHolder);
    }

    /**
     * The row's four restriction icons, in order.
     */
    private static ArrayList<ImageButton> iconsOf(ViewHolder viewHolder) {
        // The order ties target1 to target4 to offsets 0 to 3 in updateIcons and in the click
        // handlers.
        ArrayList<ImageButton> icons = new ArrayList<>();
        icons.add(viewHolder.target1);
        icons.add(viewHolder.target2);
        icons.add(viewHolder.target3);
        icons.add(viewHolder.target4);
        return icons;
    }

    /**
     * Copies the row's list and resets paging to the start; arrows appear only with five or more
     * restrictions, since four icons show a list of four or fewer in full.
     */
    private void setRestrictions(@SuppressWarnings("SameParameterValue") ArrayList<SRRestriction> rowRestrictions, final ViewHolder viewHolder) {
        Restrictions = new ArrayList<>();
        Restrictions.addAll(rowRestrictions);

        index = 0;

        if (Restrictions.size() < 5) {
            buttonsVisibility(View.INVISIBLE, viewHolder);
        } else {
            buttonsVisibility(View.VISIBLE, viewHolder);
        }
        updateIcons();
    }

}
