/*
 * Lets the user replace their profile head, which is made of a short video and a face image.
 * onCreate shows the stored head image. Tapping the head stops playback and opens
 * RecordFaceActivity. Its result fills videoPath and faceUrl and, after a short delay, hands off
 * to ShowHeadRunnable. The right bar button shows a loading dialog and uploads the face image
 * first. uploadVideo and submitHead carry the face name forward into their callbacks, so the face
 * and video names reach one profile update together. The callback classes receive this activity in
 * their constructors.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.callback.ProgressCallback;
import cn.com.rallato.ii.message.ImageUploader;
import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ui.view.LoadingDialog;
import cn.com.rallato.ui.view.RoundVideo;

public class ChangeHeadActivity extends Activity implements View.OnClickListener {
    /**
     * Both this and videoPath stay null until a recording returns, and they are always replaced
     * together.
     */
    private String faceUrl;
    private String videoPath;
    
    private RoundVideo headView;
    Button uploadButton;

    private LoadingDialog loadingDialog;
    /**
     * One progress listener shared by the face and video uploads.
     */
    ProgressCallback callback = new HeadProgressListener(this);
    /**
     * Plays the newly recorded video and tags the head image with the new face URL, so the view
     * shows the new head before anything is uploaded.
     */
    final void refreshHead() {
        headView.setUrl(videoPath);
        headView.getHead().setTag(faceUrl);
        headView.play();

    }

	/**
	 * Second upload step. faceName is handed to the video callback so that the face result travels
	 * along with the video result.
	 */
	final void uploadVideo(String faceName) {
		ImageUploader.uploadImage(videoPath, 2, callback,
				new HeadVideoUploadCallback(this, faceName));

	}

	/**
	 * Final step, taking both names that the two uploads produced; HeadUploadCallback is given
	 * them too.
	 */
	final void submitHead(String faceName, String videoName) {
		RequestLauncher.updateUserMessage(this, UserPrefs.getUserId(), null,
				faceName, videoName, -1, null, new HeadUploadCallback(this,
						faceName, videoName));

	}

	private void stopHeadVideo() {
		headView.complete();
	}

    /**
     * Creates the dialog once and reuses it. If it is already showing, this returns without
     * starting another upload, so a second tap during an upload does nothing. Touching outside the
     * dialog cannot dismiss it, so it stays until dismissProgress.
     */
    private void showProgressAndUpload() {
        if(this.loadingDialog == null){
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.setCanceledOnTouchOutside(false);
        }else{
            if(this.loadingDialog.isShowing()){
                return;
            }

        }
        this.loadingDialog.show();
        // The chain starts with the face image.
        ImageUploader.uploadImage(faceUrl, 2, callback, new HeadFaceUploadCallback(this));

    }

	/**
	 * Does nothing when no dialog was ever created.
	 */
	final void dismissProgress() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. Any OK result with a non-empty "videopath" replaces both
        // fields, and faceurl may be null.
        if (resultCode == RESULT_OK && data != null) {
            String uri = data.getStringExtra("faceurl");
            String path = data.getStringExtra("videopath");
            if (!TextUtils.isEmpty(path)) {
                this.videoPath = path;
                this.faceUrl = uri;
                // Show the new head after a short delay
                Handler handler = new Handler();
                handler.postDelayed(new ShowHeadRunnable(this), 150);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Playback is stopped before leaving to record. Request code 1 is not read back in
            // onActivityResult.
            case R.id.fl_user_icon_change:
                stopHeadVideo();
                Intent intent = new Intent(this, RecordFaceActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.base_icon_right:
                stopHeadVideo();
                this.showProgressAndUpload();
                break;
            case R.id.base_icon_back:
                this.finish();
                break;

            default:
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_head);
        ((TextView) findViewById(R.id.appbar_title)).setText(R.string.txt_header_change_head);
        findViewById(R.id.base_icon_back).setOnClickListener(this);
        uploadButton = (Button) findViewById(R.id.base_icon_right);
        uploadButton.setOnClickListener(this);
        // The upload button starts hidden.
        uploadButton.setVisibility(View.GONE);
        headView = (RoundVideo) findViewById(R.id.fl_user_icon_change);
        headView.setOnClickListener(this);
        headView.setBColor(getResources().getColor(R.color.font_cobalt));
        String headImageUrl = UserPrefs.getHeadImageUrl();
        ImageView head = headView.getHead();
        // The tag carries the URL of the image being shown; refreshHead later replaces it with the
        // new face URL.
        head.setTag(headImageUrl);

        ImageLoaderHolder.getBitmapUtils(getApplicationContext())
                .display(head, headImageUrl);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the head video so playback does not go on after the screen is gone.
		stopHeadVideo();
	}
}
