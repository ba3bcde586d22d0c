package cn.com.rallato.app.fragment;

import android.content.Context;

import cn.com.rallato.ii.util.MediaUtils;

import java.io.File;

class VideoCacheRunnable implements Runnable {
	private final Context context;

	VideoCacheRunnable(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		// The old list is cleared and dropped before reloading, so effectItems is null while
		// buildEffectList runs and readers must allow for that.
		if (EffactEdit.effectItems != null) {
			EffactEdit.effectItems.clear();
			EffactEdit.effectItems = null;
		}
		File mediaFolder = new File(MediaUtils.getThemeDir(context),
				"video");
		EffactEdit.effectItems = EffactEdit.buildEffectList(mediaFolder);
	}
}
