/*
 * Orders contacts by sort letter with "#" last, then by name when the letters match. Both
 * comparisons use String.compareTo.
 */
package com.quaralia.mobileoa.utils;

import com.quaralia.mobileoa.model.MOASortModel;

import java.util.Comparator;

/**
 * 按排序字母排列通讯录人员：A-Z，"#" 排在最后；字母相同的按姓名排，保证同一字母的人员连在一起。
 */
public class PinyinComparator implements Comparator<MOASortModel> {

	@Override
	public int compare(MOASortModel o1, MOASortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (!l1.equals(l2)) {
			// This branch runs only when the letters differ. For example, "#" against "A" returns
			// 1 and "A" against "#" returns -1.
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		return o1.getName().compareTo(o2.getName());
	}
}
