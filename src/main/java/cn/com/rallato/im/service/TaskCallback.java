package cn.com.rallato.im.service;

/**
 * Receives a task's result once execute has finished computing it.
 */
public interface TaskCallback {

	void onTaskDone(Object arg);
	
}
