/*
 * Static helpers for a camera recording screen. Preview orientation is derived from the display
 * rotation and the camera's mounting angle, recording settings are picked from a level, and a
 * per-call video path is built under the app's external files. It also shows a one- or two-button
 * dialog whose clicks go to listener objects given the caller's Handler. It checks for certain
 * installed apps by scanning the installed-application list. The methods share no state and can be
 * called in any order.
 */
package cn.com.rallato.ii.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.RecordConfig;

import java.util.List;

public class SystemUtils {

	/**
	 * Turns the Surface rotation constant into degrees; an unrecognised value yields 0.
	 */
	public static int getDisplayRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}

	public static int getCameraDisplayOrientation(Activity activity, int cameraId) {

		int result = 0;
		// Camera.getCameraInfo needs API level 9, so on older systems this returns 0 without
		// querying the camera.
		if (Build.VERSION.SDK_INT > 8) {
			// 摄像机方向
			Camera.CameraInfo info = new Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, info);

			// 显示设备的角度
			int rotation = getDisplayRotation(activity);

			int degrees = rotation;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The front preview is mirrored, so the summed angle is negated; e.g. orientation
				// 270 with display 90 gives (270+90)%360 = 0, then (360-0)%360 = 0.
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360; // compensate the mirror
			} else { // back-facing
				// Adding 360 before the modulo keeps the result non-negative; e.g. orientation 90
				// with display 270 gives (90-270+360)%360 = 180.
				result = (info.orientation - degrees + 360) % 360;
			}
		}
		return result;
	}

	/**
	 * Only levels 0, 1 and 2 set values; any other level returns a RecordConfig with whatever
	 * defaults its constructor leaves.
	 */
	public static RecordConfig buildRecordConfig(int level) {
		RecordConfig config = new RecordConfig();

		if (level == 2) {
			// 开启音频额外设置码率
			config.setAudioBitrate(128000);
			// 视频设置
			config.setVideoQuality(0);
		} else if (level == 1) {
			// 视频设置
			config.setAudioBitrate(128000);
			config.setVideoQuality(5);

		} else if (level == 0) {
			// 开启音频额外设置码率
			config.setAudioBitrate(96000);
			// 视频设置
			config.setVideoQuality(20);
		}

		return config;
	}

	/**
	 * 视频文件所在文件夹
	 */
	public static String getVideoFilePath(Context context) {

		// The last segment is the current time in milliseconds with no extension, so calls in
		// different milliseconds get different names.
		return context.getExternalFilesDir("video").getAbsolutePath() + "/"
				+ System.currentTimeMillis();
	}
	public static List getSupportedPreviewSizes(Camera camera)
	{
		return camera.getParameters().getSupportedPreviewSizes();
	}

  public static ContentValues contentValues = null;

  public static void showDialog(Context context, String title, String message, int type, Handler handler) {
    final Dialog dialog = new Dialog(context, R.style.dialog);
    dialog.setCancelable(true);
    final View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
    Button dialogSingleBtn = (Button) view.findViewById(R.id.dialogSingleBtn);
    Button dialogConfirmBtn = (Button) view.findViewById(R.id.dialogConfirmBtn);
    TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
    View dialogDivider = view.findViewById(R.id.dialogDivider);
    dialogSingleBtn.setVisibility(View.GONE);

    dialogDivider.setVisibility(View.GONE);
    TextView dialogContention = (TextView) view.findViewById(R.id.dialogContention);
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams param = dialogWindow.getAttributes();
    // Converts 288 density-independent pixels to pixels, e.g. 576 px at density 2.0.
    param.width = (int) (288 * context.getResources().getDisplayMetrics().density);
    dialogWindow.setAttributes(param);
    // type 1: single button, type 2: two buttons; anything else falls back to 1
    if (type != 1 && type != 2) {
      type = 1;
    }
    dialogTitle.setText(title);
    dialogContention.setText(message);
    // After the fallback above this branch is always taken, so the single button shows in both
    // modes; the divider and second button appear only for type 2.
    if (type == 1 || type == 2) {
      dialogSingleBtn.setVisibility(View.VISIBLE);
      dialogSingleBtn.setOnClickListener(new DialogPositiveListener(handler, dialog));
    }

    if (type == 2) {
      dialogConfirmBtn.setVisibility(View.VISIBLE);
      dialogDivider.setVisibility(View.VISIBLE);
      dialogConfirmBtn.setOnClickListener(new DialogNegativeListener(handler, dialog));
    }

    dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  public static boolean isQqInstalled(Context context) {
    final List<ApplicationInfo> apps =
        context.getPackageManager().getInstalledApplications(0);
    for (ApplicationInfo info : apps) {
      // Returns on the first match; otherwise every installed application, fetched with flags 0,
      // is checked.
      if (info.packageName.equals("com.tencent.mobileqq")) {
        return true;
      }
    }
    return false;
  }

  public static boolean isWeiboInstalled(Context context) {
    final List<ApplicationInfo> apps =
        context.getPackageManager().getInstalledApplications(0);
    for (ApplicationInfo info : apps) {
      String name = info.packageName;
      // Either of two package names counts as installed.
      if (name.equals("com.sina.weibo") || name.equals("com.sina.weibog3")) {
        return true;
      }
    }
    return false;
  }
}
