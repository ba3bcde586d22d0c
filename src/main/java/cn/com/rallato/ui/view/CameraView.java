/*
 * Runs the device camera preview on a SurfaceView and hands its frames to a FrameRecorder. Surface
 * callbacks drive the lifecycle: surfaceChanged releases and reopens the camera, and
 * surfaceDestroyed releases it. openCamera configures preview size, frame rate, orientation and
 * focus before starting the preview. Each preview frame goes to the recorder while recording and
 * previewReady are both set, and is otherwise kept as lastFrame, which takePhoto copies and saves
 * as a JPEG through the recorder. The camera, its cached parameters and the previewing flag are
 * shared state set by openCamera and cleared by releaseCamera, and setFocusArea and setFlashlight
 * act only while a camera is configured.
 */
package cn.com.rallato.ui.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.rallato.app.activity.FrameRecorder;
import cn.com.rallato.app.activity.RecordListener;
import cn.com.rallato.ii.bean.SavedFrames;
import cn.com.rallato.ii.util.CameraSizeComparator;
import cn.com.rallato.ii.util.SystemUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Both this and previewReady must be true for onPreviewFrame to send frames to the recorder;
	 * otherwise frames only refresh lastFrame.
	 */
	public boolean recording;
	public boolean previewReady;
	/** Set by a screen while a press records; its touch handling then saves or drops the take. */
	public boolean editMode;
	/** Set by a screen once something was recorded. */
	public boolean hasRecorded;

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private Camera.Parameters cameraParams;
	/**
	 * Guards openCamera and releaseCamera: openCamera configures and starts the preview only while
	 * this is false, and releaseCamera acts only while it is true.
	 */
	public boolean previewing = false;

	/**
	 * -1 lets configureCamera look for 640x480 and otherwise take the middle size; any other value
	 * indexes the sorted size list and is clamped to its last entry.
	 */
	private int preferredSizeIndex = -1;

	/**
	 * Defaults until configureCamera overwrites them with the chosen preview size.
	 */
	public int previewWidth = 640;
	public int previewHeight = 480;

	private int frameRate = 15;
	/**
	 * Computed once from the initial rate: 1000000 / 15 gives 66666 in integer division, and it
	 * does not follow later changes to frameRate.
	 */
	public int frameInterval = 1000000 / frameRate;

	/**
	 * A value of 0 or more is passed to Camera.open(id); a negative value opens the default camera
	 * instead.
	 */
	private int cameraId = 0;

	ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

	Camera.ShutterCallback shutterCallback = new CameraShutterCallback(this);

	Camera.PictureCallback pictureCallback = new CameraPictureCallback(this);
	/**
	 * Holds the newest preview frame taken while not recording, the only source takePhoto can
	 * save.
	 */
	byte[] lastFrame;

	volatile FrameRecorder recorder;

	public CameraView(Context context) {
		super(context);
		initSurfaceHolder();
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSurfaceHolder();
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSurfaceHolder();
	}

	public CameraView(Context context, FrameRecorder recorder) {
		super(context);
		this.recorder = recorder;
		initSurfaceHolder();
	}

	/**
	 * Registers this view for surface events so surfaceChanged and surfaceDestroyed drive camera
	 * open and release.
	 */
	private void initSurfaceHolder() {
		this.surfaceHolder = this.getHolder();
		this.surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Camera.open is not wrapped in a try, so a failure to open propagates to the caller.
	 */
	public void openCamera() {
		if (cameraId >= 0) {
			camera = Camera.open(cameraId);
		} else {
			camera = Camera.open();
		}

		if (!previewing && camera != null) {
			previewing = true;
			configureCamera();
			camera.startPreview();
		}
	}

	/**
	 * Ids other than back and front are ignored; a valid id is stored first so the reopen uses it.
	 */
	public void switchCamera(int id) {
		switch (id) {
		case Camera.CameraInfo.CAMERA_FACING_BACK:
		case Camera.CameraInfo.CAMERA_FACING_FRONT:
			cameraId = id;
			releaseCamera();
			openCamera();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true once autofocus is started, and false if no camera, areas or cached parameters
	 * exist or any step throws. Areas are applied only where the device reports support for at
	 * least one.
	 */
	public boolean setFocusArea(Camera.AutoFocusCallback callback, List areaList) {
		if (camera != null && areaList != null && cameraParams != null) {
			try {
				camera.cancelAutoFocus();
				if (cameraParams.getMaxNumFocusAreas() > 0) {
					cameraParams.setFocusAreas(areaList);
				}
				if (cameraParams.getMaxNumMeteringAreas() > 0) {
					cameraParams.setMeteringAreas(areaList);
				}
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				camera.setParameters(cameraParams);
				camera.autoFocus(callback);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns false only when no frame or no recorder exists; a save that throws or yields no file
	 * still returns true. Front camera frames are saved mirrored, and the file goes to the
	 * recorder's outputDir joined with fileName.
	 */
	public synchronized boolean takePhoto(String fileName, RecordListener recordListener) {
		boolean result = true;
		if (lastFrame != null && recorder != null) {
			// The copy keeps the saved data fixed while preview callbacks replace lastFrame.
			byte[] data = lastFrame.clone();
			boolean mirror = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? true : false;

			try {
				String outFileName = String.format("%s/%s", recorder.outputDir, fileName);
				File file = recorder.saveFrameJpeg(data, mirror, outFileName, recordListener);

				if (recordListener != null && file != null && file.exists()) {
					recordListener.onFileSaved(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Clears the preview callback before release so no frame arrives for a released camera; the
	 * fields are cleared even when stopping throws.
	 */
	public void releaseCamera() {
		if (previewing && camera != null) {
			previewing = false;
			try {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
			} catch (Exception e) {
				Log.e("Yixia", "stopPreview...");
			}
			camera = null;
			cameraParams = null;
		}
	}

	/**
	 * The cached parameters are edited in place and applied together by the final setParameters
	 * call.
	 */
	public void configureCamera() {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}

			cameraParams = camera.getParameters();
			camera.setPreviewCallback(this);

			List<Camera.Size> previewSizes = SystemUtils.getSupportedPreviewSizes(camera);

			if (previewSizes != null && previewSizes.size() > 0) {
				// Sorting puts the sizes in CameraSizeComparator order so the middle-size fallback
				// and preferredSizeIndex refer to a fixed ordering.
				Collections.sort(previewSizes, new CameraSizeComparator());

				Camera.Size prefSize = null;

				// find a preferred size
				if (preferredSizeIndex == -1) {
					boolean targetSizeFound = false;
					for (int i = 0; i < previewSizes.size(); i++) {
						prefSize = previewSizes.get(i);

						if (prefSize != null) {
							if (prefSize.width == 640 && prefSize.height == 480) {
								targetSizeFound = true;
								break;
							}
						}
					}
					if (!targetSizeFound) {
						// With no 640x480 entry, for example 7 sizes, index 7 / 2 = 3 is taken.
						int preffedIndex = previewSizes.size() / 2;
						if (preffedIndex >= previewSizes.size())
							preffedIndex = previewSizes.size() - 1;
						prefSize = previewSizes.get(preffedIndex);
					}
				} else {
					if (preferredSizeIndex >= previewSizes.size())
						preferredSizeIndex = previewSizes.size() - 1;

					prefSize = previewSizes.get(preferredSizeIndex);
				}

				if (prefSize != null) {
					previewWidth = prefSize.width;
					previewHeight = prefSize.height;
					cameraParams.setPreviewSize(previewWidth, previewHeight);
					// The recorder is told the chosen size so frame handling matches the preview
					// buffers.
					if (recorder != null)
						recorder.onPreviewSizeChanged(previewWidth, previewHeight);
				}
			}
			cameraParams.setPreviewFrameRate(frameRate);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				// The view's context is cast to Activity here, so it must be one.
				camera.setDisplayOrientation(SystemUtils.getCameraDisplayOrientation((Activity) this.getContext(),
						cameraId));

				List<String> focusModes = cameraParams.getSupportedFocusModes();
				// Focus is set only when more than one mode is supported: continuous picture for
				// the listed models, else continuous video, else the first mode listed.
				if (focusModes != null && focusModes.size() > 1) {
					String model = Build.MODEL;
					Log.i("video", model);

					if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL
							.endsWith("MEIZU MX3")) && focusModes.contains(cameraParams.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						cameraParams.setFocusMode(cameraParams.FOCUS_MODE_CONTINUOUS_PICTURE);
					} else if (focusModes.contains(cameraParams.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						cameraParams.setFocusMode(cameraParams.FOCUS_MODE_CONTINUOUS_VIDEO);
					} else {
						cameraParams.setFocusMode(focusModes.get(0));
					}
				}
			} else {
				// Older versions get a fixed 90 degree rotation.
				camera.setDisplayOrientation(90);
			}

			camera.setParameters(cameraParams);
		}
	}

	public int toggleCamera() {
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
		} else {
			switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		}

		// Returns the id now in use after the switch.
		return cameraId;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (recording && previewReady) {
			// The recorder must be set while recording; the first recorded frame seeds savedFrames
			// with time 0 and mirroring for the front camera.
			if (recorder.savedFrames == null) {
				boolean mirror = (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) ? true : false;
				recorder.savedFrames = new SavedFrames(data, mirror, 0L);
			}
			recorder.writeVideoFrame(data, data.length, cameraId);
		} else {
			lastFrame = data;
		}
	}

	public void setCameraId(int id) {
		this.cameraId = id;
	}

	public void setFlashlight(boolean on) {
		// cameraParams is set only by configureCamera and cleared by releaseCamera, so this does
		// nothing while no camera is configured.
		if (cameraParams != null) {
			cameraParams.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParams);
		}
	}

	public void setRecoder(FrameRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// Releasing resets previewing so the following openCamera configures and starts the
		// preview again; configureCamera acts here only if a camera is still held.
		if (previewing) {
			releaseCamera();
		}

		configureCamera();
		openCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.initSurfaceHolder();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera when the surface goes away, so the next surfaceChanged reopens it.
		releaseCamera();
	}

}
