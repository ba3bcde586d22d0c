/*
 * Serializable share data passed to ShareActivity as the "shareInfo" intent extra: text, target
 * url, image url, an audio flag and a numeric flag. The six-argument constructor fixes all of
 * them. isBrand and notifyEnabled keep their false defaults, since no member here changes them.
 */
package cn.com.rallato.ii.share;

import java.io.Serializable;

public class ShareInfo implements Serializable {

	/**
	 * ShareActivity reads 1 as "decode imageUrl from the disk cache" and 2 as "take a video
	 * thumbnail of imageUrl"; any other value means no ready bitmap.
	 */
	public int imageSource = 0;
	private boolean notifyEnabled = false;

	private String title;
	private String content;
	private String url;
	private String imageUrl;
	private boolean isBrand = false;
	private boolean isAudio = false;
	private int flag;

	public ShareInfo() {
	}

	public ShareInfo(String title, String content, String url, String imageUrl,
			boolean isAudio, int flag) {
		this.title = title;
		this.content = content;
		this.url = url;
		this.imageUrl = imageUrl;
		this.isAudio = isAudio;
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 得到分享或者展示的文字内容
	 * 
	 * @return 分享或者展示的文字内容
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 得到分享文字的url
	 * 
	 * @return 分享文字的url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 图片分享或者小图标等图片的连接
	 * 
	 * @return 分享图片或者图标的连接
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isAudio() {
		return isAudio;
	}

	public int getFlag() {
		return flag;
	}

	public boolean isBrand() {
		return isBrand;
	}

}
