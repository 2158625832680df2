package com.obravex.icmbapp.DatePicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;

/**
 * A scrollable row of day cells (weekday and day of month) with an optional "Today" button.
 * Set it up with the chained setters, then init(). Each cell is tagged with its date
 * "yyyy-MM-dd"; the selected one is painted with the selected colour.
 */
public class HorizontalPicker extends LinearLayout {

    DatePickerListener listener;
    int days;
    int offset;
    int dateSelectedColor;
    boolean showTodayButton;
    HorizontalScrollView scrollView;
    LinearLayout daysLayout;
    TextView selectedCell;

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalPicker setListener(DatePickerListener listener) {
        this.listener = listener;
        return this;
    }

    public HorizontalPicker setDays(int days) {
        this.days = days;
        return this;
    }

    // Days shown before today.
    public HorizontalPicker setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public HorizontalPicker setDateSelectedColor(int color) {
        this.dateSelectedColor = color;
        return this;
    }

    public HorizontalPicker showTodayButton(boolean show) {
        this.showTodayButton = show;
        return this;
    }

    public void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);

        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        daysLayout = new LinearLayout(getContext());
        scrollView.addView(daysLayout);
        addView(scrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        DateTime first = new DateTime().withTimeAtStartOfDay().minusDays(offset);
        for (int i = 0; i < days; i++) {
            final DateTime day = first.plusDays(i);
            TextView cell = new TextView(getContext());
            cell.setText(day.toString("EEE") + "\n" + day.getDayOfMonth());
            cell.setTag(day.toString("yyyy-MM-dd"));
            cell.setContentDescription(day.toString("yyyy-MM-dd"));
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.WHITE);
            cell.setPadding(padding, padding, padding, padding);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDate(day);
                }
            });
            daysLayout.addView(cell);
        }

        if (showTodayButton) {
            Button today = new Button(getContext());
            today.setText("Today");
            today.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDate(new DateTime());
                }
            });
            addView(today);
        }
    }

    /**
     * Highlights the day's cell, scrolls it into the middle of the row and tells the listener
     * the start of that day.
     */
    public void setDate(DateTime date) {
        DateTime day = date.withTimeAtStartOfDay();
        if (selectedCell != null) {
            selectedCell.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedCell = daysLayout.findViewWithTag(day.toString("yyyy-MM-dd"));
        if (selectedCell != null) {
            selectedCell.setBackgroundColor(dateSelectedColor);
            final View cell = selectedCell;
            // Posted so the row has been laid out when it scrolls.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(cell.getLeft() - (scrollView.getWidth() - cell.getWidth()) / 2, 0);
                }
            });
        }
        listener.onDateSelected(day);
    }
}
