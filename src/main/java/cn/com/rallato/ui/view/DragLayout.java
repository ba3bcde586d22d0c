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

/**
 * Stacks topView over bottomView and shifts both by topOffset. opened is true only when that
 * offset is 0.
 */
public class DragLayout extends ViewGroup
{


  View topView;
  View bottomView;
  private float downX;
  private float downY;
  int topHeight;
  int topOffset;
  float dragOffset;
  public boolean opened = true;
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
    float f = paramContext.getResources().getDisplayMetrics().density;
    this.dragHelper = android.support.v4.widget.ViewDragHelper.create(this, 1.0F, new DragLayoutCallback(this));
    // The value passed is 400 scaled by screen density, so it is 800 at density 2.0 and stays the
    // same physical size on every screen.
    this.dragHelper.setMinVelocity(f * 400.0F);
  }

  /**
   * Returns true at the first excluded view that contains the point, and false when the list is
   * empty.
   */
  private boolean isPointInExcluded(int paramInt1, int paramInt2)
  {
    boolean bool = false;
    Iterator localIterator = this.excludedViews.iterator();
    View localView;
    do
    {
      if (!localIterator.hasNext())
        return bool;
      localView = (View)localIterator.next();
    }
    while (!isPointInView(localView, paramInt1, paramInt2));
    return true;
  }

  /**
   * The point is in this layout's coordinates. Adding this layout's screen origin turns it into
   * screen coordinates, so (10, 20) in a layout at (0, 100) becomes (10, 120). Right and bottom
   * edges count as outside.
   */
  private boolean isPointInView(View paramView, int paramInt1, int paramInt2)
  {
    int[] arrayOfInt1 = new int[2];
    paramView.getLocationOnScreen(arrayOfInt1);
    int[] arrayOfInt2 = new int[2];
    getLocationOnScreen(arrayOfInt2);
    int i = paramInt1 + arrayOfInt2[0];
    int j = paramInt2 + arrayOfInt2[1];
    return (i >= arrayOfInt1[0]) && (i < arrayOfInt1[0] + paramView.getWidth()) && (j >= arrayOfInt1[1]) && (j < arrayOfInt1[1] + paramView.getHeight());
  }

  private boolean slideTo(float paramFloat)
  {
    // The argument is a fraction of topHeight below the top padding. With topHeight 300 and no
    // padding, 1.0 targets y = 300 and 0.0 targets y = 0.
    int i = (int)(getPaddingTop() + paramFloat * this.topHeight);
    boolean bool = this.dragHelper.smoothSlideViewTo(this.topView, this.topView.getLeft(), i);
    // A frame is requested only when the call returns true; computeScroll keeps requesting them
    // after that.
    if (bool)
      ViewCompat.postInvalidateOnAnimation(this);
    return bool;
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
    // Moves the top view up by its full height. Nothing moves until the next layout pass.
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
    // The list is refilled on every attach and cleared on detach, so repeated attach cycles don't
    // stack duplicates. One view is looked up in the parent, so the parent must be a ViewGroup.
    this.excludedViews.add(findViewById(2131558561));
    this.excludedViews.add(((ViewGroup)getParent()).findViewById(2131558564));
    this.excludedViews.add(findViewById(2131558558));
    this.excludedViews.add(findViewById(2131558625));
    this.excludedViews.add(findViewById(2131558626));
  }

  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    this.excludedViews.clear();
  }

  protected void onFinishInflate()
  {
    this.topView = findViewById(2131558555);
    this.bottomView = findViewById(2131558411);
    this.bottomView.setAlpha(0.0F);
  }

  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean flag1 = false;
    int action = MotionEventCompat.getActionMasked(paramMotionEvent);
    if (action != MotionEvent.ACTION_DOWN)
    {
      this.dragHelper.cancel();
      flag1 = super.onInterceptTouchEvent(paramMotionEvent);
    }
    else if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP)
    {
      float f1 = paramMotionEvent.getX();
      float f2 = paramMotionEvent.getY();
      // Touches inside an excluded view are never intercepted here.
      if (!isPointInExcluded((int)f1, (int)f2))
      {
        boolean b;
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
          this.downX = f1;
          this.downY = f2;
          b = this.dragHelper.isViewUnder(this.topView, (int)f1, (int)f2);
          break;
        case MotionEvent.ACTION_MOVE:
          float f3 = Math.abs(f1 - this.downX);
          float f4 = Math.abs(f2 - this.downY);
          if (f4 > this.dragHelper.getTouchSlop() && f3 > f4)
          {
            this.dragHelper.cancel();
            return flag1;
          }
          // falls through
        default:
          b = false;
          break;
        }
        if (this.dragHelper.shouldInterceptTouchEvent(paramMotionEvent) || b)
          flag1 = true;
      }
    }
    else
    {
      this.dragHelper.cancel();
    }
    return flag1;
  }

  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // topHeight is refreshed on every layout, and slideTo scales by it.
    this.topHeight = this.topView.getMeasuredHeight();
    this.topView.layout(0, this.topOffset, paramInt3, this.topOffset + this.topView.getMeasuredHeight());
    // The bottom view starts right under the top view. With topOffset -300 and a 300 px top view,
    // the top spans -300 to 0 and the bottom starts at 0.
    this.bottomView.layout(0, this.topOffset + this.topView.getMeasuredHeight(), paramInt3, this.topOffset + paramInt4);
    // opened is recomputed only here, so after hide() it changes only once layout runs.
    this.opened = (this.topOffset == 0);
  }

  protected void onMeasure(int paramInt1, int paramInt2)
  {
    // Children are measured with this layout's own specs, and the layout takes the full spec
    // sizes.
    measureChildren(paramInt1, paramInt2);
    int i = View.MeasureSpec.getSize(paramInt1);
    int j = View.MeasureSpec.getSize(paramInt2);
    setMeasuredDimension(resolveSizeAndState(i, paramInt1, 0), resolveSizeAndState(j, paramInt2, 0));
    super.onMeasure(paramInt1, paramInt2);
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    this.dragHelper.processTouchEvent(paramMotionEvent);
    int i = paramMotionEvent.getAction();
    float f1 = paramMotionEvent.getX();
    float f2 = paramMotionEvent.getY();
    boolean b = dragHelper.isViewUnder(this.topView, (int)f1, (int)f2);

    switch (i & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN:
      this.downX = f1;
      this.downY = f2;
      break;
    case MotionEvent.ACTION_UP:
      // a tap on the top view toggles it
      float f3 = f1 - this.downX;
      float f4 = f2 - this.downY;
      float slop = this.dragHelper.getTouchSlop();
      // Comparing squared distances avoids a square root. A release within slop of the down point
      // counts as a tap.
      if (f3 * f3 + f4 * f4 < slop * slop && b)
      {
        if (this.dragOffset == 0.0F)
          open();
        else
          close();
      }
      break;
    default:
      break;
    }
    // The event is consumed only when both checks hold for the current point.
    return b && isPointInView(this.topView, (int)f1, (int)f2);
 }

  public void setDragListenr(OnValueChangedListener paramOnValueChangedListener)
  {
    this.dragListener = paramOnValueChangedListener;
  }
}
