package cn.com.rallato.app.activity;

/**
 * Runnable that only calls the activity's playVideo.
 */
class UserInfoUpdateRunnable implements Runnable {
	final UserInfoActivity activity;

	UserInfoUpdateRunnable(UserInfoActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.playVideo();
	}
}
