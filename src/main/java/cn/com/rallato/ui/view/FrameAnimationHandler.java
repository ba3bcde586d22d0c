/*
 * Plays frames by showing the next image path on each message and reposting itself after
 * frameTime. It stops reposting once playback is off, the frames are null or empty, or no image
 * loader is set.
 */
package cn.com.rallato.ui.view;

import android.os.Handler;
import android.os.Message;

import cn.com.rallato.ii.bean.ImageItem;

class FrameAnimationHandler extends Handler
{
	final FramesImageView view;

	FrameAnimationHandler(FramesImageView view)
	{
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg)
	{

		if (view.frames == null)
			return;

		final int size = view.frames.size();

		if (!view.playing || size <= 0 || view.imageLoader == null)
			return;

		final ImageItem item = (ImageItem) view.frames.get(view.currentFrame++ % size);
		view.showImage(item.getPath(), false);

		sendEmptyMessageDelayed(0, view.frameTime);
	}
}
