/*
 * Draws a vertical hue bar in a strip at the right edge of the view and lets a touch on it choose
 * the hue, reporting the resulting color to a listener. onSizeChanged builds paddingRect and
 * hueRect, which drawing and touch handling rely on, and drops the cached bar bitmap so onDraw
 * rebuilds it once at the new size. A touch that starts inside the bar maps its y position to a
 * hue from 360 at the top to 0 at the bottom, and getHuePoint applies the inverse mapping to place
 * the cursor. Alpha, saturation and value stay fixed, so only the hue changes.
 */
package cn.com.rallato.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.rallato.ii.util.CircleBitmapHelper;

/**
 * <p>
 * The ColorPickerView allows the user to pick a hue from a vertical gradient bar.
 * </p>
 */
public class ColorPickerView extends View {

    private Paint fillPaint, strokePaint;

    private int alpha = 0xFF;
    private float saturation = 1.0f;
    private float value = 1.0f;
    private int fillColor = 0xFF6E6E6E;
    private int strokeColor = 0xFFBDBDBD;

    private int crossPadding; // this value is scaled
    private int borderWidth; // this value is scaled
    private int indicatorWidth;
    private int topMargin;
    private Rect hueRect, paddingRect;

    /**
     * 360 places the cursor at the top of the bar.
     */
    private float hue = 360;

    /**
     * The press position from ACTION_DOWN; later moves are accepted only if this point lies in the
     * bar.
     */
    private Point touchPoint = null;

    /**
     * Cached bar image, built on first draw and dropped by onSizeChanged.
     */
    private ColorPickerBuffer hueCache;

    private OnColorChangedListener listener;

    private Bitmap cursorBitmap;

    /**
     * Creates a new color picker view.
     */
    public ColorPickerView(Context context) {
        this(context, null);
    }

    /**
     * Creates a new color picker view.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new color picker view.
     */
    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaints();
    }

    /**
     * Gets the position of the hue selector.
     */
    private Point getHuePoint(float hueAngle) {
        Rect r = hueRect;
        float h = r.height();
        Point p = new Point();
        // Inverse of hueFromY: with height 300 and top 100, hue 270 gives 300 - 225 + 100 = 175.
        p.y = (int) (h - hueAngle * h / 360.0f + r.top);
        p.x = r.left;
        return p;
    }

    /**
     * Initializes the scaled sizes, the paint objects and focus handling.
     */
    private void initPaints() {
        indicatorWidth = CircleBitmapHelper.dpToPx(getContext(), 15.0f);
        topMargin = CircleBitmapHelper.dpToPx(getContext(), 45.0f);
        borderWidth = CircleBitmapHelper.dpToPx(getContext(), 2.0f);
        crossPadding = CircleBitmapHelper.dpToPx(getContext(), 4.0f);

        initPaintObjects();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Draws the hue bar on the right side of the view.
     */
    private void drawHueBar(Canvas canvas) {
        int n;
        Rect r = hueRect;
        fillPaint.setColor(fillColor);
        canvas.drawRect(r.left - 1, r.top + 1, r.right + 1, r.bottom + 1,
                fillPaint);

        if (hueCache == null) {
            hueCache = new ColorPickerBuffer(this);
            hueCache.bitmap = Bitmap.createBitmap(r.width(), r.height(),
                    Bitmap.Config.ARGB_8888);
            hueCache.canvas = new Canvas(hueCache.bitmap);
            int[] colors;

            int n2;

            // One color per pixel row: a height of 300 gives 300 rows from hue 360 down by 1.2
            // each, so the last row is 1.2.
            n2 = (int) (r.height() + 0.5f);
            colors = new int[n2];
            float h = 360.0f;

            for (int j = 0; j < colors.length; j++) {

                colors[j] = Color.HSVToColor(new float[] { h, 1.0f,
                        1.0f });

                h -= 360.0f / colors.length;
            }

            n = colors.length;
            Paint p = new Paint();
            p.setStrokeWidth(0);
            for (int i = 0; i < n; i++) {
                p.setColor(colors[i]);
                hueCache.canvas.drawLine(0, i, hueCache.bitmap.getWidth(), i, p);
            }
        }

        // Stretched into hueRect in case the rounded row count differs from its height.
        canvas.drawBitmap(hueCache.bitmap, null, r, null);

        Point p = getHuePoint(hue);
        canvas.drawBitmap(cursorBitmap, p.x, p.y, null);
    }

    private boolean handleTouch(MotionEvent event) {
        if (touchPoint == null)
            return false;

        int x = touchPoint.x;
        int y = touchPoint.y;

        // Tests the press point, not the current one, so a drag that started on the bar keeps
        // changing the hue outside it, with hueFromY clamping y.
        if (hueRect.contains(x, y)) {
            hue = hueFromY(event.getY());
        } else {
            return false;
        }

        return true;
    }

    private float hueFromY(float y) {
        Rect r = hueRect;
        float h = r.height();
        float y1 = y;
        // Above the bar gives hue 360, below it 0; for example top 100, height 300 and y 175 give
        // 360 - 75 * 360 / 300 = 270.
        if (y1 < r.top)
            y1 = 0;
        else if (y1 > r.bottom)
            y1 = h;
        else
            y1 = y1 - r.top;

        return 360.0f - (y1 * 360.0f / h);
    }

    private void initPaintObjects() {
        fillPaint = new Paint();
        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(CircleBitmapHelper.dpToPx(getContext(), 2.0f));
        strokePaint.setAntiAlias(true);
        // drawable resource of the hue cursor
        cursorBitmap = BitmapFactory.decodeResource(getResources(),
                2130837565);
    }

    private void updateHueRect() {
        // The bar is indicatorWidth wide at the right padding edge, starting topMargin below the
        // top padding.
        int l = paddingRect.right - indicatorWidth;
        int t = paddingRect.top + 1 + topMargin;
        int b = paddingRect.bottom - 1;
        int r = paddingRect.right - 1;
        hueRect = new Rect(l, t, r, b);
    }

    public int getColor() {
        int c = Color.HSVToColor(alpha, new float[] { hue, saturation, value });
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing when the padding leaves no room.
        if (paddingRect.width() <= 0 || paddingRect.height() <= 0)
            return;

        drawHueBar(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth,
            int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        paddingRect = new Rect();

        paddingRect.left = getPaddingLeft();
        paddingRect.right = width - getPaddingRight();
        paddingRect.top = getPaddingTop();
        paddingRect.bottom = height - getPaddingBottom();
        hueCache = null;
        updateHueRect();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean update = false;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchPoint = new Point((int) event.getX(), (int) event.getY());
            update = handleTouch(event);
            break;

        case MotionEvent.ACTION_MOVE:
            update = handleTouch(event);
            break;

        case MotionEvent.ACTION_UP:
            // Clearing first makes handleTouch return false on release, so the listener is not
            // called and the event goes to the superclass.
            touchPoint = null;
            update = handleTouch(event);
            break;
        }

        if (update) {
            // The listener gets the same color getColor would return.
            if (listener != null)
                listener.onColorChanged(Color.HSVToColor(alpha, new float[] { hue, saturation,
                        value }));
            invalidate();
        } else
            return super.onTouchEvent(event);

        return true;
    }
    
    public void setOnColorChangedListener (OnColorChangedListener listener){
    	this.listener = listener;
    }
}
