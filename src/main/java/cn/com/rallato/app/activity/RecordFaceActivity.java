/*
 * Hosts a RecorderFaceFragment for recording a face clip and returns its paths to the caller. The
 * fragment calls back through onProgress and onCaptureStart. Progress code 90 sends message 1 to a
 * FaceHandler when the fragment's temp file exists and 0 when it does not; code -1 sends 0. The
 * done button returns "videopath" and "faceurl" when a save path exists, and cancels otherwise.
 */
package cn.com.rallato.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.fragment.RecorderActionListener;
import cn.com.rallato.app.fragment.RecorderFaceFragment;
import cn.com.rallato.ii.util.StatHelper;

import java.io.File;

public class RecordFaceActivity extends FragmentActivity implements
		View.OnClickListener, ProgressListener, RecorderActionListener {

	/**
	 * Created in initViews, which onCreate runs before adding the fragment, so it exists before
	 * any progress callback arrives.
	 */
	private Handler handler;
	RecorderFaceFragment recorderFragment;
	Button confirmButton;

	private void initViews() {

		TextView titleView=(TextView)findViewById(R.id.app_title);
		titleView.setText(R.string.record_face);
		confirmButton = (Button) findViewById(R.id.app_left_btn);
		confirmButton.setText(R.string.item_done);
		confirmButton.setOnClickListener(this);
		findViewById(R.id.app_back_btn).setOnClickListener(this);
		handler = new FaceHandler(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_face);
		initViews();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		recorderFragment = new RecorderFaceFragment();
		recorderFragment.setRecordCallback(this);
		recorderFragment.setFaceCallback(this);
		ft.add(R.id.faceAreaContainer, recorderFragment);
		ft.commit();

	}


	@Override
	public void onProgress(int code) {

		if (code == 90) {
			String outputPath = recorderFragment.getTempPath();
			File f = new File(outputPath);
			// Message 1 goes only when the temp file is on disk; a missing file sends the same 0
			// as a failure.
			if (f.exists()) {
				handler.sendEmptyMessage(1);
				return;

			} else {
				handler.sendEmptyMessage(0);
			}


		} else if (code == -1) {
			// 录制失败
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.app_left_btn:
			// The result depends only on the save path; faceurl is passed along unchecked, even if
			// empty.
			String videoPath = recorderFragment.getSavePath();
			String faceUrl=recorderFragment.getTempPath();
			if (!TextUtils.isEmpty(videoPath)) {
				Intent intent = new Intent();
				intent.putExtra("videopath", videoPath);
				intent.putExtra("faceurl", faceUrl);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.app_back_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;

		}

	}

	

	@Override
	protected void onPause() {
		super.onPause();

		// Page tracking under "录制头像" ends here and starts again in onResume.
		StatHelper.trackPageEnd(this, "录制头像");

		StatHelper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		StatHelper.trackPageStart(this, "录制头像");
		
		StatHelper.onResume(this);

	}




	/**
	 * Once capture starts, the done button is hidden, and no code in this class shows it again.
	 */
	@Override
	public void onCaptureStart() {
		confirmButton.setVisibility(View.GONE);
	}
}
