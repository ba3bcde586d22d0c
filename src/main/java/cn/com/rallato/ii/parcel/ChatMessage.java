/*
 * Serializable carrier of one outgoing photo or clip. The constructor fills most fields, while
 * sessionId, width and view are set afterwards and default to null, 0 and null.
 */
package cn.com.rallato.ii.parcel;

import android.view.View;

import java.io.Serializable;

/**
 * A photo or clip on its way to a contact or session, posted on the EventBus and handed to
 * ImManager.sendImageTo and sendVideoTo.
 */
public class ChatMessage implements Serializable {

	/** The receiver's IM user id. */
	public String receiverId;
	/** Empty for a single chat, which the IM engine then takes from the receiver. */
	public String sessionId;
	public String title;
	/** The media file: the picture, or the clip. */
	public String path;
	/** 0 for a picture, 1 for a clip. */
	public int type;
	public int sizeMode;
	public boolean original;
	public int width;
	/** The view that the message was sent from. */
	public transient View view;

	/**
	 * view is transient, so serialization drops it and a copy read back has a null view.
	 */
	public ChatMessage(String receiverId, String title, String path, int type, int sizeMode, boolean original) {
		this.receiverId = receiverId;
		this.title = title;
		this.path = path;
		this.type = type;
		this.sizeMode = sizeMode;
		this.original = original;
	}
}
