/*
 * Builds a horizontal picker of three wheels for day, hour and ten-minute step, with the day wheel
 * hidden. The static alertTimeDialog shows the picker in a bottom-anchored dialog and returns the
 * chosen Date through OnTimePickedListener. goWork and offWork set type 1 or 2, fill a ten-day
 * dates array and load the hour and minute items. For each type, the days start from tomorrow once
 * the current hour reaches that type's cutoff. The wheels and the hours and dates arrays are
 * static, so the static helpers act on whichever picker was initialised last. They need goWork or
 * offWork to have filled hours and dates first.
 */
package com.valrelia.client.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.valrelia.client.app.R;
import com.valrelia.client.app.utils.TimeUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器
 * 
 */
public class HourMinutePicker extends LinearLayout implements View.OnClickListener {
	/**
	 * 时间范围 天
	 */
	private final static int DAYSIZE = 10;
	/**
	 * 文本大小
	 */
	private final static int TEXTSIZE = 22;

	/**
	 * Static, so each new picker's init replaces these; every instance and every static helper
	 * shares the latest ones.
	 */
	private static WheelView datePicker;
	private static WheelView hourPicker;
	private static WheelView minutePicker;
	/** 0点-23点 */
	private static String[] hours;
	private static String[] mothDays = new String[DAYSIZE];
	/** 0-50分 */
	private static final String[] minutes = { "00", "10", "20", "30", "40",
			"50" };
	/**
	 * One entry per listed day, with hour and minute set to zero; getpickedTime later fills in the
	 * chosen hour and minute.
	 */
	private static Date[] dates = new Date[DAYSIZE];
	
	private int mType;

	public HourMinutePicker(Context context) {
		this(context, null);
	}

	public HourMinutePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HourMinutePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		datePicker = new WheelView(context);
		datePicker.setBackgroundColor(Color.CYAN);
		datePicker.setVisibility(View.GONE);
		hourPicker = new WheelView(context);
		hourPicker.setBackgroundColor(Color.MAGENTA);
		minutePicker = new WheelView(context);
		minutePicker.setBackgroundColor(Color.YELLOW);

		this.addView(datePicker);
		this.addView(hourPicker);
		this.addView(minutePicker);
		datePicker
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						super.onSelected(selectedIndex, item);

