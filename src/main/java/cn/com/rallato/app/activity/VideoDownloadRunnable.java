/*
 * Downloads one remote file through the UserInfoActivity's downloadDao and stores whatever that
 * call returns in the activity's downloadInfo field, for the activity to read later.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.util.StringUtils;

class VideoDownloadRunnable implements Runnable {
	private final String path;
	private final String fileName;
	final UserInfoActivity activity;
	
	VideoDownloadRunnable(UserInfoActivity activity, String path, String fileName){
		this.activity = activity;
		// fileName is later passed twice to download, filling both of its name arguments.
		this.path = path;
		this.fileName = fileName;
	}
	
	@Override
	public void run() {
		try {
			// path is joined onto the media host; on any failure, downloadInfo keeps its previous
			// value.
			activity.downloadInfo = this.activity.downloadDao.download(
					StringUtils.joinPath("http://img.mediahost.example:80/", path),
					fileName, fileName, true, false, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
