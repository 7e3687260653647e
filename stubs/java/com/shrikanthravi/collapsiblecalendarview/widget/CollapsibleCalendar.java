/*
 * Draws only a month grid with previous and next buttons, one tappable cell per day, and starts
 * with today selected; unlike the library's calendar, it never collapses to a single week, so it
 * never calls onWeekChange.
 */
package com.shrikanthravi.collapsiblecalendarview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shrikanthravi.collapsiblecalendarview.data.Day;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the collapsible calendar library, which no registry serves: a month calendar that
 * shows the month's days, moves to the previous and next month, and takes a day tap. It calls the
 * listener's onDaySelect and onMonthChange.
 */
public class CollapsibleCalendar extends LinearLayout {

    public interface CalendarListener {
        void onDaySelect();

        void onItemClick(View view);

        void onDataUpdate();

        void onMonthChange();

        void onWeekChange(int position);
    }

    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private final GridLayout days;
    private CalendarListener listener;
    private Day selectedDay;

    public CollapsibleCalendar(Context context) {
        this(context, null);
    }

    public CollapsibleCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        selectedDay = new Day(month.get(Calendar.YEAR), month.get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(monthButton("<", -1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(monthButton(">", 1));
        addView(header);

        days = new GridLayout(context);
        days.setColumnCount(7);
        addView(days);
        showMonth();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public Day getSelectedDay() {
        return selectedDay;
    }

    /** The shown month, 0-based. */
    public int getMonth() {
        return month.get(Calendar.MONTH);
    }

    public int getYear() {
        return month.get(Calendar.YEAR);
    }

    private Button monthButton(String label, final int step) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, step);
                showMonth();
                if (listener != null) {
                    listener.onMonthChange();
                }
            }
        });
        return button;
    }

    private void showMonth() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        days.removeAllViews();
        // blank cells up to the weekday of the 1st, Sunday first
        for (int i = 1; i < month.get(Calendar.DAY_OF_WEEK); i++) {
            days.addView(new TextView(getContext()));
        }
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            final int dayOfMonth = d;
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(d));
            cell.setGravity(Gravity.CENTER);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDay = new Day(getYear(), getMonth(), dayOfMonth);
                    if (listener != null) {
                        listener.onItemClick(v);
                        listener.onDaySelect();
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            days.addView(cell, params);
        }
    }
}
