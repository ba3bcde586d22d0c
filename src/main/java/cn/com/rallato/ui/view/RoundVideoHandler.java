/*
 * Steps RoundVideo through its images list. Message 0 shows the next entry as a thumbnail in head,
 * using the first part StringUtils.splitList returns or the whole string, and re-posts after
 * interval ms. It calls onCompletion when done or not playable. Message 1 restores videoView's
 * alpha and head's colour.
 */
package cn.com.rallato.ui.view;

import android.os.Handler;
import android.os.Message;

import cn.com.rallato.ii.util.StringUtils;

class RoundVideoHandler extends Handler {
	final RoundVideo roundVideo;

	RoundVideoHandler(RoundVideo video) {
		roundVideo = video;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (roundVideo.images != null) {
				if (roundVideo.playing && roundVideo.imageCount > 0 && roundVideo.imgLoder != null) {
					if (roundVideo.imageIndex == 0 && roundVideo.listener != null)
						roundVideo.listener.onFinish();

					StringBuilder builder = (StringBuilder) roundVideo.images.get(roundVideo.imageIndex++ % roundVideo.imageCount);

					String temp = builder.toString();
					String[] parts = StringUtils.splitList(temp);
					String host = "http://img.media.example:80/";
					if (parts.length > 0)
						temp = parts[0];

					String imageUrl = StringUtils.buildThumbUrl(host, temp);
					roundVideo.imgLoder.display(roundVideo.head, imageUrl);

					// With 3 images the messages show images 0, 1, 2 and then 0 again, and only
					// that fourth one, leaving imageIndex at 4, ends with onCompletion.
					if (roundVideo.imageIndex > roundVideo.imageCount) {
						roundVideo.onCompletion(null);
					} else {
						sendEmptyMessageDelayed(0, roundVideo.interval);
					}
				} else {
					roundVideo.onCompletion(null);
				}
			}
		}

		else if (msg.what == 1) {
			roundVideo.videoView.setAlpha(1);
			roundVideo.head.setDefaultColor(roundVideo.bColor);
		}
	}
}
