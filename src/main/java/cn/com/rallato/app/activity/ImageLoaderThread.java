/*
 * A background thread that walks the VideoPlayerActivity's messages list once. Visible entries
 * with flags 2 get their request rebuilt from the message store when their local file is missing.
 * Entries with flags 1 load their title into the cover image through the activity's image loader.
 * Null entries and other flag values are skipped.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.message.MessageEntity;
import cn.com.rallato.ii.response.ApiResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class ImageLoaderThread extends Thread {
	final VideoPlayerActivity activity;
	
	ImageLoaderThread(VideoPlayerActivity activity){
		this.activity = activity;
	}
	
	public void run() {
		// The messages field is cast to ArrayList, so it must hold one or this line throws
		// ClassCastException.
		Iterator<MessageEntity> items = ((ArrayList<MessageEntity>) this.activity.messages).iterator();
		while (items.hasNext()) {
			MessageEntity message = items.next();
			if(message==null) continue;
			switch (message.flags) {
			case 2:
				ApiResponse ares = (ApiResponse) message;
				if (!message.isVisible)
					break;

				// local file missing: point to the remote copy and rebuild its request
				File file = new File(ares.progressKey);
				if (!file.exists()) {
					// The remote address keeps only the file name from progressKey and drops its
					// directory part.
					ares.text = "http://img.mediahost.example:80/" + file.getName();
					ares.setRequest(this.activity.messageStore
							.buildRequest(ares, false));
				}
				break;
			case 1:
				this.activity.imageLoader.display(this.activity.coverImage,
						message.title);
				break;
			}
		}
	}
}
