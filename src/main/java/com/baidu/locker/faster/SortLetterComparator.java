package com.baidu.locker.faster;

import java.util.Comparator;

/**
 * 按字母排序
 * 
 */
public final class SortLetterComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		// Throws ClassCastException for anything that is not an AppInfo, and NullPointerException
		// if sortLetters is null.
		AppInfo e1 = (AppInfo)o1;
		AppInfo e2 = (AppInfo)o2;
		
		// Equal letters are equal; otherwise "@" sorts before other values and "#" after them, and
		// everything else is in plain string order.
		if (e1.sortLetters.equals(e2.sortLetters)) {
			return 0;
		} else if (e1.sortLetters.equals("@")
				|| e2.sortLetters.equals("#")) {
			return -1;
		} else if (e1.sortLetters.equals("#")
				|| e2.sortLetters.equals("@")) {
			return 1;
		} else {
			return e1.sortLetters.compareTo(e2.sortLetters);
		}
	}

}
