/*
 * Checks the theme media directory on a background thread when the service is created, runs the
 * media directory setup when needed, then stops itself. Setup runs when the directory is missing,
 * when wm.png or the video folder is absent, or when the folder holds fewer entries than the
 * assets' video list. Errors are only printed.
 */
package cn.com.rallato.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.rallato.ii.util.MediaUtils;

import java.io.File;

public class AssertService extends Service implements Runnable
{
	private static boolean running = false;
	public AssertService()
	{
		super();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		running = true;
		new Thread(this).start();
	}

	@Override
	public void run()
	{
		try
		{
			File assertDir = MediaUtils.getThemeDir(this.getApplicationContext());
			if (!assertDir.exists())
			{
				MediaUtils.initMediaDir(this.getApplicationContext(), assertDir);
			} else
			{
				File videoDir = new File(assertDir, "video");
				File wmFile = new File(assertDir, "wm.png");
				String[] videoList = this.getAssets().list("video"); // 资源文件中的视频列表
				if(wmFile.exists() && videoDir.exists()){
					// For example, three bundled videos but only two files on disk triggers setup
					// again.
					int count = videoDir.list().length;
					if (count < videoList.length)
					{
						MediaUtils.initMediaDir(this.getApplicationContext(), assertDir);
					}
				}else{
					MediaUtils.initMediaDir(this.getApplicationContext(), assertDir);
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		running = false;
		AssertService.this.stopSelf();
	}
}
