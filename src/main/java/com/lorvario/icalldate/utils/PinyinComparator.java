/*
 * Orders friends by the first letter of their type name, upper-cased, with null or blank names
 * first.
 */
package com.lorvario.icalldate.utils;

import com.valriren.taojinim.bean.FriendsInfor;

import java.util.Comparator;

public class PinyinComparator implements Comparator<FriendsInfor> {

	@Override
	public int compare(FriendsInfor o1, FriendsInfor o2) {
		int i = 0;
		// Null, blank or empty names sort before all others.
		String py1 = o1.getTypeName();
		String py2 = o2.getTypeName();
		// 判断是否为空""
		if (isEmpty(py1) && isEmpty(py2)) {
			return 0;

		} else if (isEmpty(py1)) {
			return -1;

		} else if (isEmpty(py2)) {
			return 1;
		}

		// 若都不为空
		String str1 = "";
		String str2 = "";
		try {
			// Only the first character counts, so "abc" and "Axe" both reduce to "A" and compare
			// equal, grouping friends by letter.
			str1 = o1.getTypeName().toUpperCase().substring(0, 1);
			str2 = o2.getTypeName().toUpperCase().substring(0, 1);
		} catch (Exception e) {
			System.out.println("某个str为\" \" 空");

		}
		i = str1.compareTo(str2);
		return i;

	}

	/**
	 * 判断字符串去掉首尾空白后是否为""
	 * 
	 * @param str 要判断的字符串
	 * @return 为空（包括null）返回true，否则返回false
	 */
	private boolean isEmpty(String str) {
		boolean b = false;
		try {
			// A null string throws inside the try, so it is treated as empty.
			b = "".equals(str.trim());
		} catch (Exception e) {
			b = true;
			e.printStackTrace();
		}
		return b;
	}

}
