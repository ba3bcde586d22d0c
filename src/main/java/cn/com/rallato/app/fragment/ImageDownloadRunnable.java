/*
 * Downloads one image, its path joined onto the image host base URL, through the grid's download
 * manager under the given cache key. Any exception is caught and only its stack trace printed, so
 * failures never reach the caller.
 */
package cn.com.rallato.app.fragment;

import cn.com.rallato.ii.util.StringUtils;

class ImageDownloadRunnable implements Runnable {
	final ContactsGrid grid;

	private final String imagePath;
	private final String cacheKey;

	ImageDownloadRunnable(ContactsGrid contactsgrid, String imagepath,
			String cachekey) {
		grid = contactsgrid;
		imagePath = imagepath;
		cacheKey = cachekey;
	}

	@Override
	public void run() {
		try {
			grid.downloadManager
					.download(StringUtils.joinPath("http://img.example:80/",
							imagePath), "bd", cacheKey, true, false, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
