package cn.com.rallato.ii.net.error;

/**
 * A request that failed.
 */
public class ApiException extends Exception {
}
