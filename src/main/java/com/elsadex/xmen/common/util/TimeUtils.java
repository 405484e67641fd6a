/*
 * Builds static lookup tables of delivery dates, weekday labels and time slots from a list of
 * delivery rules. Each getInstance call reruns init, which fills month with consecutive yyyy-MM-dd
 * dates from the first rule's start date. initWeek then maps each date to a label and a stamp, and
 * initTime maps each stamp to its rule's "start-end" strings. The getters return the static tables
 * themselves, so every caller sees the latest call's data, and week and time are never cleared, so
 * keys from earlier calls remain.
 */
package com.elsadex.xmen.common.util;

import com.elsadex.xmen.common.entity.DeliveryTimeInfoBean;
import com.elsadex.xmen.common.entity.TakeDeliveryTimeInfoBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeUtils {
    private static final String TAG = "TimeUtils";
	private static TimeUtils instance;
	private static String[] month;// 日期
	private static Map<String, String[]> week = new HashMap<String, String[]>();// 周
	private static Map<String, String[]> time = new HashMap<String, String[]>();// 时间

	private TimeUtils() {
	}

	/**
	 * A null list leaves the tables from the last call unchanged but still returns the instance.
	 */
	public static TimeUtils getInstance(List<DeliveryTimeInfoBean> obj) {
		if (instance == null) {
			instance = new TimeUtils();
		}
		init(obj);
		return instance;
	}

	private static void init(List<DeliveryTimeInfoBean> obj) {
		if (obj == null) {
			return;
		}

		// Only the first rule's start date is read, and the other rules only lengthen the range;
		// rules of 2 and 3 days give month 5 dates starting at that date.
		String minDate = null;
		int days = 0;
		int count = obj.size();
		for (int i = 0; i < count; i++) {
			int rulesDays = obj.get(i).getRuleDays();
			days += rulesDays;
			if (i == 0) {
				minDate = obj.get(i).getStartDate();
			}
		}
		month = new String[days];
		// An empty list or a null first start date leaves month as an array of nulls, empty when
		// the rule days add up to zero.
		if (minDate == null) {
			initWeek(month, obj);
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date minD;
			Calendar cal = Calendar.getInstance();
			minD = sdf.parse(minDate);
			cal.setTime(minD);

			for (int j = 0; j < days; j++) {
				if (j > 0) {
					cal.add(Calendar.DATE, 1);
				}
				Date tempDate = cal.getTime();
				String as = sdf.format(tempDate);
				month[j] = as;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e(TAG, "getMonth ParseException" + e);
		}
		initWeek(month, obj);
	}

	private static void initWeek(String[] month2,
			List<DeliveryTimeInfoBean> obj) {
		if (month2 == null) {
			return;
		}

		for (int i = 0; i < month2.length; i++) {
			String date = month2[i];
			String weekStr = getWeekOfDate(date);
			// Each value is {weekday label, current time in millis plus the date's index}; time is
			// keyed by this stamp, not by the date.
			week.put(date, new String[] { weekStr,
					(System.currentTimeMillis() + i) + "" });
		}

		initTime(obj, week, month2);
	}

	private static void initTime(List<DeliveryTimeInfoBean> obj,
			Map<String, String[]> week2, String[] month2) {
		if (obj == null || week2 == null || month2 == null) {
			return;
		}
		int tCount = obj.size();
		// offset is where the current rule's days begin in month; for rule days 2 and 3 it is 0
		// and then 2, and indices stay in range because month's length is the sum of all rule
		// days.
		int offset = 0;
		for (int i = 0; i < tCount; i++) {
			if (i == 0) {
				// Precondition: getTimeRule must be non-null for every rule, or size() fails.
				List<TakeDeliveryTimeInfoBean> timeInfoList = obj.get(i)
						.getTimeRule();
				int timeInfo_size = timeInfoList.size();
				String[] timeInfo = new String[timeInfo_size];
				for (int ti = 0; ti < timeInfo_size; ti++) {
					TakeDeliveryTimeInfoBean bean = timeInfoList.get(ti);
					String t = bean.getStartTime() + "-" + bean.getEndTime();
					timeInfo[ti] = t;
				}
				// Each bean's "start-end" slots go to the dates of its own rule days, in list order.
				for (int mi = offset; mi < offset + obj.get(i).getRuleDays(); mi++) {
					time.put(week2.get(month2[mi])[1], timeInfo);
				}
			} else {
				List<TakeDeliveryTimeInfoBean> timeInfoList = obj.get(i)
						.getTimeRule();
				int timeInfo_size = timeInfoList.size();
				String[] timeInfo = new String[timeInfo_size];
				for (int ti = 0; ti < timeInfo_size; ti++) {
					TakeDeliveryTimeInfoBean bean = timeInfoList.get(ti);
					String t = bean.getStartTime() + "-" + bean.getEndTime();
					timeInfo[ti] = t;
				}
				for (int mi = offset; mi < offset + obj.get(i).getRuleDays(); mi++) {
					time.put(week2.get(month2[mi])[1], timeInfo);
				}
			}
			offset += obj.get(i).getRuleDays();

		}
	}

	private static String getWeekOfDate(String dateStri) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		int w = 0;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (dateStri != null) {
			try {
				cal.setTime(sdf.parse(dateStri));
				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so w is 0 to 6 and the label array starts
				// at Sunday; a null or unparsable date keeps w at 0.
				w = cal.get(Calendar.DAY_OF_WEEK) - 1;
				if (w < 0) {
					w = 0;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return weekDays[w];
	}

	public String[] getMonth() {
		return month;
	}

	public Map<String, String[]> getWeek() {
		return week;
	}

	public Map<String, String[]> getTime() {
		return time;
	}

}
