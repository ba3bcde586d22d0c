package cn.com.rallato.ui.view;

/**
 * VideoProgressHandler calls this every 300 ms with VideoView's duration and current position.
 */
public interface OnProgressListener
{
	/**
	 * music or video play progress changed
	 * 
	 * @param duration
	 *            total duration
	 * @param progress
	 *            current play progress
	 */
	void onProgressChanged(int duration, int progress);
}
