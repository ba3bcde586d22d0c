/*
 * Renders a recording session as a horizontal bar of segments. Each segment's width is
 * proportional to its duration; deleted segments and time beyond the session maximum get their own
 * paints, and thin dividers separate segments. A marker shows the 3000 ms minimum until it is
 * reached, and an optional cursor sits at the end of the drawn span. setData supplies the session
 * and its maximum and requests a redraw. Attaching to a window sends message 0 to a
 * ProgressHandler, and detaching sets detached and removes that message.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ii.bean.Segment;
import cn.com.rallato.ii.util.ScreenUtils;

import java.util.Iterator;

public class ProgressView extends View {

	private Paint progressPaint;// 已录制段的画笔
	private Paint thumbPaint;// 录制游标画笔
	private Paint dividerPaint;// 每个分段录制的分割画笔
	private Paint deletedPaint;// 已删除录制段画笔
	private Paint remainPaint;// 最小录制时间标识线段画笔
	private Paint warnPaint;// 要超出的进度画笔

	private Handler handler = new ProgressHandler(this);

	private RecordSession data;
	/**
	 * Maximum duration in ms, taken from the session in setData and zero before that; it scales
	 * the bar and is the divisor for the minimum marker position.
	 */
	private int maxValue;// 最大录制值

	private int dividerWidth;// 录制分割线宽度

	boolean detached;// 组件是否已从窗口分离
	boolean started;
	boolean showCursor;// 是否显示游标

	public ProgressView(Context context) {
		super(context);
		initPaints();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	// 初始化画笔
	private void initPaints() {
		progressPaint = new Paint();
		thumbPaint = new Paint();
		dividerPaint = new Paint();
		deletedPaint = new Paint();
		remainPaint = new Paint();
		warnPaint = new Paint();
		// Divider and minimum-marker width is 1dp, converted to pixels for the screen density.
		dividerWidth = ScreenUtils.dipToPx(getContext(), 1f);
		
		setBackgroundColor(getResources().getColor(R.color.progress_background));
		// 设置录制区域画笔颜色
		progressPaint.setColor(getResources().getColor(R.color.progress));
		progressPaint.setStyle(Paint.Style.FILL);
		
		// 设置录制当前位置标识画笔颜色
		thumbPaint.setColor(getResources().getColor(R.color.progress_thumb));
		thumbPaint.setStyle(Paint.Style.FILL);
		
		dividerPaint.setColor(getResources().getColor(R.color.progress_divider));
		dividerPaint.setStyle(Paint.Style.FILL);
		
		deletedPaint.setColor(getResources().getColor(R.color.progress_overflow_back));
		deletedPaint.setStyle(Paint.Style.FILL);

		// 设置最小录制时间标识线画笔颜色
		remainPaint.setColor(getResources().getColor(R.color.progress));
		remainPaint.setStyle(Paint.Style.FILL);

		warnPaint.setColor(getResources().getColor(R.color.progress_overflow_back));
		warnPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		handler.removeMessages(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();// 组件宽度
		int height = getMeasuredHeight();// 组件高度
		int progressWidth = 0;// 已录制的长度
		int left = 0;// 当前段的左边X坐标
		if (data != null && data.getSegments() != null) {
			Iterator iterator = data.getSegments().iterator();
			boolean more = iterator.hasNext();
			// 当前总长度
			int duration = data.getTotalDuration();
			// Example: with max 10000 ms and total 12000 ms the bar overflows, and the scale below
			// becomes 12000 so the whole bar fits the width; with total 8000 the scale stays 10000
			// and 20% of the bar stays empty.
			boolean overflow = duration > maxValue;// 当前画面是否已经超过最大时长
			// 未超过最大长度时按最大长度计算进度，超过后按总长度计算
			if (!overflow) {
				duration = maxValue;
			}
			while (more) {
				Segment segment = (Segment) iterator.next();
				// 该段录制时长
				int segmentDuration = (int) segment.getDuration();
				// 该段的右边X坐标
				int right = left + (int) (1f * segmentDuration / duration * width);
				// Deleted segments still take space on the bar, and their durations still count
				// toward progressWidth below.
				if (segment.deleted) {
					canvas.drawRect(left, 0, right, height, deletedPaint);
				} else if (overflow) {
					// 超过最大值后分别绘制未超出部分和超出部分
					int split = left + (int) (1f * (maxValue - progressWidth) / duration * width);
					canvas.drawRect(left, 0, split, height, progressPaint);
					right = split + (int) (1f * (segmentDuration - (maxValue - progressWidth)) / duration * width);
					canvas.drawRect(split, 0, right, height, warnPaint);
				} else {
					canvas.drawRect(left, 0, right, height, progressPaint);
				}
				more = iterator.hasNext();
				if (more) {
					// Dividers sit inside each segment's right edge and appear only between
					// segments, never after the last one.
					canvas.drawRect(right - dividerWidth, 0, right, height, dividerPaint);
				}
				// This accumulates milliseconds, not pixels, which is what the 3000 ms test below
				// compares against.
				progressWidth += segmentDuration;
				left = right;
			}
		}

		// Until 3000 ms are recorded, a 1dp marker shows where 3000 ms falls on the maxValue
		// scale; max 10000 on a 500px view puts it at 150px.
		if (progressWidth < 3000) {
			int p = (int) (3000f / maxValue * width);
			canvas.drawRect(p, 0, p + dividerWidth, height, remainPaint);
		}

		if (showCursor) {
			// The cursor is 4px wide and is clamped so it stays inside the view once the bar
			// reaches the right edge.
			int cursor = left + 4 < width ? left : width - 4;
			canvas.drawRect(cursor, 0, cursor + 4, getMeasuredHeight(), thumbPaint);
		}
	}

	public void setData(RecordSession session) {
		this.data = session;
		// session must be non-null; postInvalidate lets this be called from a thread other than
		// the UI thread.
		maxValue = session.getMaxDurationMs();
		postInvalidate();
	}
}
