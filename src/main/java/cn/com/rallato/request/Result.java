package cn.com.rallato.request;

/**
 * A parsed request result.
 */
public interface Result {
}
