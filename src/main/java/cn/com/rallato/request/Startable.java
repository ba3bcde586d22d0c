/*
 * The one method TaskQueue.add calls on each task after listing it.
 */
package cn.com.rallato.request;

public interface Startable {

    void start();
}
