/*
 * Builds a month calendar laid out in Monday-first weeks. The constructor precomputes every cell,
 * including the days of the neighbouring months that fill the first and last week, and getView
 * only styles the stored cells. Days with planning items get a coloured oval whose colour comes
 * from the service of that day's first item. Cells outside the month are greyed out, today gets a
 * translucent tint of the navigation colour, and in-month cells alternate between white and very
 * light grey by week row.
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

import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.objects.PlanningItem;
import com.pribedor.placeapp.objects.PlanningService;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlanningAdapter extends BaseAdapter {

	private float radius;
	private ArrayList<MyDate> days, daysOfMonth;
	private int month, year;
	public Context context;
	/**
	 * Service id to display colour, filled from the services list in the constructor and only read
	 * while the grid is built.
	 */
	private Map<Long, Integer> mColors = new LinkedHashMap<Long, Integer>();
	private int screenWidth, colorNav, colorNow;

	public PlanningAdapter(Context c, int month, int year,
			LinkedHashMap<Integer, List<PlanningItem>> items, List<PlanningService> services) {
		for (PlanningService planningService : services) {
			mColors.put(planningService.getId(),
					planningService.getColor());
		}
		days = new ArrayList<MyDate>();
		daysOfMonth = new ArrayList<MyDate>();
		screenWidth = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		context = c;
		this.month = month;
		this.year = year;
		radius = Utils.convertDpToPixel(15, c);
		String color = ConfigsDataHelper.getInstance(c).getConfig("color_nav", null);
		colorNav = color != null ? Color.parseColor("#"+color) : Color.BLACK;
		// Alpha 51 of 255 makes today's background the navigation colour at 20% opacity.
		colorNow = Color.argb(51, Color.red(colorNav), Color.green(colorNav), Color.blue(colorNav));
		int diff = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		// Calendar counts Sunday as 1 and Monday as 2. A month starting on Wednesday (4) therefore
		// needs 4 - 2 = 2 leading days, and one starting on Sunday needs 6.
		int dayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfMonth == 1)
			diff = 6;
		else
			diff = calendar.get(Calendar.DAY_OF_WEEK) - 2;
		// Walking backwards from the 1st and inserting at index 0 keeps the leading days in
		// ascending order; for a Wednesday start the list begins with the previous month's Monday
		// and Tuesday.
		for (int i = 0; i < diff; ++i) {
			calendar.add(Calendar.DATE, -1);
			MyDate date = new MyDate();
			date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
			date.setMonth(calendar.get(Calendar.MONTH));
			date.setYear(calendar.get(Calendar.YEAR));
			days.add(0, date);
		}
		// Moves forward by the same number of days, back to the 1st of the month.
		calendar.add(Calendar.DATE, diff);
		// Ends with the calendar on the 1st of the following month, where the trailing fill below
		// starts.
		while (calendar.get(Calendar.MONTH) == month) {
			MyDate date = new MyDate();
			date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
			date.setMonth(calendar.get(Calendar.MONTH));
			date.setYear(calendar.get(Calendar.YEAR));
			// Items are keyed by day of month; the colour is taken from the first item when its
			// service is known, else 0.
			if (items.containsKey(date.getDate())) {
				List<PlanningItem> list = items.get(date.getDate());
				if(list.size()>0){
					if(mColors.containsKey(list.get(0).getServiceId())){
						date.setColor(mColors.get(list.get(0)
								.getServiceId()));
					}
					else{
						date.setColor(0);
					}
				}
				else{
					date.setColor(0);
				}
				
				// getView tests this nonzero background id to decide whether to draw the oval.
				date.setIdBackground(R.drawable.calendar_item_alert);
			} else {
				date.setIdBackground(0);
			}
			daysOfMonth.add(date);
			days.add(date);
			calendar.add(Calendar.DATE, 1);
		}
		// Days of the next month complete the last week through Sunday, so the grid always holds
		// whole weeks.
		dayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfMonth > 2) // > lundi
		{

			// Adds 8 - dayOfMonth days; if the next month starts on Thursday (5), that is
			// Thursday, Friday and Saturday, and the calendar then rests on Sunday.
			for (int i = 0; i <= 7 - dayOfMonth; ++i) {
				MyDate date = new MyDate();
				date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
				date.setMonth(calendar.get(Calendar.MONTH));
				date.setYear(calendar.get(Calendar.YEAR));
				days.add(date);
				calendar.add(Calendar.DATE, 1);
			}
			// The loop advances exactly far enough for the weekday to wrap to Sunday, so this
			// check always passes and the closing Sunday is appended.
			if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
				MyDate date = new MyDate();
				date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
				date.setMonth(calendar.get(Calendar.MONTH));
				date.setYear(calendar.get(Calendar.YEAR));
				days.add(date);
			}
		} else if (dayOfMonth == 1) // si jour dimanche
		{
			// The next month starts on Sunday, so that single Sunday closes the last week; when it
			// starts on Monday, neither branch runs because the grid already ends on a Sunday.
			MyDate date = new MyDate();
			date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
			date.setMonth(calendar.get(Calendar.MONTH));
			date.setYear(calendar.get(Calendar.YEAR));
			days.add(date);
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
	 * Only changes the field: the cells built by the constructor stay, and getView compares their
	 * months against the new value.
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	@Override
	public int getCount() {
		return days != null ? days.size() : 0;
	}

	@Override
	public MyDate getItem(int position) {
		if (position >= 0 && position < days.size())
			return days.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(R.layout.layout_day_item, parent, false);

		}
		// Width is a seventh of the grid and height a seventh of the screen width, which keeps the
		// cells roughly square when the grid spans the screen.
		row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth() / 7, screenWidth / 7));
		MyDate d = getItem(position);
		TextView tvDay = (TextView) row.findViewById(R.id.tv_day_item);

		tvDay.setText("" + d.getDate());
		// The leading and trailing cells from neighbouring months never had a colour or background
		// id set, and this branch styles them without reading either.
		if (d.getMonth() != month) {
			tvDay.setEnabled(false);
			row.setBackgroundColor(Color.parseColor("#dfdfdf"));
			tvDay.setBackgroundResource(R.drawable.calendar_item);
			tvDay.setTextColor(Color.parseColor("#b1b1b1"));

		} else {
			tvDay.setEnabled(true);
			Calendar now = Calendar.getInstance();
			// Today's cell takes the tinted background, and the other in-month cells alternate per
			// week row: positions 0–6 white, 7–13 #f9f9f9, and so on.
			if (now.get(Calendar.DAY_OF_MONTH) == d.getDate()
					&& now.get(Calendar.MONTH) == d.getMonth()
					&& now.get(Calendar.YEAR) == d.getYear())
				row.setBackgroundColor(colorNow);
			else
				if ((position / 7) % 2 == 0)
					row.setBackgroundColor(Color.WHITE);
				else
					row.setBackgroundColor(Color.parseColor("#f9f9f9"));
			if (d.getIdBackground() != 0) {

				ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
				// The oval is radius × 2, i.e. 30 dp across, used as both its intrinsic size and
				// its bounds.
				drawable.setIntrinsicHeight((int) (radius * 2));
				drawable.setIntrinsicWidth((int) (radius * 2));

				drawable.setBounds(new Rect(0, 0, (int) (radius * 2),
						(int) (radius * 2)));
				// Set oval shape's color.
				drawable.getPaint().setColor(d.getColor());

				// Set the drawable for the view's background.
				tvDay.setBackgroundDrawable(drawable);
				tvDay.setTextColor(Color.WHITE);
			} else {
				tvDay.setBackgroundResource(R.drawable.calendar_item);
				tvDay.setTextColor(Color.parseColor("#b1b1b1"));
			}
		}

		return row;
	}

	/**
	 * Matches through MyDate.equals against the in-month cells only, so leading and trailing cells
	 * from neighbouring months are not found.
	 */
	public boolean isDayOfMonth(MyDate date) {
		return daysOfMonth.contains(date);
	}
}
