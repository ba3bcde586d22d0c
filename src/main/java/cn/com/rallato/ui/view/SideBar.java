/*
 * Draws a vertical A–Z index in equal rows and turns touches into section jumps in a list. A
 * touch's Y position picks a letter, which is shown in the overlay `TextView` and looked up
 * through the `SectionIndexer` to scroll the `ListView`. `setListView` and `setTextView` must be
 * called before the first touch. The indexer falls back to the list's adapter when none was set.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.rallato.ii.util.KeyboardUtils;

public class SideBar extends View {
	private Paint paint = new Paint();
	private SectionIndexer indexer = null;
	private char[] letters;
	private ListView listView;
	private int textColor = getResources().getColor(android.R.color.white);
	private TextView textView;
	private View backgroundView;
	private EditText editText;

	private void initLetters() {
		letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
				'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
				'V', 'W', 'X', 'Y', 'Z' };
	}

	public SideBar(Context context) {
		super(context);
		initLetters();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLetters();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLetters();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division; for example, a height of 530 gives rows of 20 px, and the 10 px
		// remainder stays empty at the bottom. Each letter's baseline sits at the bottom of its
		// row.
		int singleHeight = getHeight() / letters.length;
		paint.setColor(this.textColor);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(15.0f);
		paint.setAntiAlias(true);
		float x = getMeasuredWidth() / 2;
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(String.valueOf(letters[i]), x, (i * singleHeight)
					+ singleHeight, paint);
		}
		// Reset after drawing, so every setting is applied again on the next draw.
		paint.reset();
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// For example, with a height of 520, y 130 gives 130/520×26 = 6.5, truncated to 6, which
		// is 'G'. The clamps below handle touches dragged above or below the view.
		int i = (int) (event.getY() / getHeight() * letters.length);
		if (i >= letters.length) {
			i = letters.length - 1;
		} else if (i < 0) {
			i = 0;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (backgroundView != null) {
					backgroundView.setVisibility(View.VISIBLE);
				}
				textView.setVisibility(View.VISIBLE);
			}
			textView.setText("" + letters[i]);
			if (indexer == null) {
				indexer = (SectionIndexer) listView.getAdapter();
			}
			// The letter char is passed as the section value, e.g. 'A' as 65. The position is the
			// adapter's, so the list's header rows are added to it.
			int position = indexer.getPositionForSection(letters[i]);
			if (position != -1) {
				// Focus is cleared and the keyboard hidden first, so a focused child such as a
				// search field doesn't stay active after the jump.
				if (listView.getFocusedChild() != null) {
					listView.clearFocus();
					if (editText != null) {
						KeyboardUtils.hideKeyboard(editText);
					}
				}
				listView.setSelection(position + listView.getHeaderViewsCount());
			}
		} else {
			textView.setVisibility(View.GONE);
			if (backgroundView != null) {
				backgroundView.setVisibility(View.GONE);
			}
		}
		// Always consumes the event, so move and up events keep arriving and the overlay is hidden
		// on release.
		return true;
	}

	public void setAdapter(SectionIndexer sectionIndexer) {
		this.indexer = sectionIndexer;
	}

	public void setBackground(View background) {
		this.backgroundView = background;
	}

	public void setEditText(EditText et) {
		editText = et;
	}

	public void setListView(ListView list) {
		listView = list;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}
}
