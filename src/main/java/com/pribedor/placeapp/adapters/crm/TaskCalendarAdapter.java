/*
 * Builds a Monday-first month grid, seven cells per week, for an AbsListView, and styles each day
 * cell. The constructor fills days with the trailing days of the previous month, every day of the
 * month, and the leading days of the next month so the last week is complete. In-month days also
 * go into daysOfMonth and are marked when the task map has an entry for their day number. getView
 * greys cells outside the month, tints today, shades alternate weeks and draws a filled circle
 * behind marked days.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class TaskCalendarAdapter extends BaseAdapter {
    /**
     * Every cell of the grid in display order, including the padding days from neighbouring
     * months.
     */
    private ArrayList<MyDate> days;
    /**
     * Only the days of the displayed month; these are the same instances as in days.
     */
    private ArrayList<MyDate> daysOfMonth;
    /**
     * A zero-based Calendar month, compared with each MyDate's month to decide whether a cell
     * belongs to the displayed month.
     */
    private int month;
    private int year;
    private int screenWidth;
    private int colorMain;
    private int colorNow;
    private float radius;
    public Context context;

    public TaskCalendarAdapter(Context con, int month, int year, LinkedHashMap<Integer, List<Task>> res) {
        screenWidth = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        days = new ArrayList<MyDate>();
        daysOfMonth= new ArrayList<MyDate>();
        context = con;
        this.month = month;
        this.year = year;
        radius = Utils.convertDpToPixel(15, context);
        colorMain = con.getResources().getColor(R.color.crm_main_color);
        // The same colour as the main colour at alpha 51 of 255, about 20% opacity, used for
        // today's cell.
        colorNow = Color.argb(51,Color.red(colorMain), Color.green(colorMain), Color.blue(colorMain));
        Calendar tDate = Calendar.getInstance();
        tDate.clear();
        tDate.set(year, month, 1);
        int weeklyNo = 0;
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this counts the days from Monday up to
        // the 1st. A month starting on Wednesday (4) gets 2 padding days, a Monday start gets 0
        // and a Sunday start gets 6.
        if (tDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            weeklyNo = 6;
        else
            weeklyNo = tDate.get(Calendar.DAY_OF_WEEK) - 2;
        for (int i = 0; i < weeklyNo; i++) {
            tDate.add(Calendar.DATE, -1);
            MyDate day = new MyDate();
            day.setDate(tDate.get(Calendar.DATE));
            day.setMonth(tDate.get(Calendar.MONTH));
            day.setYear(tDate.get(Calendar.YEAR));
            // Walking back one day at a time while inserting at index 0 keeps the padding days in
            // ascending order.
            days.add(0, day);
        }
        // Moves the calendar back to the 1st of the month before the main loop.
        tDate.add(Calendar.DATE, weeklyNo);
        while (tDate.get(Calendar.MONTH) == month) {
            MyDate day = new MyDate();
            day.setDate(tDate.get(Calendar.DATE));
            day.setMonth(tDate.get(Calendar.MONTH));
            day.setYear(tDate.get(Calendar.YEAR));
            // Task map keys are matched against the day number alone (1 to 31), not a full date.
            if(res.containsKey(day.getDate()))
            {
                day.setIdBackground(R.drawable.calendar_item_alert);
            }
            else
                day.setIdBackground(0);
            daysOfMonth.add(day);
            days.add(day);
            tDate.add(Calendar.DATE, 1);
        }
        // tDate is now the 1st of the next month, and its weekday decides the trailing padding.
        weeklyNo =  tDate.get(Calendar.DAY_OF_WEEK);
        if (weeklyNo > Calendar.MONDAY) {
            // For a weekday from Tuesday (3) to Saturday (7) this adds 8 minus the weekday,
            // covering days up to Saturday. For example, a next month starting on Thursday (5)
            // adds Thursday to Saturday, 3 days.
            for (int i = 0; i <= Calendar.SATURDAY - weeklyNo; i++) {
                MyDate day = new MyDate();
                day.setDate(tDate.get(Calendar.DATE));
                day.setMonth(tDate.get(Calendar.MONTH));
                day.setYear(tDate.get(Calendar.YEAR));
                days.add(day);
                tDate.add(Calendar.DATE, 1);
            }
            // After Saturday, tDate has moved on to Sunday, which is added here to close the week;
            // tDate is not advanced again.
            if (tDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                MyDate day = new MyDate();
                day.setDate(tDate.get(Calendar.DATE));
                day.setMonth(tDate.get(Calendar.MONTH));
                day.setYear(tDate.get(Calendar.YEAR));
                days.add(day);
            }
        } else if (weeklyNo == Calendar.SUNDAY) {
            MyDate day = new MyDate();
            day.setDate(tDate.get(Calendar.DATE));
            day.setMonth(tDate.get(Calendar.MONTH));
            day.setYear(tDate.get(Calendar.YEAR));
            days.add(day);
        }
    }
    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    /**
     * Only updates the field and does not rebuild the grid, but getView compares each cell against
     * the new value when deciding which cells count as in-month.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public MyDate getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return (position < 0 || position >= days.size())?null:days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View row = v;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.layout_day_item, parent, false);
        }
        // Width comes from the parent's width and height from the display width, each divided by
        // seven, so cells are square when the grid spans the screen.
        row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth() / 7, screenWidth / 7));
        MyDate d = getItem(position);
        TextView tvDay = (TextView) row.findViewById(R.id.tv_day_item);
        tvDay.setText(d.getDate() + "");
        // Padding days from neighbouring months are disabled and greyed without checking their
        // task marker.
        if (d.getMonth() != month) {
            tvDay.setEnabled(false);
            row.setBackgroundColor(Color.parseColor("#dfdfdf"));
            tvDay.setBackgroundResource(R.drawable.calendar_item);
            tvDay.setTextColor(Color.parseColor("#b1b1b1"));
        } else {
            tvDay.setEnabled(true);
            Calendar today = Calendar.getInstance();
            // Compared against the current clock on every bind, so today's highlight moves if the
            // grid is redrawn after midnight.
            if (today.get(Calendar.DATE) == d.getDate() && today.get(Calendar.MONTH) == d.getMonth() && today.get(Calendar.YEAR) == d.getYear()) {
                row.setBackgroundColor(colorNow);
            } else {
                // position / 7 is the week row, so even rows are white and odd rows light grey;
                // position 9, for example, is in row 1.
                if ((position / 7) % 2 == 0)
                    row.setBackgroundColor(Color.WHITE);
                else
                    row.setBackgroundColor(Color.parseColor("#f9f9f9"));
            }
            if(d.getIdBackground() != 0)
            {
                // The circle's diameter is twice the 15 dp radius converted to pixels, filled with
                // the main colour behind white text.
                ShapeDrawable cd = new ShapeDrawable(new OvalShape());
                cd.setIntrinsicHeight((int)(2*radius));
                cd.setIntrinsicWidth((int)(2*radius));
                cd.setBounds(new Rect(0, 0, (int)(2*radius), (int)(2*radius)));
                cd.getPaint().setColor(colorMain);
                tvDay.setBackgroundDrawable(cd);
                tvDay.setTextColor(Color.WHITE);
            }
            else
            {
                tvDay.setBackgroundResource(R.drawable.calendar_item);
                tvDay.setTextColor(Color.parseColor("#b1b1b1"));
            }
        }
        return row;
    }

    /**
     * Relies on MyDate equality. A day taken from getItem for an in-month cell is the very
     * instance stored in daysOfMonth, so it matches.
     */
    public boolean isDayOfMonth(MyDate day) {
        return daysOfMonth.contains(day);
    }


}
