package cn.com.rallato.ii.net.request;

/**
 * Listens to a request's progress.
 */
public interface ProgressListener {
}
