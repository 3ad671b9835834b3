// Stand-in for the irbottomnavigation bottom bar, which no registry here serves, written from
// DashboardFragment's calls: a row of items with a centre button in the middle.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {
    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private final ArrayList<TextView> itemViews = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int selected;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    /** This bar saves no state, so there is nothing to restore. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /** Adds an item and rebuilds the row: half the items, the centre button, the other half. */
    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        removeAllViews();
        itemViews.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() / 2) {
                addView(button("Library", 0, -1));
            }
            itemViews.add(button(items.get(i).name, items.get(i).icon, i));
            addView(itemViews.get(i));
        }
        paint();
    }

    private TextView button(final String name, int icon, final int index) {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(12);
        view.setText(name);
        if (icon != 0) {
            Drawable drawable = getContext().getDrawable(icon);
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
            view.setCompoundDrawables(null, drawable, null, null);
        } else {
            view.setBackgroundColor(0xFFFF4081);
            view.setTextColor(Color.WHITE);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (index < 0) {
                    listener.onCentreButtonClick();
                } else if (index == selected) {
                    listener.onItemReselected(index, name);
                } else {
                    selected = index;
                    paint();
                    listener.onItemClick(index, name);
                }
            }
        });
        return view;
    }

    private void paint() {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setTextColor(i == selected ? 0xFF3F51B5 : Color.DKGRAY);
        }
    }
}
