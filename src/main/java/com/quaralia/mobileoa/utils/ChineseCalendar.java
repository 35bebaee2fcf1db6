/*
 * The constructor turns the date string into a day number counted from the Unix epoch in UTC and
 * derives two independent results from it. toLunar walks the LUNAR_INFO table year by year and
 * then month by month to set lunarMonth, lunarDay and isLeapMonth. solarTermOf compares the sun's
 * longitude at two consecutive Beijing midnights. The getters only format the stored fields, so
 * all computation happens once in the constructor, and a date outside the table leaves lunarDay at
 * 0, which the getters turn into an empty string.
 */
package com.quaralia.mobileoa.utils;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历：公历日期（yyyy-MM-dd）对应的农历月、日和当天的节气，供日程页的月历格子显示。
 * 农历按年表换算，覆盖农历1900至2100年（公历1900-01-31至2101-01-28），超出时农历为""；节气按太阳视黄经（北京时间）计算。
 */
public class ChineseCalendar {

	/**
	 * 1900-2100 年的农历年信息：bit16 闰月是否30天；bit15..bit4 依次为正月至腊月是否30天；bit3..bit0 闰几月（0为无闰月）
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977, // 1910
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570, // 1980
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0, // 1990
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930, // 2010
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520, // 2020
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
			0x0d520 // 2100
	};

	/**
	 * 1900年正月初一（1900-01-31）距 1970-01-01 的天数
	 */
	private static final long BASE_DAY = -25537;

	/**
	 * Indexed by lunarMonth - 1.
	 */
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	/**
	 * Indexed by a digit minus 1 in getChineseDay.
	 */
	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	/**
	 * 太阳视黄经每15度一个节气，下标为黄经/15：0度为春分
	 */
	private static final String[] SOLAR_TERMS = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
			"处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰" };

	/**
	 * 农历月（1-12）、日（1-30），超出年表范围时为0
	 */
	private int lunarMonth, lunarDay;
	/**
	 * True when the date falls in the leap month that follows the regular month lunarMonth.
	 */
	private boolean isLeapMonth;
	private String solarTerm;

	/**
	 * @param date 公历日期，格式 yyyy-MM-dd
	 */
	public ChineseCalendar(String date) {
		String[] parts = date.split("-");
		// UTC with cleared fields gives midnight UTC, so the milliseconds divide exactly by
		// 86400000 and no zone or daylight offset shifts the day number.
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.clear();
		// Calendar months are zero-based, hence the minus 1; fewer than three parts or a
		// non-numeric part throws here.
		cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		long day = cal.getTimeInMillis() / 86400000L;
		toLunar(day);
		solarTerm = solarTermOf(day);
	}

	/**
	 * 当天的节气名，不是节气时为""
	 */
	public String getSolartem() {
		return solarTerm;
	}

	/**
	 * 农历日，如"初一"、"十五"、"廿三"
	 */
	public String getChineseDay() {
		if (lunarDay == 0) {
			return "";
		}
		// Days 1 to 10 all take the 初 prefix, so day 10 gives 初十 rather than 十.
		if (lunarDay <= 10) {
			return "初" + NUMBERS[lunarDay - 1];
		}
		if (lunarDay < 20) {
			return "十" + NUMBERS[lunarDay - 11];
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay < 30) {
			return "廿" + NUMBERS[lunarDay - 21];
		}
		return "三十";
	}

	/**
	 * 农历月日，如"正月初一"、"闰四月十五"
	 */
	public String getChineseMouthDay() {
		if (lunarDay == 0) {
			return "";
		}
		// lunarMonth is at least 1 whenever lunarDay is nonzero, because setLunar sets both
		// together.
		return (isLeapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月" + getChineseDay();
	}

	/**
	 * 从1900年正月初一起逐年、逐月减去天数，得到农历月日
	 */
	private void toLunar(long day) {
		// offset counts days from the table's first lunar new year; a date before it leaves all
		// lunar fields at 0.
		long offset = day - BASE_DAY;
		if (offset < 0) {
			return;
		}
		int index = 0;
		// Subtracts whole lunar years until the rest falls inside one. For example, an offset
		// equal to the first year's length moves to the next year with offset 0, its new year's
		// day.
		while (index < LUNAR_INFO.length && offset >= yearDays(LUNAR_INFO[index])) {
			offset -= yearDays(LUNAR_INFO[index]);
			index++;
		}
		// Running past the last entry means the date is after the table's end, so the fields stay
		// 0.
		if (index == LUNAR_INFO.length) {
			return;
		}
		int info = LUNAR_INFO[index];
		// When the low four bits are 0 the year has no leap month, and month == leap never
		// matches.
		int leap = info & 0xf;
		for (int month = 1; month <= 12; month++) {
			int days = monthDays(info, month);
			if (offset < days) {
				setLunar(month, false, offset);
				return;
			}
			offset -= days;
			// The leap month is counted right after the regular month with the same number.
			if (month == leap) {
				days = leapDays(info);
				if (offset < days) {
					setLunar(month, true, offset);
					return;
				}
				offset -= days;
			}
		}
	}

	private void setLunar(int month, boolean leap, long offset) {
		lunarMonth = month;
		isLeapMonth = leap;
		// offset is zero-based within the month, so 0 becomes day 1.
		lunarDay = (int) offset + 1;
	}

	private static int monthDays(int info, int month) {
		// Month 1 tests bit 15 (0x8000) and month 12 tests bit 4 (0x10); a set bit means 30 days.
		return (info & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int leapDays(int info) {
		if ((info & 0xf) == 0) {
			return 0;
		}
		return (info & 0x10000) != 0 ? 30 : 29;
	}

	private static int yearDays(int info) {
		// The year length is the twelve regular months plus the leap month, which adds 0 when
		// there is none.
		int days = leapDays(info);
		for (int month = 1; month <= 12; month++) {
			days += monthDays(info, month);
		}
		return days;
	}

	/**
	 * 当天北京时间0点到次日0点之间太阳视黄经跨过15度的整数倍，即为该节气
	 */
	private static String solarTermOf(long day) {
		// The index is the longitude divided by 15, from 0 to 23. Longitudes of 14.9 and 15.9 give
		// 0 and 1, so the term is 清明. At the wrap from 359 to 0 the index goes from 23 to 0, which
		// gives 春分.
		int from = (int) Math.floor(sunLongitude(day) / 15);
		int to = (int) Math.floor(sunLongitude(day + 1) / 15);
		return from == to ? "" : SOLAR_TERMS[to];
	}

	/**
	 * 该日北京时间0点的太阳视黄经（度，0-360），用 Meeus《天文算法》第25章的低精度公式，误差约0.01度
	 */
	private static double sunLongitude(long day) {
		// 2440587.5 is the Julian Day of the Unix epoch at 0h UTC; subtracting 8/24 moves the
		// instant to midnight Beijing time (UTC+8).
		double jd = 2440587.5 + day - 8 / 24.0;
		// Julian centuries from J2000.0.
		double t = (jd - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		// Mean anomaly, converted to radians for Math.sin.
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m) + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
				+ 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		// Subtracting the aberration and nutation terms turns the true longitude into the apparent
		// one.
		double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
		// Java's % keeps the sign of the dividend, so a negative result is shifted by 360 on the
		// next line to stay within 0-360.
		lambda %= 360;
		return lambda < 0 ? lambda + 360 : lambda;
	}
}
