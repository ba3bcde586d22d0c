/*
 * Queues image uploads, one per acquired key. It builds the request info carrying the callback and
 * progress receiver, and hands an upload task to the shared queue.
 */
package cn.com.rallato.ii.message;

import android.annotation.TargetApi;
import android.os.Build;

import cn.com.rallato.ii.callback.ProgressCallback;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestHelper;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.request.SequenceId;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ImageUploader extends RequestHelper
{

	static int uploadCount = 0;

	public static String uploadImage(String filePath, int compress, ProgressCallback msgEntity, RequestCallback callback)
	{
		String packageId = acquireKey(SequenceId.sequenceId, "http://upload.example:80/upload" + filePath);
		// A null key means nothing is queued and null is returned. Otherwise the same key later
		// identifies the task and is released in its sendRequest.
		if (packageId != null)
		{
			RequestInfo requestInfo = new RequestInfo();
			requestInfo.callback = callback;
			requestInfo.url = "http://upload.example:80/upload";
			requestInfo.tag = SequenceId.sequenceId;
			requestInfo.putParam("msgEntity", msgEntity);
			getTaskQueue().add(
				new ImageUploadTask(packageId, requestInfo, filePath, compress, msgEntity));
		}
		return packageId;
	}
}
