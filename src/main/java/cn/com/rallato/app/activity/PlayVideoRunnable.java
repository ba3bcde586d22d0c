/*
 * Wraps UserInfoActivity.playVideo for code that takes a Runnable. playVideo runs on whatever
 * thread calls run.
 */
package cn.com.rallato.app.activity;

/**
 * Runnable that only calls the activity's playVideo.
 */
class PlayVideoRunnable implements Runnable {
	final UserInfoActivity activity;

	PlayVideoRunnable(UserInfoActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.playVideo();
	}
}
