package cn.com.rallato.im.service;

import java.io.Serializable;

/**
 * Base for a unit of work: execute stores the string from compute in result, then passes it to the
 * listener when one is set.
 */
public abstract class Task implements Serializable {
	protected Object result;

	TaskCallback listener;

	public void execute() {
		result = compute();
		// 执行完毕后,检测监听器,通知任务完成
		if (listener != null) {
			listener.onTaskDone(result);
		}
	}

	abstract String compute();

}
