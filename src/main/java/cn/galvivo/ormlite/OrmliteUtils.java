/*
 * Static helpers in three groups. One builds a single list of slides from the video and album
 * DAOs, minus deleted ones, plus drafts of types 5 and 7, sorted newest first. Others read typed
 * values from org.json objects and return empty, zero, false or null when the key is absent or the
 * read throws. The rest turn a Date into short display text relative to the current time.
 */
package cn.galvivo.ormlite;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrmliteUtils {

	/**
	 * Clears and refills the caller's list. Deleted slides are filtered out before any drafts are
	 * added, because that loop casts every element to Slide.
	 */
	public static void fillLocalSlideAndDraft(List<Object> list) {
		list.clear();

		list.addAll(VideoDao.getInstance().findAll());
		list.addAll(AlbumDao.getInstance().findAll());

		List<Object> deleteFlackSlides = new ArrayList<Object>();
		for (Object o : list) {
			// The cast holds only while the list contains just video and album results; any other
			// element would throw ClassCastException.
			Slide slide = (Slide) o;
			if (slide.getDeleteFlag()) {
				deleteFlackSlides.add(slide);
			}
		}
		// Removal happens after the loop because removing during the for-each iteration would
		// throw ConcurrentModificationException.
		list.removeAll(deleteFlackSlides);

		list.addAll(DraftDao.getInstance().findByType(5));
		list.addAll(DraftDao.getInstance().findByType(7));

		ListSort(list);
	}

	/**
	 * Sorts newest first by the date from getDate. Null elements go last, and so do elements whose
	 * date is null.
	 */
	private static void ListSort(List<Object> list) {
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object d1, Object d2) {
				if (d1 == null && d2 == null) {
					return 0;
				}
				if (d1 == null) {
					return 1;
				}
				if (d2 == null) {
					return -1;
				}

				Date date1 = getDate(d1);
				Date date2 = getDate(d2);

				if (date1 == null && date2 == null) {
					return 0;
				}
				if (date1 == null) {
					return 1;
				}
				if (date2 == null) {
					return -1;
				}

				// Compares in descending order of milliseconds: 2000 against 1000 returns -1, so
				// the later date comes first.
				if (date1.getTime() > date2.getTime()) {
					return -1;
				} else if (date1.getTime() < date2.getTime()) {
					return 1;
				} else {
					return 0;
				}

			}
		});
	}

	/**
	 * Slides use their created time and drafts their saved time. Any other type keeps the current
	 * time, so it sorts ahead of all past dates.
	 */
	private static Date getDate(Object o) {
		Date date = new Date();
		if (o instanceof Slide) {
			Slide tmp = (Slide) o;
			date = tmp.getCreatedAt();
		} else if (o instanceof Draft) {
			Draft tmp = (Draft) o;
			date = tmp.getSavedAt();
		}
		return date;
	}

	/**
	 * Returns null when the key is missing, the value is empty or the read throws; otherwise it
	 * returns whatever DateUtils.parseDateTime produces.
	 */
	public static Date getDate(JSONObject json, String tag) {
		Date dateTemp = null;
		try {
			if (json.has(tag)) {
				String temp = json.getString(tag);
				if (ValidationUtils.isStringNotEmpty(temp)) {
					dateTemp = DateUtils.parseDateTime(temp);
				}
			}
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		return dateTemp;
	}

	public static String getString(JSONObject json, String tag) {
		String tmp = "";
		try {

			if (json.has(tag)) {
				tmp = json.getString(tag);
			}
		} catch (JSONException e) {
		}

		return tmp;
	}

	/**
	 * Gives true only when the value reads as the int 1. A 0, a 2, a missing key or any exception
	 * gives false.
	 */
	public static Boolean getBoolean(JSONObject json, String tag) {
		Boolean tmp = false;
		try {

			if (json.has(tag)) {
				Integer temp = json.getInt(tag);
				tmp = temp!=null && temp==1 ? true : false;
			}
		} catch (Exception e) {
		}

		return tmp;
	}

	/**
	 * 对于类型不确定是bool 和 int 的属性，使用object 类型转换
	 */
	public static Boolean getObjectBoolean(JSONObject json, String tag) {
		Boolean tmp = false;
		try {

			if (json.has(tag)) {
				Object object = json.get(tag);
				// A Boolean is returned as it is. An Integer counts as true only when it is 1. Any
				// other type, such as a String or Long, leaves false.
				if (object != null && object instanceof Boolean) {
					tmp = (Boolean) object;
				}else if (object != null && object instanceof Integer){
					tmp = (Integer) object == 1 ? true : false;
				}
			}
		} catch (JSONException e) {
			LogUtil.log("OrmliteUtils getObjectBoolean", "解析异常");
		}
		return tmp;
	}

	public static Integer getInteger(JSONObject json, String tag) {
		Integer tmp = 0;
		try {
			if (json.has(tag)) {
				tmp = json.getInt(tag);
			}
		} catch (JSONException e) {
		}
		return tmp;
	}

	public static Long getLong(JSONObject json, String tag) {
		Long tmp = 0l;
		try {
			if (json.has(tag)) {
				tmp = json.getLong(tag);
			}
		} catch (JSONException e) {
		}
		return tmp;
	}

	public static Double getDouble(JSONObject json, String tag) {
		Double tmp = 0d;
		try {
			if (json.has(tag)) {
				tmp = json.getDouble(tag);
			}
		} catch (JSONException e) {
		}
		return tmp;
	}

	/**
	 * Reads the value as a double and then narrows it to float, so any precision beyond float is
	 * lost; the default is 0.
	 */
	public static Float getFloat(JSONObject json, String tag) {
		Double tmp = 0d;
		try {
			if (json.has(tag)) {
				tmp = json.getDouble(tag);
			}
		} catch (JSONException e) {
		}
		return tmp.floatValue();
	}

	/**
	 * Returns the array serialized as JSON text, not a List. Returns "" when the key is absent or
	 * the value is not an array.
	 */
	public static String getList(JSONObject json, String tag) {
		String list = "";
		try {
			if (json.has(tag)) {
				JSONArray array = json.getJSONArray(tag);
				list = array.toString();
			}
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		return list;
	}

	public static JSONObject getJSONObject(JSONObject json, String tag) {
		// Unlike the other readers, a null json returns null here instead of throwing
		// NullPointerException at json.has.
		if(null == json){
			return null;
		}
		JSONObject object = null;
		try {
			if (json.has(tag)) {
				object = json.getJSONObject(tag);
			}
		} catch (JSONException e) {
		}
		return object;
	}

	public static String getChatSringTime(Date date){
		String time = "";
		if (date != null) {
			String datesting = DateUtils.formatDateTime(date);
			String datesting2 = DateUtils.formatDateTime(new Date());
			String datesting3 = DateUtils.formatDate(new Date());
			// drop the parts shared with the current date/time
			time = datesting.replace(datesting2.substring(0, 11), "");
			time = time.replace(datesting3.substring(0, 5), "");
		}
		return time;
	}


	/**
	 * Compares only the day of the year and ignores the year. The same day gives HH:mm and one day
	 * earlier gives the yesterday string. For example, today as day 1 and the date as day 365
	 * gives -364, which falls to yyyy-MM-dd.
	 */
	public static String getMySringTime(Date date){
		String time = "";
		if (date!=null){
			Calendar c=Calendar.getInstance();
			int day = c.get(Calendar.DAY_OF_YEAR);
			// This must come after reading today's day, because the calendar holds the current
			// time until it is set here.
			c.setTime(date);
			day = day - c.get(Calendar.DAY_OF_YEAR);
			if (day==0){
				time = DateUtils.formatDateWithPattern(date,"HH:mm");
			}else if (day==1){
				time = MyApplication.getToString(R.string.yesterday);
			}else{
				time = DateUtils.formatDateWithPattern(date,"yyyy-MM-dd");
			}
		}
		return time;
	}

	/**
	 * Under a minute gives "刚刚", and under an hour gives minutes ago. If the date's day has not
	 * passed, it gives hours ago. When 1 or 2 whole days have passed since midnight of the date's
	 * day, it gives "昨天". Anything older shows only the date part.
	 */
	public static String getRelativeTime(Date date) {
		String currenttime = DateUtils.formatDateTime(date);

		String[] temps = currenttime.split(" ");
		Date today = DateUtils.parseDateTime(temps[0] + " " + "00:00:00");
		// Integer division floors the result. If 47 hours have passed since midnight of the date's
		// day, dayInterval is 1; for example, a date of 23:00 yesterday and a current time of
		// 10:00 gives 34 hours, which is also 1.
		long dayInterval = (new Date().getTime() - today.getTime()) / 1000 / 60 / 60 / 24;

		long interval = 0;
		String time = "";
		if (date == null) {
			return time;
		}

		interval = (new Date().getTime() - date.getTime());
		if (interval < 1000 * 60) {
			time = "刚刚";
		} else if (interval < 1000 * 60 * 60) {
			time = (interval / 1000 / 60) + "分钟前";
		} else if (dayInterval == 0) {
			time = (interval / 1000 / 60 / 60) + "小时前";
		} else if (dayInterval >= 1 && dayInterval <= 2) {
			time = "昨天";
		} else {
			// Takes the text before the first space of the formatted date-time.
			time = currenttime.split(" ")[0];
		}
		return time;
	}
}