						Calendar calendar = Calendar.getInstance();
						// The wheel index is used as one-based here, as dates[selectedIndex - 1].
						// An index past the end leaves the calendar at the current time.
						if (selectedIndex <= dates.length)
							calendar.setTime(dates[selectedIndex - 1]);
						// 选中的是今天，则使用当前时间
                        if (calendar.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE)) {
                            // Only the day of month is compared, and within the ten-day span only
                            // today matches it. So choosing today resumes from the current time
                            // instead of midnight.
                            calendar=Calendar.getInstance();
                        }

						// configHour does not read the calendar, so this only rebuilds the 0–23
						// list for the current type and reloads the hour wheel.
						configHour(calendar);
						adapteHour();
					}
				});

		LayoutParams lpl = (LayoutParams) datePicker.getLayoutParams();
		lpl.weight = 1;
		datePicker.setLayoutParams(lpl);

		LayoutParams lpm = (LayoutParams) hourPicker.getLayoutParams();
		lpm.weight = 1;
		hourPicker.setLayoutParams(lpm);

		LayoutParams lpr = (LayoutParams) minutePicker.getLayoutParams();
		lpr.weight = 1;
		minutePicker.setLayoutParams(lpr);
	}

	private void showDateTime(int type) {
		this.mType = type;
		getDateTime();
	}
	/**
	 * 接车时间限制
	 */
	static int gowork_endTime = 11;
	/**
	 * 送车时间限制
	 */
	static int offwork_endTime = 23;

	/**
	 * configDays gets its own fresh Calendar because it moves that calendar forward day by day
	 * while filling dates.
	 */
	private void getDateTime() {
		// 当前时间
		Calendar c = Calendar.getInstance();
		configHour(c);
		configDays(Calendar.getInstance());
		// 更新小时
		adapteHour();
		// 更新分钟
		adapteMinute();
	}

	/**
	 * 配置小时
	 * 
	 * @param c
	 */
	private void configHour(Calendar c) {
		// Both types get the same 24-hour list; any other mType leaves hours as it was, which may
		// still be null.
		switch (mType) {
		case 1: // 接车
			hours = new String[] { "0", "1", "2", "3", "4", "5", "6", "7",
					"8", "9", "10", "11", "12", "13", "14", "15", "16",
					"17", "18", "19", "20", "21", "22", "23" };
			break;
		case 2: // 送车
			hours = new String[] { "0", "1", "2", "3", "4", "5", "6", "7",
					"8", "9", "10", "11", "12", "13", "14", "15", "16",
					"17", "18", "19", "20", "21", "22", "23" };
			break;
		}
	}

	/**
	 * 配置日期
	 * 
	 * @param c
	 */
	private void configDays(Calendar c) {
        Calendar calendar = c;
		// The cutoff check moves the caller's calendar itself, since calendar is the same object.
		// Example: for type 1 at 14:00, 14 >= 11, so dates[0] is tomorrow and the ten days run
		// from tomorrow to ten days ahead.
		switch (mType) {
		case 1: // 接车
			// 当前时间>=限制时间，第一个选择项应该是第二天
			if (calendar.get(Calendar.HOUR_OF_DAY) >= gowork_endTime) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			break;
		case 2: // 送车
			if (calendar.get(Calendar.HOUR_OF_DAY) >= offwork_endTime) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			break;
		}
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Each pass stores the current day, builds its label and then steps one day forward.
		// Labels are today, tomorrow, or month, day and weekday.
		for (int i = 0; i < DAYSIZE; i++) {
			Date date=calendar.getTime();
			date.setHours(0);
			date.setMinutes(0);
			
			dates[i]=date;
			if (calendar.get(Calendar.DATE) == Calendar.getInstance().get(
					Calendar.DATE)) {
				mothDays[i] = "今天";
			}else if (calendar.get(Calendar.DATE) == tomorrow.get(
					Calendar.DATE)) {
				mothDays[i] = "明天";

			} else
				mothDays[i] = (calendar.get(Calendar.MONTH) + 1)
						+ "月"
						+ calendar.get(Calendar.DATE)
						+ "日"
						+ TimeUtil.getWeekOfDate(calendar.getTime());
			calendar.add(calendar.DATE, 1);
		}
	}

	@Override
	public void onClick(View v) {

	}

	public void offWork() {
		showDateTime(2);
	}

	public void goWork() {
		showDateTime(1);
	}

	/**
	 * @param t
	 * @param l
	 * @param calendar
	 *            //需要展示的时间
	 */
	public static void alertTimeDialog(Activity context, int t,
			final OnTimePickedListener l, Calendar calendar) {
		// Type 1 calls goWork and type 2 calls offWork; with any other value neither runs, and
		// hours and dates are not filled for this picker.
		final Dialog dialog = new Dialog(context, R.style.dialog_readme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_hour_minute, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		HourMinutePicker picker = (HourMinutePicker) view
				.findViewById(R.id.picker_d);
		// The picker's statics are set by its init during inflation, so goWork or offWork then
		// configure the same wheels that the buttons and showTime read.
		dialog.show();

		/** 接车 */
		if (t == 1) {
			picker.goWork();
		}
		/** 送车时间 */
		if (t == 2) {
			picker.offWork();
		}

		view.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Calendar calendar = getpickedTime();
						l.onTimePicked(calendar.getTime());
						dialog.dismiss();
					}
				});

		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// Runs after goWork or offWork, since showTime searches the hours list those calls build.
		if (null != calendar)
			showTime(calendar);
	}
    /**显示某个时间*/
	private static void showTime(Calendar calendar) {
		// Selects a wheel item only on an exact match. For 14:25, hour 14 is selected, but 25 is
		// not one of the ten-minute steps, so the minute wheel keeps its position.
		if (hours != null) {
			for (int i = 0; i < hours.length; i++) {
				int hour = Integer.parseInt(hours[i]);
				if (hour == calendar.get(Calendar.HOUR_OF_DAY)) {
					hourPicker.setSeletion(i);
				}
			}
		}
		if (minutes != null) {
			for (int i = 0; i < minutes.length; i++) {
				int minute = Integer.parseInt(minutes[i]);
				if (minute == calendar.get(Calendar.MINUTE)) {
					minutePicker.setSeletion(i);
				}
			}
		}
	}
    /**
     * @param t
     * @param l
     */
	public static void alertTimeDialog(Activity context, int t,
			final OnTimePickedListener l) {
		alertTimeDialog(context, t, l, null);
	}
    /** 获取选中的时间*/
	private static Calendar getpickedTime() {
		// Combines the selected day entry with the selected hour and minute strings. Example: hour
		// index 8 and minute index 3 give 08:30 on that day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dates[datePicker.getSeletedIndex()]);
		calendar.set(Calendar.HOUR_OF_DAY,
				Integer.parseInt(hours[hourPicker.getSeletedIndex()]));
		calendar.set(Calendar.MINUTE,
				Integer.parseInt(minutes[minutePicker.getSeletedIndex()]));
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public void adapteHour() {
		hourPicker.setTextSize(TEXTSIZE);
		hourPicker.setItems(Arrays.asList(hours));
		hourPicker.setVisibility(View.VISIBLE);
	}

	public void adapteMinute() {
		minutePicker.setTextSize(TEXTSIZE);
		minutePicker.setItems(Arrays.asList(minutes));
		minutePicker.setVisibility(View.VISIBLE);
	}


	/**
	 * 时间选择器回调
	 */
	public interface OnTimePickedListener {
		/**
		 * 时间选择好了，会走这里
		 * 
		 * @param date
		 */
		void onTimePicked(Date date);
	}
}
