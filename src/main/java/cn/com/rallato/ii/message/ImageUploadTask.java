/*
 * Runs one image upload on the request queue. It optionally compresses the image into a rotating
 * temp file, posts it as the file part, and parses the reply into a JSON result. Progress goes to
 * the given callback throughout. The request key is released whether the upload succeeds, fails or
 * is cancelled.
 */
package cn.com.rallato.ii.message;

import cn.com.rallato.ii.net.PbClient;
import cn.com.rallato.ii.callback.ProgressCallback;
import cn.com.rallato.ii.net.RequestParams;
import cn.com.rallato.request.BaseRequestTask;
import cn.com.rallato.request.JsonResult;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.request.Result;
import cn.com.rallato.ii.util.MediaUtils;

import java.io.File;

import org.json.JSONObject;

class ImageUploadTask extends BaseRequestTask
{
	private final ProgressCallback msgEntity;
	private final String filePath;
	private final int imageType;

	ImageUploadTask(String packageId, RequestInfo requestInfo, String filePath, int type,
			ProgressCallback msgCallback)
	{
		super(packageId, requestInfo);
		this.filePath = filePath;
		this.imageType = type;
		this.msgEntity = msgCallback;
	}

	@Override
	public Result sendRequest(RequestInfo requestInfo)
	{
		try
		{
			PbClient client = new PbClient(1);
			File file = null;
			
			String path = filePath;
			// Only type 1 compresses. The shared counter picks one of five temp slots: the eighth
			// upload (count 7) writes slot 2, so up to five compressions in flight use distinct
			// files.
			if (imageType == 1)
			{
				// 轮流使用 5 个临时文件
				int count = ImageUploader.uploadCount;
				ImageUploader.uploadCount++;
				if (msgEntity instanceof MessageEntity)
				{
					MessageEntity entity = (MessageEntity) msgEntity;
					path = MediaUtils.compressToTempFileWithStats(filePath,
							count % 5, entity);
				} else
					path = MediaUtils.compressToTempFile(filePath, count % 5);
			}

			file = new File(path);
			RequestParams params = new RequestParams();
			params.putFile("uimage", file);
			params.setProgressCallback(msgEntity);
			client.post("http://upload.example:80/upload", params);

			// A cancelled task returns null without parsing the reply, and so does any exception.
			if (isCancelled())
			{
				return null;
			}
			String response = (String) client.getResult();
			JsonResult jResult = new JsonResult();
			jResult.json = new JSONObject(response);
			return jResult;
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			ImageUploader.releaseKey(getKey());
		}
		return null;
	}

	@Override
	public void onResult(RequestInfo requestInfo)
	{
		requestInfo.finish();
	}
}
