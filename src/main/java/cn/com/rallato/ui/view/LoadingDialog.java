/*
 * Shows a centred dialog built from loading_dialog, with an optional message and a spinner whose
 * background drawable is animated. The animation starts when the window gains focus and stops on
 * dismiss.
 */
package cn.com.rallato.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.app.R;

public class LoadingDialog extends Dialog {

	private ImageView imageView;
	private Drawable background;

	public LoadingDialog(Context context) {
		this(context, R.style.loadingDialog);
		// The content view must be set before initViews, which looks up the spinner inside it.
		setContentView(R.layout.loading_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		initViews(context);

	}

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	private void initViews(Context context) {
		imageView = (ImageView) findViewById(R.id.spinneringView);
		background = imageView.getBackground();
	}

	public void setMessage(String message) {
		TextView tipTextView = (TextView) findViewById(R.id.tipTextView);// 提示文字
		// Does nothing if the layout has no tipTextView.
		if (tipTextView != null) {
			tipTextView.setText(message);// 设置加载信息
			tipTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void dismiss() {
		// A spinner without a background skips the stop.
		if (background != null) {
			((Animatable) background).stop();
		}
		super.dismiss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			((Animatable) background).start();
		}
	}
}
