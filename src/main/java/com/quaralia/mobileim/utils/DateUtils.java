/*
 * Formats the current time, turns "yyyy-MM-dd HH:mm:ss" strings into display labels relative to
 * today, decides whether two message times are far enough apart to show a time, and compares such
 * strings. getDateTime and getDateDay take today's date from getDate and step back one and two
 * days with getSpecifiedDayBefore to match "昨天" and "前天". Each method builds its own
 * SimpleDateFormat, so no formatter instance is shared between calls or threads.
 */
package com.quaralia.mobileim.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
    
    /***
     * 获取当前系统时间 时分秒
     */
    public static String getDate()
    {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }
    
    /**
     * Same clock reading as getDate but as digits only, year down to second with no separators.
     */
    public static String getDateNum()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }
    
    public static String getDateTime(String datetime)
    {
        if (datetime == null) return "";
        // The date is the text before the first space; the time at index 1 is read below, so a
        // non-null input must contain a space.
        String datestr = datetime.split(" ")[0];
        String todatStr = getDate().split(" ")[0];
        // Yesterday and the day before are built in the same yyyy-MM-dd form, so plain string
        // equality can match them against the input's date part.
        String beforeDay = getSpecifiedDayBefore(todatStr);
        String twoDay = getSpecifiedDayBefore(beforeDay);
        // Today gives the time alone, the two previous days give a label plus the time, and any
        // other date returns the full input unchanged.
        if (datestr.equals(todatStr))
            return datetime.split(" ")[1];
        else if (beforeDay.equals(datestr))
            return "昨天 " + datetime.split(" ")[1];
        else if (twoDay.equals(datestr))
            return "前天 " + datetime.split(" ")[1];
        else return datetime;
    }
    
    /**
     * 返回日期 如果是今天，就返回 时间，昨天，就返回 昨天，前天，就返回 前天
     * 不带时间
     * 
     * @param datetime
     * @return
     */
    public static String getDateDay(String datetime)
    {
        // Null and space-free inputs come back as they are, which also keeps split(" ")[1] below
        // from failing.
        if (!(datetime != null && datetime.contains(" ")))
        {
            return datetime;
        }
        String datestr = datetime.split(" ")[0];
        String todatStr = getDate().split(" ")[0];
        String beforeDay = getSpecifiedDayBefore(todatStr);
        String twoDay = getSpecifiedDayBefore(beforeDay);

        // Unlike getDateTime, yesterday and the day before return the label with no time, and
        // older dates keep only the date part.
        if (datestr.equals(todatStr))
            return datetime.split(" ")[1];
        
        else if (beforeDay.equals(datestr))
            return "昨天 ";
        
        else if (twoDay.equals(datestr))
            return "前天 ";
        
        else
            return datetime.split(" ")[0];
    }
    
    /**
     * 判断是否显示时间
     * 
     * @param reTime
     *            接收的时间
     * @param sendTime
     *            发送的时间
     * @return
     */
    public static boolean isShowDate(String reTime, String sendTime)
    {
        
        // A time is shown unless both timestamps fall on the same date within a minute of each
        // other.
        boolean result = true;// 默认要显示
        String date1 = reTime.split(" ")[0];
        String time1 = reTime.split(" ")[1];
        
        String date2 = sendTime.split(" ")[0];
        String time2 = sendTime.split(" ")[1];
        
        if (date1.equals(date2))
        {
            
            // HH:mm:ss becomes seconds since midnight, e.g. 10:01:30 gives 36000 + 60 + 30 =
            // 36090.
            int l1 = Integer.parseInt(time1.split(":")[0]) * 60 * 60 + Integer.parseInt(time1.split(":")[1]) * 60
                    + Integer.parseInt(time1.split(":")[2]);
            int l2 = Integer.parseInt(time2.split(":")[0]) * 60 * 60 + Integer.parseInt(time2.split(":")[1]) * 60
                    + Integer.parseInt(time2.split(":")[2]);
            int lag = l1 - l2;
            // The window is inclusive both ways, e.g. 10:01:30 against 10:00:30 gives lag 60, so
            // no time is shown; different dates always show, even seconds apart across midnight.
            if (lag <= 60 && lag >= -60)
                result = false;
            
        }
        return result;
        
    }
    
    /**
     * 获得指定日期的前一天
     * 
     * @param specifiedDay
     * @return
     */
    public static String getSpecifiedDayBefore(String specifiedDay)
    {
        
        Calendar c = Calendar.getInstance();
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        try
        {
            date = simpleDateFormat.parse(specifiedDay);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        c.setTime(date);
        // Setting the day to day - 1 relies on the default lenient Calendar, so day 1 rolls back
        // to the last day of the previous month or year.
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day - 1);
        
        String dayBefore = simpleDateFormat.format(c.getTime());
        return dayBefore;
    }
    
    /**
     * 比较时间的大小 如果返回结果 大于0，则 日期1比日期2的日期晚， 如果返回结果 小于0，则 日期1比日期2的日期早，
     * 
     * 
     * @param date1
     *            日期1 时间格式为 yyyy-MM-dd HH:mm:ss
     * @param date2
     *            日期2 时间格式为 yyyy-MM-dd HH:mm:ss
     * @return 0 -- 两个日期一样
     */
    
    public static long timeLag(String date1, String date2)
    {
        // Plain String comparison matches time order only when both strings use the same
        // zero-padded yyyy-MM-dd HH:mm:ss layout; the result is the compareTo value widened to
        // long, not a time span.
        return date1.compareTo(date2);
        
    }
    
}
