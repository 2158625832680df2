/*
 * Styles each RadioButton as it joins the group, giving it its own state-based background and text
 * colours. Because of this, checking a button through the normal RadioGroup logic is enough to
 * repaint it. Children that are not RadioButtons are added unchanged.
 */
package com.obravex.icmbapp.Segmentation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obravex.icmbapp.R;

/**
 * A RadioGroup drawn as a row of segments: the checked RadioButton is filled red with white
 * text, the others are white with red text and a red border. The radio circles are hidden.
 */
public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    // Inflation adds the children through here too.
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Calling super first keeps RadioGroup's own handling of the added button, including its
        // checked-state tracking.
        super.addView(child, index, params);
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            int red = getResources().getColor(R.color.colorTCRed);
            // The border is one dp rounded to whole pixels, for example 3 at density 3, and the
            // same value scales the 8dp vertical padding below.
            int stroke = Math.round(getResources().getDisplayMetrics().density);

            GradientDrawable checked = new GradientDrawable();
            checked.setColor(red);
            checked.setStroke(stroke, red);
            GradientDrawable unchecked = new GradientDrawable();
            unchecked.setColor(Color.WHITE);
            unchecked.setStroke(stroke, red);

            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked}, checked);
            // The empty state set matches every state, and a StateListDrawable uses its first
            // matching entry, so this entry must come after the checked one. The text colour list
            // below follows the same order.
            background.addState(new int[]{}, unchecked);
            button.setBackground(background);

            button.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                    new int[]{Color.WHITE, red}));
            // A transparent button drawable hides the radio circle but keeps the text.
            button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 8 * stroke, 0, 8 * stroke);
        }
    }
}
