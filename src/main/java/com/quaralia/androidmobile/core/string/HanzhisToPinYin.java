/*
 * Turns Chinese text into pinyin with pinyin4j in three independent ways. toPinYintwo keeps the
 * uppercase first letter of each character's first reading. cn2FirstSpell keeps lowercase first
 * letters and then strips every non-word character. hanzi2pinyin keeps whole lowercase readings
 * with the tone digit cut off. A character with no reading is kept as it is, except in
 * cn2FirstSpell, where one above 128 is dropped.
 */
package com.quaralia.androidmobile.core.string;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanzhisToPinYin {

	/***
	 * 将汉字转换成拼音，取首字母
	 * 
	 * @param inputString
	 * @return 拼音
	 */
	public static String toPinYintwo(String inputString) {

		char[] input = new char[inputString.length()];
		for (int k = 0; k < inputString.length(); k++) {
			input[k] = inputString.charAt(k);
		}
		String output = "";
		String[] temp = new String[inputString.length()];

		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		try {
			for (char in : input) {

				temp = PinyinHelper.toHanyuPinyinStringArray(in, format);
				// A null array means the character has no pinyin reading, so it is copied through;
				// for example "中A" becomes "ZA".
				output += temp != null ? temp[0].toString().substring(0, 1) : String.valueOf(in);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// trim only removes whitespace at the ends, such as spaces copied through from the input.
		return output.trim();
	}

	/***
	 * 将汉字转换成拼音,取所有汉字的首字母
	 * 
	 * @param inputString
	 * @return 拼音
	 */
	public static String cn2FirstSpell(String inputString) {

		char[] input = inputString.toCharArray();
		String[] temp;
		StringBuffer pybf = new StringBuffer();

		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		// 循环处理字符串，将字符串的每个字进行转换成拼音，英文则不进行转换
		for (int i = 0; i < input.length; i++) {

			// inputString.charAt(i) < 128标识英文的实现方式
			if (input[i] > 128) {
				try {
					temp = PinyinHelper.toHanyuPinyinStringArray(input[i],
							format);
					if (temp != null) {
						pybf.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(input[i]);
			}
		}

		// \W removes everything outside [A-Za-z0-9_], so "张 三!" ends as "zs".
		return pybf.toString().replaceAll("\\W", "").trim();
	}

	// 汉字转拼音并去掉声调
	public static String hanzi2pinyin(String ori) {
		String str = ori.toLowerCase();
		char[] arr = str.toCharArray();
		String retstr = "";
		for (int i = 0; i < arr.length; i++) {
			if ((arr[i] >= 'a' && arr[i] <= 'z')
					|| (arr[i] >= '0' && arr[i] <= '9'))
				retstr += arr[i];
			else {
				try {
					String[] s_arr = PinyinHelper
							.toHanyuPinyinStringArray(arr[i]);
					// The default format ends each reading with a tone digit, so the last
					// character is cut: "zhong1" becomes "zhong". A null array throws inside the
					// try, and the catch then keeps the character unchanged.
					retstr += s_arr[0].substring(0, s_arr[0].length() - 1);
				} catch (Exception e) {
					retstr += arr[i];
				}
			}
		}
		return retstr;
	}
}
