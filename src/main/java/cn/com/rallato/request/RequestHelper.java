/*
 * Process-wide static state: a set of keys that stops a request with the same type and parameter
 * from running twice at once, and the single queue every MessageTask goes through.
 */
package cn.com.rallato.request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RequestHelper {

    private static final HashSet<String> keys = new HashSet<String>();
    private static final TaskQueue taskQueue = new TaskQueue();

    /**
     * Returns the key of a request of this type and parameter, or null while the same request is
     * still running.
     */
    public static String acquireKey(int type, String param) {
        // The key is type and parameter joined by a colon, so type 100 with "a" gives "100:a"; a
        // null parameter becomes "null" and shares its key with that string.
        String key = type + ":" + param;
        synchronized (keys) {
            return keys.add(key) ? key : null;
        }
    }

    public static void releaseKey(String key) {
        synchronized (keys) {
            keys.remove(key);
        }
    }

    public static TaskQueue getTaskQueue() {
        return taskQueue;
    }

    /**
     * The running requests: add starts a task, which removes itself when it ends.
     */
    public static class TaskQueue {

        private final List<Startable> tasks = new ArrayList<Startable>();

        public void add(Startable task) {
            synchronized (tasks) {
                tasks.add(task);
            }
            // start runs after the lock is released, so the list lock is never held while a task
            // starts.
            task.start();
        }

        public void remove(Startable task) {
            synchronized (tasks) {
                tasks.remove(task);
            }
        }
    }
}
