/*
 * Static helpers that convert between epoch milliseconds, Date objects and text in fixed patterns.
 * Most string-to-string conversions parse text into milliseconds with getTime(SimpleDateFormat,
 * String), then format that value with another pattern. A parse failure there yields 0 rather than
 * an error, so the output silently shows the epoch. formatTime builds on these to add today,
 * yesterday or tomorrow labels. The static formatters below are single shared instances used by
 * every caller.
 */
package com.valrelia.client.app.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转换工具类
 */
public class TimeUtil {

    /**
     * Full timestamp pattern; it is the expected input of the convert methods and the output of
     * getcurrentTimes and parsetDetailTime.
     */
    public final static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public final static SimpleDateFormat sDateFormatForPromotion = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    public final static SimpleDateFormat YMD_HM = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public final static SimpleDateFormat YMD_HM2 = new SimpleDateFormat("yy/MM/dd HH:mm");

    public final static SimpleDateFormat sDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");

    public final static SimpleDateFormat sDateFormatYMDH = new SimpleDateFormat("yyyy_MM_dd_HH");

    public final static SimpleDateFormat sDateFormatMD = new SimpleDateFormat("MM-dd HH:mm");

    public final static SimpleDateFormat sDateFormatHM = new SimpleDateFormat("HH:mm");

    public final static SimpleDateFormat sDateFormatHMS = new SimpleDateFormat("HH:mm:ss");

    public static String getMyCallPhone(String str) {

        long time;

        try {
            // A null or non-numeric string also throws NumberFormatException here, so such input
            // falls back to the current time instead of failing.
            time = Long.parseLong(str);

        } catch (NumberFormatException e) {

            time = System.currentTimeMillis();

        }

        return parseTime(YMD_HM, time);
    }

    /**
     * yyyy-MM-dd HH:mm:ss to yyyy-MM-dd
     */
    public static String convertToYMD(String date) {
        // Empty or unparseable input makes getTime return 0, so the result is the epoch date in
        // the default time zone.
        return sDateFormatYMD.format(getTime(sDateFormat, date));
    }

    /**
     * HH:mm:ss to HH:mm
     */
    public static String convertToHM(String date) {
        return sDateFormatHM.format(getTime(sDateFormatHMS, date));
    }

    /**
     * yyyy-MM-dd HH:mm:ss to HH:mm
     */
    public static String convertToHM2(String date) {
        return sDateFormatHM.format(getTime(sDateFormat, date));
    }

    /**
     * yyyy-MM-dd HH:mm:ss to yyyy-MM-dd HH:mm
     */
    public static String convertToYMDHM(String date) {
        return YMD_HM.format(getTime(sDateFormat, date));
    }

    /**
     * 处理时间，如果行程在今天以内，则显示今昨明，如果不是则显示时间。
     */

    public static String formatTime(String pscheduledTime) {
        try {
            // Round-tripping both dates through yyyy-MM-dd cuts them to midnight, so the
            // millisecond difference is a whole number of days.
            String time = TimeUtil.convertToYMD(pscheduledTime);
            Date wanttime = parseTimeFromString(time, TimeUtil.sDateFormatYMD);
            String nowTime = getStringWithFormat(new Date(), "yyyy-MM-dd");
            Date formattedDate = parseTimeFromString(nowTime, TimeUtil.sDateFormatYMD);
            // A positive distance means the scheduled day is before today; for example, a time on
            // the next calendar day gives -1 and the 明天 label.
            long distance = (formattedDate.getTime() - wanttime.getTime()) / (1000 * 60 * 60 * 24);

            if (distance == 0) {
                return "今天 " + convertToHM2(pscheduledTime);
            } else if (distance == 1) {
                return "昨天 " + convertToHM2(pscheduledTime);
            } else if (distance == -1) {
                return "明天 " + convertToHM2(pscheduledTime);
            }
        } catch (Exception e) {
            // Any exception, such as a null Date from parseTimeFromString reaching the
            // subtraction, falls back to the plain date and minute.
            return convertToYMDHM(pscheduledTime);
        }

        return convertToYMDHM(pscheduledTime);
    }

    /**
     * 获取当前时间，返回字符串格式为yyyy-MM-dd HH:mm:ss
     */
    public static String getcurrentTimes() {
        return parseTime(sDateFormat, System.currentTimeMillis());
    }

    /**
     * 将时间long型转化为字符串年月日时分
     */
    public static String parserTimeYMDHM(long timeInMillis) {
        return parseTime(sDateFormatForPromotion, timeInMillis);
    }

    public static String parserTimeYMDHM2(String timeInMillis) {
        // Long.valueOf throws NumberFormatException on non-numeric text and is not caught here,
        // unlike in getMyCallPhone.
        return parseTime(YMD_HM2, Long.valueOf(timeInMillis));
    }

    public static String parserTimeYMDHM3(Long timeInMillis) {
        return parseTime(YMD_HM2, timeInMillis);
    }

