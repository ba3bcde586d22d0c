/*
 * Describes one chat message, including its media paths, size and delivery state, and also acts as
 * an observable upload progress receiver. Each progress report stores the byte counts and key,
 * then notifies observers. Cloning yields a shallow field copy through Object's clone.
 */
package cn.com.rallato.ii.message;

import cn.com.rallato.ii.callback.ProgressCallback;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.Observable;

public class MessageEntity extends Observable implements ProgressCallback, Serializable, Cloneable
{

	public String packetId;
	public String time;
	public String sender;
	public int duration;
	public int msgType = 2;
	public String extra;
	public LatLng location;
	public String title ;
	public String nickname;
	public String content;
	public String localPath;
	public String avatar;
	public long transferredBytes = 0; // 已传输的数据量
	public long totalBytes = 0; // 总字节数
	public String statusText = "";
	public int readStatus;
	public int sendStatus;
	public int imageWidth = 0;
	public int imageHeight = 0;
	public String progressKey;
	public boolean isRead = false;
	public boolean isDeleted = false;
	public boolean isVisible = true;
	public int width;
	public int height;
	public String remoteUrl;
	public String thumbPath;
	public int progressState = 2; // 传输完成时置为 1
	public int flags = 0;

	public MessageEntity()
	{
		
	}
	/**
	 * 更新传输状态
	 */
	@Override
	public void onProgress(long current, long total, String key)
	{
		transferredBytes = current;
		totalBytes = total;
		progressKey = key;
		// Once current reaches total, for example 2048 of 2048 bytes, the state changes to 1 and
		// is not reset here; observers are still notified on every call.
		if (current >= total)
		{
			progressState = 1;
		}
		setChanged();
		notifyObservers();
	}
	
	public MessageEntity copyEntity() throws CloneNotSupportedException
	{
		return (MessageEntity) super.clone();
	} 
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copyEntity();
	}
}
