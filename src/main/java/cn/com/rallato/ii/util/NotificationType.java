/*
 * counter runs in declaration order: TYPE_NORMAL is 1, TYPE_CANCEL_CURRENT 2.
 */
package cn.com.rallato.ii.util;

public class NotificationType {
	
	private static int counter = 1;
	public static final int TYPE_NORMAL = counter++;
	public static final int TYPE_CANCEL_CURRENT = counter++;

}