    /**
     * 将时间long型转化为字符串月日时间
     */
    public static String parserTime(String time) {
        return parseTime(sDateFormatMD, Long.valueOf(time));
    }

    /**
     * 将时间转换成用户阅读的格式
     */
    public static String parsetDetailTime(String time) {
        return parseTime(sDateFormat, Long.valueOf(time));
    }

    /**
     * 根据指定格式将对应的时间字符串转换成时间戳
     */
    public static long getTime(SimpleDateFormat dateFormat, String strDate) {
        // Null, empty and unparseable text all return 0, so callers cannot tell a failure from the
        // epoch itself.
        long time = 0;
        if (!TextUtils.isEmpty(strDate)) {
            try {
                Date date = dateFormat.parse(strDate);
                time = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * 将指定一个long型数字和一个时间字符串格式转换成对应的字符串
     */
    public static String getTime(SimpleDateFormat dateFormat, long timeInMillis) {
        return dateFormat.format(new Date(timeInMillis));
    }

    /**
     * 将指定一个long型数字和一个时间字符串格式转换成对应的字符串
     */
    public static String getTime(String dateFormat, long timeInMillis) {
        // Builds a new formatter on each call, so it shares no state with the static ones.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date(timeInMillis));
    }

    /**
     * 判断是否过期
     */
    public static boolean isExpried(long d) {
        boolean expried = true;
        if (d != 0) {
            // SimpleDateFormat.parse ignores trailing text, so parsing the full current timestamp
            // with yyyy-MM-dd gives today's midnight; d counts as not expired from that instant
            // on, and 0 always counts as expired.
            long curTime = getTime(sDateFormatYMD, getcurrentTimes());
            if (d >= curTime) {
                expried = false;
            }
        }
        return expried;
    }

    public static boolean durating(String start, String end) {
        long starttime = getTime(sDateFormatYMD, start);
        long endtime = getTime(sDateFormatYMD, end);
        // Start, end and now are all cut to midnight and both bounds are inclusive, so the whole
        // end day is still within range.
        long curTime = getTime(sDateFormatYMD, parseTime(sDateFormatYMD, System.currentTimeMillis()));
        return curTime >= starttime && curTime <= endtime;
    }

    public static String parseTime(SimpleDateFormat dateFormat, long timeInMillis) {
        return dateFormat.format(new Date(timeInMillis));
    }

    public static String getDate(String cmd, String from_now_on) {
        int time = Integer.valueOf(cmd);
        int fromnowon = Integer.valueOf(from_now_on);
        // Both inputs are seconds summed as int before widening; for example "60" and "30" give 90
        // seconds, that is 90000 ms.
        Long timestamp = Long.parseLong(String.valueOf(time + fromnowon)) * 1000;
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(timestamp));
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parseTimeFromString(String dateTime, String dateFormat) {
        SimpleDateFormat formatDate = new SimpleDateFormat(dateFormat);
        Date date = null;
        try {
            // Returns null when parsing fails, after printing the stack trace.
            date = formatDate.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parseTimeFromString(String dateTime, SimpleDateFormat dateFormat) {
        Date date = null;
        try {
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    @SuppressLint("SimpleDateFormat")
    public static String getStringWithFormat(Date dateTime, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(dateTime);
    }

    public static long getTimestamp(Date date1) throws ParseException {
        // The reference instant is parsed in the default time zone.
        Date date2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("1970/01/01 08:00:00");

        // Returns the absolute distance in milliseconds, so instants before and after the
        // reference both give positive values.
        return (((date1.getTime() - date2.getTime()) > 0) ? (date1.getTime() - date2.getTime()) : (date2.getTime() - date1.getTime()));

    }

    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {
                "周日", "周一", "周二", "周三", "周四", "周五", "周六"
        };
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // weekDays starting at 周日.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (w < 0) w = 0;

        return weekDays[w];
    }

    public static String converToDoubleDigit(int x) {
        // Pads single digits, for example 7 gives "07" and 12 stays "12".
        return x < 10 ? "0" + x : String.valueOf(x);
    }

    public static String millToPayWaitingMinute(String mill) {
        int mi = Integer.parseInt(mill);
        if (mi < 0) {
            mi = 1;
            return String.valueOf(mi);
        } else {
            // Adding 59 before dividing by 60 rounds up: 60 gives "1", 61 gives "2", 0 gives "0";
            // any negative value gives "1".
            mi += 59;
            return mi / 60 + "";
        }
    }

    public static String convertToPointHM(String date) {
    	// Null or empty input is returned unchanged; other text is reformatted to yyyy.MM.dd
    	// HH:mm, and unparseable text shows the epoch.
    	if (!TextUtils.isEmpty(date) && !"".equals(date)) {
    		return sDateFormatForPromotion.format(getTime(sDateFormat, date));
    	} else {
    		return date;
    	}
    }
}
