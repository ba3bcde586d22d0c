/*
 * A Task that has its RecordSession encode itself and returns the session's outputPath; with a
 * null session it returns an empty string.
 */
package cn.com.rallato.im.service;

import cn.com.rallato.ii.bean.RecordSession;

public class BeanTextTask extends Task {
	private RecordSession bean;

	public BeanTextTask(RecordSession record) {
		this.bean = record;
	}

	@Override
	public String compute() {
		String path = "";
		if (bean != null) {
			bean.encode();
			path = bean.outputPath;
		}
		return path;
	}

}
