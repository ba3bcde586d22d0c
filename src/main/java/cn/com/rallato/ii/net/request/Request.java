package cn.com.rallato.ii.net.request;

/**
 * The request a response answers.
 */
public interface Request {
}
