package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.widget.TouchMoveLayout;
import cn.com.rallato.ii.util.KeyboardUtils;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.view.zoom.TextSizeScaler;

import java.io.File;

/**
 * The Class TypefaceView.
 */
public class TypefaceView extends LinearLayout implements View.OnClickListener {
	
	/** The edit left. */
	private int editLeft = 200, editTop = 200;
	
	/** The current font name. */
	private String currentFontName;
	
	/** The edit text. */
	private EditText editText;
	
	/** The text size scaler. */
	private TextSizeScaler textScaler;
	
	/** The text color. */
	private int textColor = 0xffffffff;
	
	/** The move layout. */
	private TouchMoveLayout moveLayout;
	
	/** The ok button. */
	private View okButton, confirmButton, nextFontButton, ignoreButton;
	
	/** The listener. */
	private ViewStateListener listener;
	
	/** The font dir. */
	private File fontDir;

	/**
	 * Instantiates a new typeface view.
	 *
	 * @param context the context
	 */
	public TypefaceView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Instantiates a new typeface view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public TypefaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Instantiates a new typeface view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public TypefaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Inits the views.
	 *
	 * @param context the context
	 */
	private void initViews(Context context) {
		createFontDir();
		// Inflated without a parent, so the root's layout_ attributes are not applied. addView
		// gives it default LinearLayout params.
		View root = LayoutInflater.from(context).inflate(R.layout.type_layout,
				null);
		this.addView(root);

		moveLayout = (TouchMoveLayout) root.findViewById(R.id.touch_layout);
		moveLayout.setRefreshView(this);
		editText = (EditText) root.findViewById(R.id.inputEditText1);
		textScaler = new TextSizeScaler(editText, 0.5f);

		confirmButton = root.findViewById(R.id.btnConfirm);
		nextFontButton = root.findViewById(R.id.btnNext);
		ignoreButton = root.findViewById(R.id.btnIgnore);
		okButton = root.findViewById(R.id.btnOk);

		confirmButton.setOnClickListener(this);
		nextFontButton.setOnClickListener(this);
		ignoreButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// Starts out not editing: buttons hidden, no keyboard, and the text box hidden while
		// empty.
		setEditable(false);
	}

	/**
	 * Creates the font dir.
	 */
	private void createFontDir() {
		fontDir = new File(MediaUtils.typefaceDir);
	}

	/**
	 * Update edit margin.
	 */
	public void updateEditMargin() {
		// Saves the text box's current position as margins so it stays where it was moved across
		// relayouts. A left of 0 or less keeps the last saved values, starting at 200,200. The
		// cast requires a FrameLayout parent.
		if (editText.getLeft() != editLeft) {
			if (editText.getLeft() > 0) {
				editLeft = editText.getLeft();
				editTop = editText.getTop();
			}

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editText
					.getLayoutParams();
			if (params == null)
				params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

			params.setMargins(editLeft, editTop, 0, 0);
			editText.setLayoutParams(params);
		}
	}

	/**
	 * Draw text.
	 *
	 * @param canvas the canvas
	 */
	public void drawText(Canvas canvas) {
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(editText.getTextSize());
		Typeface typeface = editText.getTypeface();
		textPaint.setTypeface(typeface);
		String text = editText.getText().toString();
		// Wraps at the text box's measured width, with the same size, typeface and color, so the
		// drawn text matches the box.
		StaticLayout staticLayout = new StaticLayout(text, textPaint,
				editText.getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f,
				true);
		int saved = canvas.save();
		canvas.translate(editText.getLeft(), editText.getTop());
		staticLayout.draw(canvas);
		canvas.restoreToCount(saved);
	}

	/**
	 * Sets the editable.
	 *
	 * @param editable the new editable
	 */
	public void setEditable(boolean editable) {
		textScaler.setEnabled(editable);
		moveLayout.setCanMove(editable);
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
		// Stays visible outside edit mode only when it holds text.
		editText.setVisibility(editable
				|| !TextUtils.isEmpty(editText.getText().toString()) ? View.VISIBLE
				: View.INVISIBLE);
		confirmButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
		nextFontButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
		ignoreButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);

		okButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
		updateEditMargin();
		if (editText != null) {
			if (editable)
				KeyboardUtils.showKeyboard(editText);
			else
				KeyboardUtils.hideKeyboard(editText);
		}
	}

	/**
	 * Checks for text.
	 *
	 * @return true, if successful
	 */
	public boolean hasText() {
		return !TextUtils.isEmpty(editText.getText().toString());
	}

	/**
	 * Clear text.
	 */
	public void clearText() {
		editText.setText("");
		// currentFontName is not cleared, so the next font cycle continues from the last folder.
		editText.setTypeface(null);
		setEditable(false);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOk:
				setEditable(false);
				if (listener != null) listener.onShown();
				break;
			case R.id.btnNext:
				// Cycles through the subfolders of the font directory. File.listFiles gives no
				// order guarantee. When the current folder is last or not found, the cycle wraps
				// to the first.
				File[] fontDirs = fontDir.listFiles();
				if (fontDirs == null || fontDirs.length == 0) break;
				File selectFont = fontDirs[0];
				if (!TextUtils.isEmpty(currentFontName)) {
					for (int i = 0; i < fontDirs.length; i++) {
						if (currentFontName.equals(fontDirs[i].getName())) {
							if (fontDirs.length > i + 1) {
								selectFont = fontDirs[i + 1];
								break;
							}
						}
					}
				}
				updateEditMargin();
				// Recorded before a .ttf is found, so a folder without one is still skipped past
				// on the next click.
				currentFontName = selectFont.getName();
				File[] fontfiles = selectFont.listFiles();
				if (fontfiles == null || fontfiles.length == 0) break;
				// pick the first TrueType file inside the font folder
				for (File f : fontfiles) {
					String name = f.getName();
					// Only the exact suffixes "ttf" and "TTF" match; mixed case does not.
					if (name.endsWith("ttf") || name.endsWith("TTF")) {
						selectFont = f;
						break;
					}
				}
				String fontName = selectFont.getName();
				// If no font file matched, selectFont is still the folder. The name check then
				// fails and the typeface stays unchanged.
				if (!selectFont.exists() || selectFont.length() <= 0
						|| !(fontName.endsWith("ttf") || fontName.endsWith("TTF"))) break;
				editText.setTypeface(Typeface.createFromFile(selectFont));
				break;
			case R.id.btnConfirm:
				if (listener != null) listener.onReset();
				break;
			case R.id.btnIgnore:
				setEditable(false);
				if (listener != null) listener.onHidden();
				break;
		}

	}

	/**
	 * Sets the on closed listener.
	 *
	 * @param listener the new on closed listener
	 */
	public void setOnClosedListener(ViewStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the text color.
	 *
	 * @param color the new text color
	 */
	public void setTextColor(int color) {
		// The color changes only in edit mode, since setEditable controls canMove.
		if (moveLayout.canMove()) {
			editText.setTextColor(color);
			textColor = color;
		}
	}

}
