/*
 * Holds one process-wide mutable timestamp in a static field, starting at 0.
 */
package cn.com.rallato.app;

public class TimeHolder {

    public static long timestamp = 0;
}
