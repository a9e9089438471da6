/*
 * Lays out one month as a Monday-first grid of whole weeks for a seven-column view, padded with
 * days from the previous and next months. The constructor builds the full cell list once from the
 * year and zero-based Calendar month, marking in-month days whose day number is a key in the event
 * map. getView only reads that list: it greys out-of-month cells, tints today's cell and draws a
 * nav-coloured circle behind marked days.
 */
package com.pribedor.placeapp.adapters;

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

import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class EventDateAdapter extends BaseAdapter {

	private int month;
	private int year;
	/**
	 * Every grid cell in display order; daysOfMonth holds only the in-month cells, the same
	 * objects as here.
	 */
	private ArrayList<MyDate> days = new ArrayList<MyDate>();
	private ArrayList<MyDate> daysOfMonth = new ArrayList<MyDate>();
	public Context context;
	private float radius;
	private int colorNav;
	private int colorNow;
	private int screenWidth ;

	public EventDateAdapter(Context context, int month, int year, LinkedHashMap<Integer, List<Event>> res) {
		 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    screenWidth = wm.getDefaultDisplay().getWidth();
		this.context = context;
		this.month = month;
		this.year = year;
		radius = Utils.convertDpToPixel(15f, context);
		String color = ConfigsDataHelper.getInstance(context).getConfig("color_nav", null);
		// Like the text colour, a missing "color_nav" config falls back to a default colour
		// instead of being parsed.
		colorNav = color != null ? Color.parseColor("#" + color) : Color.BLACK;
		// Today's highlight is the nav colour at alpha 51 of 255, about 20% opacity.
		colorNow = Color.argb(51, Color.red(colorNav), Color.green(colorNav), Color.blue(colorNav));
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		// weeks start on Monday: number of days from the previous month shown in the first row
		int offset = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 6 : (calendar.get(Calendar.DAY_OF_WEEK) - 2);

		for (int i = 0; i < offset; ++i) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			MyDate day = new MyDate();
			day.setDate(calendar.get(Calendar.DAY_OF_MONTH));
			day.setMonth(calendar.get(Calendar.MONTH));
			day.setYear(calendar.get(Calendar.YEAR));
			// Walking backwards and inserting at index 0 keeps the leading days in ascending
			// order.
			days.add(0, day);
		}
		// Returns to the first of the month after the backward walk.
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		while (calendar.get(Calendar.MONTH) == month) {
			MyDate day = new MyDate();
			day.setDate(calendar.get(Calendar.DAY_OF_MONTH));
			day.setMonth(calendar.get(Calendar.MONTH));
			day.setYear(calendar.get(Calendar.YEAR));

			// Event map keys are matched against the day of month only.
			if (res.containsKey(day.getDate())) {
				day.setIdBackground(R.drawable.calendar_item_alert);
			} else {
			
				day.setIdBackground(0);
			}
			daysOfMonth.add(day);
			days.add(day);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		// The calendar now sits on the first of the next month, and trailing cells fill its week
		// through Sunday. A Thursday (5) start adds 7 - 5 + 1 = 3 cells (Thursday to Saturday),
		// then the Sunday block adds a fourth to complete the row; a Monday start adds none and a
		// Sunday start adds one.
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		if (day > 2) {
			for (int i = 0; i <= (Calendar.SATURDAY - day); i++) {
				MyDate val = new MyDate();
				val.setDate(calendar.get(Calendar.DAY_OF_MONTH));
				val.setMonth(calendar.get(Calendar.MONTH));
				val.setYear(calendar.get(Calendar.YEAR));
				days.add(val);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				MyDate val = new MyDate();
				val.setDate(calendar.get(Calendar.DAY_OF_MONTH));
				val.setMonth(calendar.get(Calendar.MONTH));
				val.setYear(calendar.get(Calendar.YEAR));
				days.add(val);
			}

		} else if (day == Calendar.SUNDAY) {

			MyDate val = new MyDate();
			val.setDate(calendar.get(Calendar.DAY_OF_MONTH));
			val.setMonth(calendar.get(Calendar.MONTH));
			val.setYear(calendar.get(Calendar.YEAR));
			days.add(val);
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
		return position >= 0 && position < days.size() ? days.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.layout_day_item, parent, false);
		}
		// Each cell is one seventh of the parent's width wide and one seventh of the screen width
		// tall.
		vi.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth() / 7, screenWidth/7));


		MyDate d = getItem(position);
		TextView tvItem = (TextView) vi.findViewById(R.id.tv_day_item);
		tvItem.setText(d.getDate() + "");
		// Cells from another month are drawn disabled and grey.
		if (d.getMonth() != month) {
			// out of month item
			tvItem.setEnabled(false);
			vi.setBackgroundColor(Color.parseColor("#dfdfdf"));
			tvItem.setBackgroundResource(R.drawable.calendar_item);
			tvItem.setTextColor(Color.parseColor("#b1b1b1"));
		} else {
			// date of month item
			tvItem.setEnabled(true);
			Calendar c = Calendar.getInstance();
			if (c.get(Calendar.DAY_OF_MONTH) == d.getDate() && c.get(Calendar.MONTH) == d.getMonth()
					&& c.get(Calendar.YEAR) == d.getYear()) {
				vi.setBackgroundColor(colorNow);
			} else {
				// Week rows alternate: positions 0-6 are white, 7-13 light grey, and so on.
				if ((position / 7) % 2 == 0) {
					vi.setBackgroundColor(Color.WHITE);
				} else {
					vi.setBackgroundColor(Color.parseColor("#f9f9f9"));
				}
			}
			// A nonzero background id only flags that the day has events; the marker drawn is a
			// circle of diameter 2 * radius in the nav colour.
			if (d.getIdBackground() != 0) {
				ShapeDrawable sd = new ShapeDrawable(new OvalShape());
				sd.setIntrinsicHeight((int) (radius * 2));
				sd.setIntrinsicWidth((int) (radius * 2));
				sd.setBounds(new Rect(0, 0, (int) (radius * 2), (int) (radius * 2)));
				sd.getPaint().setColor(colorNav);

				tvItem.setBackgroundDrawable(sd);
				tvItem.setTextColor(Color.WHITE);
			} else {
				tvItem.setBackgroundResource(R.drawable.calendar_item);
				tvItem.setTextColor(Color.parseColor("#b1b1b1"));
			}
		}

		return vi;
	}

	/**
	 * Uses List.contains, so the match follows MyDate's equals.
	 */
	public boolean isDayOfMonth(MyDate day) {
		return daysOfMonth.contains(day);
	}

}
