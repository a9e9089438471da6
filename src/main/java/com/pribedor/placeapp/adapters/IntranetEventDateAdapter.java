/*
 * Builds a Monday-first grid of day cells for one month and draws each cell. The constructor
 * computes all cells once: the previous month's days that fill the first row, every day of the
 * requested month, then the next month's days up to the closing Sunday. A day of the requested
 * month is marked when the event map has an entry for its day number. getView styles each cell by
 * whether it is in the month, is today, sits in an odd week row or has events, with every seven
 * positions forming one week row.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class IntranetEventDateAdapter extends BaseAdapter {

	/**
	 * Every cell in grid order, including the neighbouring months' days, so its size is the cell
	 * count.
	 */
	private ArrayList<MyDate> days = new ArrayList<MyDate>();
	private int month;
	private int year;
	private int screenWidth;
	public Context context;
	/**
	 * Only the requested month's days, in order.
	 */
	private ArrayList<MyDate> daysOfMonth = new ArrayList<MyDate>();
	private float radius;
	private int colorNav;
	private int colorNow;
	
	public IntranetEventDateAdapter(Context context, int month, int year, LinkedHashMap<Integer,List<IntranetEvent>> res) {
		super();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		screenWidth = display.getWidth();
		
		this.context = context;	
		this.month = month;
		this.year = year;
		
		// Radius of the event circle, 15dp in pixels; getView draws the circle at twice this size.
		radius = Utils.convertDpToPixel(15, context);
		
		String color = ConfigsDataHelper.getInstance(context).getConfig("color_nav", null);				
		colorNav = Color.parseColor("#" + color);
		// The navigation colour at alpha 51 of 255, so today's cell gets a light tint of it.
		colorNow = Color.argb(51, Color.red(colorNav), Color.green(colorNav), Color.blue(colorNav));
		
		int dayMinus;
		
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, 1);
		
		// Counts the previous-month days needed so the first row starts on Monday. Calendar
		// numbers Sunday as 1 and Saturday as 7, so a Tuesday first gives 3 - 2 = 1 leading day,
		// and a Sunday first needs all six days from Monday to Saturday.
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			dayMinus = 6;
		}
		else {
			dayMinus = cal.get(Calendar.DAY_OF_WEEK) - 2;
		}
		
		for (int i = 0; i < dayMinus; i++) {
			cal.add(Calendar.DATE, -1);
			
			MyDate md = new MyDate();
			md.setDate(cal.get(Calendar.DATE));
			md.setMonth(cal.get(Calendar.MONTH));
			md.setYear(cal.get(Calendar.YEAR));
			
			// Walking backwards yields the days newest first, so each one is inserted at the front
			// to keep the list ascending.
			days.add(0, md);
		}
		
		// Returns the calendar to the first of the month after the backward walk.
		cal.add(Calendar.DATE, dayMinus);
		
		while (cal.get(Calendar.MONTH) == month) {
			MyDate md = new MyDate();
			md.setDate(cal.get(Calendar.DATE));
			md.setMonth(cal.get(Calendar.MONTH));
			md.setYear(cal.get(Calendar.YEAR));
			
			//set backgrounds for days who have event
			if (res.containsKey(md.getDate())) {
				md.setIdBackground(R.drawable.calendar_item_alert);
			}
			else {
				md.setIdBackground(0);
			}
						
			daysOfMonth.add(md);
			days.add(md);
			
			cal.add(Calendar.DATE, 1);
		}
		
		// After the loop the calendar sits on the first of the next month, and its weekday decides
		// how many cells complete the last row.
		int dateMonth = cal.get(Calendar.DAY_OF_WEEK);
		
		// For Tuesday to Saturday the loop adds 8 - dateMonth days through Saturday, then the
		// Sunday below. For example, a Wednesday (4) adds Wednesday to Saturday, four cells, and
		// then Sunday closes the row. A Monday adds nothing because the last row already ended on
		// Sunday.
		if (dateMonth > Calendar.MONDAY) {
			for (int i = 0; i <= 7-dateMonth; i++) {
				MyDate md = new MyDate();
				md.setDate(cal.get(Calendar.DATE));
				md.setMonth(cal.get(Calendar.MONTH));
				md.setYear(cal.get(Calendar.YEAR));
				
				days.add(md);
				
				cal.add(Calendar.DATE, 1);
			}
			
			int t = cal.get(Calendar.DAY_OF_WEEK);
			
			if (t == Calendar.SUNDAY) {
				MyDate md = new MyDate();
				md.setDate(cal.get(Calendar.DATE));
				md.setMonth(cal.get(Calendar.MONTH));
				md.setYear(cal.get(Calendar.YEAR));
				
				days.add(md);
			}
		}
		else if (dateMonth == Calendar.SUNDAY) {
			MyDate md = new MyDate();
			md.setDate(cal.get(Calendar.DATE));
			md.setMonth(cal.get(Calendar.MONTH));
			md.setYear(cal.get(Calendar.YEAR));
			
			days.add(md);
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

	public void setMonth(int month) {
		this.month = month;
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public MyDate getItem(int position) {
		if (position >= 0 && position < days.size()) {
			return days.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_day_item, parent, false);
        }
        
        // Width is a seventh of the grid and height a seventh of the screen width, so cells stay
        // roughly square when the grid spans the screen. This is applied on every call, including
        // to recycled views.
        view.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth() / 7, screenWidth / 7));
        
        MyDate d = getItem(position);
        TextView tv = (TextView) view.findViewById(R.id.tv_day_item);
        tv.setText("" + d.getDate());
        
        // The cell's month is compared with the month field, so neighbouring months' days are
        // drawn disabled and grey.
        if (d.getMonth() != month) {           
            tv.setEnabled(false);
            view.setBackgroundColor(Color.parseColor("#dfdfdf"));
            tv.setBackgroundResource(R.drawable.calendar_item);
            tv.setTextColor(Color.parseColor("#b1b1b1"));
        }
        else {
            tv.setEnabled(true);
            Calendar now = Calendar.getInstance();
            if (now.get(Calendar.DATE) == d.getDate() && now.get(Calendar.MONTH) == d.getMonth() && now.get(Calendar.YEAR) == d.getYear()) {
                view.setBackgroundColor(colorNow);
            }
            else {
                // Shades alternate by week row: position 9 is in row 1 and gets the off-white,
                // while rows 0 and 2 stay white.
                int h = (position / 7) % 2;
                if (h == 0) {
                    view.setBackgroundColor(Color.WHITE);
                }
                else {
                    view.setBackgroundColor(Color.parseColor("#f9f9f9"));
                }
            }
            
            // A nonzero id means the constructor found events for that day, which is shown as a
            // filled circle in the navigation colour with white text.
            if (d.getIdBackground() != 0) {
                ShapeDrawable oval = new ShapeDrawable(new OvalShape());
                oval.setIntrinsicHeight((int) (radius * 2));
                oval.setIntrinsicWidth((int) (radius * 2));
                oval.setBounds(new Rect(0, 0, (int) (radius * 2), (int) (radius * 2)));
                oval.getPaint().setColor(colorNav);
                tv.setBackgroundDrawable(oval);
                tv.setTextColor(Color.WHITE);
            }
            else {
                tv.setBackgroundResource(R.drawable.calendar_item);
                tv.setTextColor(Color.parseColor("#b1b1b1"));
            }
        }
        
        return view;
	}
	
	/**
	 * Uses List.contains, so a match follows MyDate's equals against the requested month's days.
	 */
	public boolean isDayOfMonth(MyDate md) {
		return daysOfMonth.contains(md);
	}
}
