/*
 * Progress listener for ChangeHeadActivity whose onProgress ignores every update it receives.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.callback.ProgressCallback;

class HeadProgressListener implements ProgressCallback {
	final ChangeHeadActivity activity;
	
	HeadProgressListener(ChangeHeadActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onProgress(long progress, long max, String localUrl) {}
}
