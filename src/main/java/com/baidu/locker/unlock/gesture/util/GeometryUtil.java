/*
 * Returns the Euclidean distance between two points; (0,0) to (3,4) gives 5.
 */
package com.baidu.locker.unlock.gesture.util;

public final class GeometryUtil {
	public static double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt((Math.abs(x1 - x2))
				* (Math.abs(x1 - x2))
				+ (Math.abs(y1 - y2)) * (Math.abs(y1 - y2)));
	}
}
