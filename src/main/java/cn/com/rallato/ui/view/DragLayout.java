/*
 * Hosts two children, a top view and a bottom view stacked beneath it, and lets the top view be
 * dragged vertically or toggled by a tap through a ViewDragHelper. onLayout places both children
 * from topOffset. open and close animate the top view with smoothSlideViewTo, and computeScroll
 * keeps that settle running frame by frame. A down event that lands on any view in excludedViews
 * is never intercepted, so those views keep their own gestures. The exclusion list is filled on
 * attach and cleared on detach, and the two children are found by id when inflation finishes.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class DragLayout extends ViewGroup
{


  View topView;
  View bottomView;
  private float downX;
  private float downY;
  /**
   * Cached from the top view's measured height on each layout; it is the distance that open
   * slides.
   */
  int topHeight;
  /**
   * Vertical position of the top view used by onLayout. Zero is treated as opened, and hide sets
   * it to minus topHeight.
   */
  int topOffset;
  float dragOffset;
  public boolean opened = true;
  /**
   * Views whose on-screen area blocks interception of a down event.
   */
  private ArrayList excludedViews = new ArrayList();
  android.support.v4.widget.ViewDragHelper dragHelper;

  OnValueChangedListener dragListener;


  public DragLayout(Context paramContext) {
    super(paramContext);
    initDragHelper(paramContext);
  }

  public DragLayout(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    initDragHelper(paramContext);
  }

  public DragLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    initDragHelper(paramContext);
  }

  private void initDragHelper(Context paramContext)
  {
    // ViewDragHelper takes its minimum velocity in pixels per second, so 400 is scaled by density;
    // at density 2.0 the helper ignores flings slower than 800 px/s.
    float density = paramContext.getResources().getDisplayMetrics().density;
    this.dragHelper = android.support.v4.widget.ViewDragHelper.create(this, 1.0F, new DragLayoutCallback(this));
    this.dragHelper.setMinVelocity(density * 400.0F);
  }

  /**
   * Returns true at the first excluded view that contains the point, and false when none does,
   * including when the list is empty.
   */
  private boolean isPointInExcluded(int x, int y)
  {
    boolean bool = false;
    Iterator iterator = this.excludedViews.iterator();
    View view;
    do
    {
      if (!iterator.hasNext())
        return bool;
      view = (View)iterator.next();
    }
    while (!isPointInView(view, x, y));
    return true;
  }

  /**
   * x and y are relative to this layout, so both are shifted by its screen origin before a
   * half-open bounds test against the view's screen rectangle. A layout at (0,100) maps a touch at
   * (10,20) to (10,120), which is inside a 50 by 50 view at (0,100).
   */
  private boolean isPointInView(View view, int x, int y)
  {
    int[] viewLocation = new int[2];
    view.getLocationOnScreen(viewLocation);
    int[] layoutLocation = new int[2];
    getLocationOnScreen(layoutLocation);
    int screenX = x + layoutLocation[0];
    int screenY = y + layoutLocation[1];
    return (screenX >= viewLocation[0]) && (screenX < viewLocation[0] + view.getWidth()) && (screenY >= viewLocation[1]) && (screenY < viewLocation[1] + view.getHeight());
  }

  private boolean slideTo(float fraction)
  {
    // The target top is the padding plus a fraction of the top view's height: with padding 0 and
    // topHeight 300, fraction 1 gives 300 and fraction 0 gives 0.
    int top = (int)(getPaddingTop() + fraction * this.topHeight);
    boolean settling = this.dragHelper.smoothSlideViewTo(this.topView, this.topView.getLeft(), top);
    // smoothSlideViewTo only starts the settle. Posting an animation frame makes computeScroll
    // call continueSettling, which advances it until it finishes.
    if (settling)
      ViewCompat.postInvalidateOnAnimation(this);
    return settling;
  }

  public void close()
  {
    slideTo(0.0F);
  }

  public void computeScroll()
  {
    if (this.dragHelper.continueSettling(true))
      ViewCompat.postInvalidateOnAnimation(this);
  }

  public void hide()
  {
    // Moves the top view fully above the layout without animation; with topHeight 300 the top view
    // spans -300 to 0 and the bottom view starts at 0.
    this.topOffset = (-this.topHeight);
    requestLayout();
  }

  public void open()
  {
    slideTo(1.0F);
  }

  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    this.excludedViews.add(findViewById(2131558561));
    // The parent is cast to ViewGroup, so this layout must sit inside one.
    this.excludedViews.add(((ViewGroup)getParent()).findViewById(2131558564));
    this.excludedViews.add(findViewById(2131558558));
    this.excludedViews.add(findViewById(2131558625));
    this.excludedViews.add(findViewById(2131558626));
  }

  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Clearing here keeps a later re-attach from adding the same views a second time.
    this.excludedViews.clear();
  }

  protected void onFinishInflate()
  {
    this.topView = findViewById(2131558555);
    this.bottomView = findViewById(2131558411);
    // The bottom view starts fully transparent.
    this.bottomView.setAlpha(0.0F);
  }

  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean intercept = false;
    int action = MotionEventCompat.getActionMasked(paramMotionEvent);
    // Every event other than a down cancels any drag in progress and leaves the decision to
    // ViewGroup's default.
    if (action != MotionEvent.ACTION_DOWN)
    {
      this.dragHelper.cancel();
      intercept = super.onInterceptTouchEvent(paramMotionEvent);
    }
    else if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP)
    {
      float x = paramMotionEvent.getX();
      float y = paramMotionEvent.getY();
      // A down on an excluded view is left uncaptured, so that view handles the gesture.
      if (!isPointInExcluded((int)x, (int)y))
      {
        boolean underTopView;
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
          this.downX = x;
          this.downY = y;
          underTopView = this.dragHelper.isViewUnder(this.topView, (int)x, (int)y);
          break;
        case MotionEvent.ACTION_MOVE:
          float dx = Math.abs(x - this.downX);
          float dy = Math.abs(y - this.downY);
          if (dy > this.dragHelper.getTouchSlop() && dx > dy)
          {
            this.dragHelper.cancel();
            return intercept;
          }
          // falls through
        default:
          underTopView = false;
          break;
        }
        // A down on the top view is intercepted even when the helper alone would not capture it.
        if (this.dragHelper.shouldInterceptTouchEvent(paramMotionEvent) || underTopView)
          intercept = true;
      }
    }
    else
    {
      this.dragHelper.cancel();
    }
    return intercept;
  }

  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    this.topHeight = this.topView.getMeasuredHeight();
    this.topView.layout(0, this.topOffset, r, this.topOffset + this.topView.getMeasuredHeight());
    // The bottom view begins where the top view ends and extends to topOffset plus b, so both
    // views move together when topOffset changes.
    this.bottomView.layout(0, this.topOffset + this.topView.getMeasuredHeight(), r, this.topOffset + b);
    this.opened = (this.topOffset == 0);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0), resolveSizeAndState(height, heightMeasureSpec, 0));
    // super.onMeasure runs last, so the size it records replaces the one set just above.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // The helper sees every event first, so a drag in progress keeps following the finger.
    this.dragHelper.processTouchEvent(paramMotionEvent);
    int action = paramMotionEvent.getAction();
    float x = paramMotionEvent.getX();
    float y = paramMotionEvent.getY();
    boolean underTopView = dragHelper.isViewUnder(this.topView, (int)x, (int)y);

    switch (action & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN:
      this.downX = x;
      this.downY = y;
      break;
    case MotionEvent.ACTION_UP:
      // a tap on the top view toggles it
      float dx = x - this.downX;
      float dy = y - this.downY;
      float slop = this.dragHelper.getTouchSlop();
      // Squared distances are compared to avoid a square root. With slop 8, a release 3 px right
      // and 4 px down gives 25, which is below 64, so it counts as a tap.
      if (dx * dx + dy * dy < slop * slop && underTopView)
      {
        // A dragOffset of exactly zero opens; any other value closes.
        if (this.dragOffset == 0.0F)
          open();
        else
          close();
      }
      break;
    default:
      break;
    }
    // Consumes the event only when the point is on the top view. A down elsewhere returns false,
    // so the rest of that gesture is not delivered here.
    return underTopView && isPointInView(this.topView, (int)x, (int)y);
 }

  public void setDragListenr(OnValueChangedListener paramOnValueChangedListener)
  {
    this.dragListener = paramOnValueChangedListener;
  }
}
