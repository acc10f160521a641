/*
 * Shows a modal dialog with three wheels (day, hour 0 to 23, and minute in 5-minute steps) for
 * picking a future time, and passes the pick back as a "yyyy-MM-dd HH:mm" string. Each show method
 * works out the earliest allowed time, and showTimePickOnCall also the latest, stores them with
 * the wheels and the day adapter in fields, and puts the wheels on the caller's time if it is in
 * range, or else on the earliest time. When the day wheel changes or an hour or minute scroll
 * finishes, a toMiniTime check reads the wheels back and animates them to the earliest time if the
 * pick is out of range. Those checks use the fields from the most recent show call, so one
 * instance serves one open dialog at a time.
 */
package cn.zenbebex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.DayArrayAdapter;
import cn.zenbebex.android.view.DialogTitleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TimePick {
	/**
	 * Index i stands for minute i*5, so the wheel can only show multiples of five, such as "35" at
	 * index 7.
	 */
	String minsStrings[] = { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" };
	/**
	 * Rebuilt by every show call and read by the toMiniTime checks; maxCalendar is set only by
	 * showTimePickOnCall.
	 */
	Calendar miniCalendar;
	Calendar maxCalendar;
	WheelView mins;
	WheelView hours;
	WheelView day;
	DayArrayAdapter dayArrayAdapter;
	/**
	 * The moment the dialog opened; both the day adapter and dayIndexOf count days from it.
	 */
	Calendar currentCalendar;
	/**
	 * The wheels' starting positions, written by the show methods and read nowhere else.
	 */
	int dayIndex;
	int hourIndex;
	int minuIndex;
	
	
	public void showTimePick(Activity context,Calendar selectCalendar,int delayMinute,final DialogUtil.OnClickButtonListener buttonListener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.time_pick_view);
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// 90% of the screen width, truncated to int: a 1080-pixel screen gives 972.
		lp.width = (int) (DialogUtil.getScreenWidth(context) * 0.9);

		DialogTitleView titleView = (DialogTitleView) dialog.findViewById(R.id.title);
		titleView.setTitle("用车时间");
		
		currentCalendar = Calendar.getInstance();
		
		// The earliest allowed time is now plus delayMinute, moved up to the minute wheel's next
		// 5-minute step, with milliseconds zeroed. Cloning keeps currentCalendar at now for the day
		// offsets below.
		miniCalendar = (Calendar) currentCalendar.clone();
		miniCalendar.add(Calendar.MINUTE, delayMinute);
		// Worked example: now 10:03 plus a 20-minute delay is 10:23; 23 % 5 is 3, (5 - 3) % 5 is
		// 2, so the result is 10:25. At exactly 10:25, (5 - 0) % 5 is 0 and nothing is added.
		miniCalendar.add(Calendar.MINUTE, (5 - miniCalendar.get(Calendar.MINUTE) % 5) % 5);
		miniCalendar.set(Calendar.MILLISECOND, 0);
		
		day = (WheelView) dialog.findViewById(R.id.day);
		dayArrayAdapter = new DayArrayAdapter(context, currentCalendar);
		day.setViewAdapter(dayArrayAdapter);
		day.setVisibleItems(7);

		hours = (WheelView) dialog.findViewById(R.id.hour);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setVisibleItems(7);
		hours.setViewAdapter(hourAdapter);

		mins = (WheelView) dialog.findViewById(R.id.mins);
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(context, minsStrings);
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setVisibleItems(7);
		mins.setViewAdapter(minAdapter);
		
		// The preset is kept when it is at or after the minimum, otherwise the wheels start at the
		// minimum.
		if(selectCalendar.getTimeInMillis() >= miniCalendar.getTimeInMillis()){
			// The day wheel index is the number of days from today: today is 0 and tomorrow is 1.
			dayIndex = dayIndexOf(selectCalendar);

			hourIndex = selectCalendar.get(Calendar.HOUR_OF_DAY);
			int _minu = selectCalendar.get(Calendar.MINUTE);
			// Minutes round up to the next step: 17 gives 17 / 5 = 3, and since 17 % 5 is 2 the
			// index becomes 4, shown as "20"; the hour is not carried.
			minuIndex = _minu/5;
			if(_minu%5>0){
				minuIndex++;
			}
			// Minutes 56 to 59 would round up to index 12. They are clamped to 11 ("55"), which is
			// still not before the minimum, as that lies on a step.
			if(minuIndex>=minsStrings.length){
				minuIndex = minsStrings.length-1;
			}
		}else{
			dayIndex = dayIndexOf(miniCalendar);

			hourIndex = miniCalendar.get(Calendar.HOUR_OF_DAY);
			// miniCalendar's minute is already a multiple of five, so here the index is exactly
			// minute / 5 and neither the round-up nor the clamp changes it.
			int _minu = miniCalendar.get(Calendar.MINUTE);
			minuIndex = _minu/5;
			if(_minu%5>0){
				minuIndex++;
			}
			if(minuIndex>=minsStrings.length){
				minuIndex = minsStrings.length-1;
			}
		}
		// Positions are set before any listener is added, so this first placement never starts a
		// toMiniTime check.
		day.setCurrentItem(dayIndex);
		hours.setCurrentItem(hourIndex);
		mins.setCurrentItem(minuIndex);
		
		// The day wheel checks on every change, while the hour and minute wheels check only once a
		// scroll has finished.
		day.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				toMiniTime();
			}
		});
		
		hours.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				toMiniTime();
			}
		});
		
		mins.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				toMiniTime();
			}
		});
		
		
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);		
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Dismisses first, then tells the caller; buttonListener must be non-null or the
				// tap throws.
				buttonListener.cancel();
			}
		});
		
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the pick from the adapter's calendar for the current day index, then sets
				// hour and minute; minute index 7 becomes minute 35.
				Calendar mCalendar = dayArrayAdapter.getCalendar(day.getCurrentItem());
				mCalendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
				mCalendar.set(Calendar.MINUTE, mins.getCurrentItem()*5);
				// HH gives a 24-hour hour, matching the 0 to 23 hour wheel; seconds are not in the
				// output.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String dateStr = sdf.format(mCalendar.getTime());
				dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("datetime", dateStr);
				// The caller gets the chosen time only as the "datetime" string in this Bundle.
				buttonListener.ok(bundle);
			}
		});

		dialog.show();
	}
	
	
	/**
	 * Same dialog as showTimePick but with an upper bound too: a time later than now plus
	 * maxDelayMinute is refused as well as one before the minimum.
	 */
	public void showTimePickOnCall(Activity context,Calendar selectCalendar,int delayMinute,int maxDelayMinute,final DialogUtil.OnClickButtonListener buttonListener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.time_pick_view);
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = (int) (DialogUtil.getScreenWidth(context) * 0.9);

		DialogTitleView titleView = (DialogTitleView) dialog.findViewById(R.id.title);
		titleView.setTitle("用车时间");
		
		currentCalendar = Calendar.getInstance();
		
		miniCalendar = (Calendar) currentCalendar.clone();
		miniCalendar.add(Calendar.MINUTE, delayMinute);
		miniCalendar.add(Calendar.MINUTE, (5 - miniCalendar.get(Calendar.MINUTE) % 5) % 5);
		miniCalendar.set(Calendar.MILLISECOND, 0);
		
		// Not rounded to a step, so the last allowed wheel time is the last step at or before it:
		// now 10:03 plus 60 minutes gives 11:03, so 11:00 passes and 11:05 is refused.
		maxCalendar = (Calendar) currentCalendar.clone();
		maxCalendar.add(Calendar.MINUTE, maxDelayMinute);
		maxCalendar.set(Calendar.MILLISECOND, 0);
		
		day = (WheelView) dialog.findViewById(R.id.day);
		dayArrayAdapter = new DayArrayAdapter(context, currentCalendar);
		day.setViewAdapter(dayArrayAdapter);
		day.setVisibleItems(7);

		hours = (WheelView) dialog.findViewById(R.id.hour);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setVisibleItems(7);
		hours.setViewAdapter(hourAdapter);

		mins = (WheelView) dialog.findViewById(R.id.mins);
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(context, minsStrings);
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setVisibleItems(7);
		mins.setViewAdapter(minAdapter);
		
		// Both bounds are inclusive.
		if(selectCalendar.getTimeInMillis() >= miniCalendar.getTimeInMillis() 
				&& selectCalendar.getTimeInMillis() <= maxCalendar.getTimeInMillis()){
			dayIndex = dayIndexOf(selectCalendar);

			hourIndex = selectCalendar.get(Calendar.HOUR_OF_DAY);
			int _minu = selectCalendar.get(Calendar.MINUTE);
			minuIndex = _minu/5;
			if(_minu%5>0){
				minuIndex++;
			}
			if(minuIndex>=minsStrings.length){
				minuIndex = minsStrings.length-1;
			}
		}else{
			// A preset that is too late also falls back to the minimum, not to the maximum.
			dayIndex = dayIndexOf(miniCalendar);

			hourIndex = miniCalendar.get(Calendar.HOUR_OF_DAY);
			int _minu = miniCalendar.get(Calendar.MINUTE);
			minuIndex = _minu/5;
			if(_minu%5>0){
				minuIndex++;
			}
			if(minuIndex>=minsStrings.length){
				minuIndex = minsStrings.length-1;
			}
		}
		day.setCurrentItem(dayIndex);
		hours.setCurrentItem(hourIndex);
		mins.setCurrentItem(minuIndex);
		
		day.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				toMiniTimeOnCall();
			}
		});
		
		hours.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				toMiniTimeOnCall();
			}
		});
		
		mins.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				toMiniTimeOnCall();
			}
		});
		
		
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);		
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar mCalendar = dayArrayAdapter.getCalendar(day.getCurrentItem());
				mCalendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
				mCalendar.set(Calendar.MINUTE, mins.getCurrentItem()*5);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String dateStr = sdf.format(mCalendar.getTime());
				dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("datetime", dateStr);
				buttonListener.ok(bundle);
			}
		});

		dialog.show();
	}
	
	/**
	 * The day wheel's index of the calendar's day: days after today, counted on across New Year.
	 */
	int dayIndexOf(Calendar c) {
		// Example: today is day 365 of a 365-day year and c is day 2 of the next year, so 2 - 365
		// + 1 * 365 = 2. The year length comes from currentCalendar, which a show method must have
		// set.
		return c.get(Calendar.DAY_OF_YEAR) - currentCalendar.get(Calendar.DAY_OF_YEAR)
				+ (c.get(Calendar.YEAR) - currentCalendar.get(Calendar.YEAR)) * currentCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Reads the three wheels into a calendar and, if it falls before miniCalendar, animates all
	 * three back to the minimum; picks at or after it stay as they are.
	 */
	void toMiniTime(){
		Calendar mCalendar = dayArrayAdapter.getCalendar(day.getCurrentItem());
		mCalendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
		mCalendar.set(Calendar.MINUTE, mins.getCurrentItem()*5);
		if(mCalendar.getTimeInMillis() < miniCalendar.getTimeInMillis()){
			// These locals shadow the fields of the same names, so the starting positions stored
			// in the fields are left untouched.
			int dayIndex = dayIndexOf(miniCalendar);

			int hourIndex = miniCalendar.get(Calendar.HOUR_OF_DAY);
			int _minu = miniCalendar.get(Calendar.MINUTE);
			int minuIndex = _minu/5;
			if(_minu%5>0){
				minuIndex++;
			}
			if(minuIndex>=minsStrings.length){
				minuIndex = minsStrings.length-1;
			}
			day.setCurrentItem(dayIndex, true);
			hours.setCurrentItem(hourIndex,true);
			mins.setCurrentItem(minuIndex,true);
		}
	}
	
	
	/**
	 * Like toMiniTime, but a pick after maxCalendar also snaps back to the minimum: with a minimum
	 * of 10:25 and a maximum of 11:03, a pick of 11:10 returns to 10:25.
	 */
	void toMiniTimeOnCall(){
		Calendar mCalendar = dayArrayAdapter.getCalendar(day.getCurrentItem());
		mCalendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
		mCalendar.set(Calendar.MINUTE, mins.getCurrentItem()*5);
		if(mCalendar.getTimeInMillis() < miniCalendar.getTimeInMillis() || 
				mCalendar.getTimeInMillis() > maxCalendar.getTimeInMillis()){
			int dayIndex = dayIndexOf(miniCalendar);

			int hourIndex = miniCalendar.get(Calendar.HOUR_OF_DAY);
			int _minu = miniCalendar.get(Calendar.MINUTE);
			int minuIndex = _minu/5;
			if(_minu%5>0){
				minuIndex++;
			}
			if(minuIndex>=minsStrings.length){
				minuIndex = minsStrings.length-1;
			}
			// The animated moves give visible feedback that the pick was out of range.
			day.setCurrentItem(dayIndex, true);
			hours.setCurrentItem(hourIndex,true);
			mins.setCurrentItem(minuIndex,true);
		}
	}
	

	
	
}
