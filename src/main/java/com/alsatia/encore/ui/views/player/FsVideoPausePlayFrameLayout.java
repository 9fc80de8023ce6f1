/*
 * Keeps this frame's content centered in the area left by the system bars by adding half of each
 * window inset to the padding captured at construction. Because that base padding never changes,
 * each inset dispatch replaces the previous adjustment instead of adding to it.
 */
package com.alsatia.encore.ui.views.player;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class FsVideoPausePlayFrameLayout extends FrameLayout
{
  private static final String TAG = FsVideoPausePlayFrameLayout.class.getSimpleName();

  private Rect mOriginalMargins;

  /**
   * Captured in a field initializer, which runs after the superclass constructor has applied any
   * XML padding, so this holds the declared padding.
   */
  private Rect mOriginalPadding = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

  private static final boolean USE_MARGIN_FOR_INSETS = false;
  private static final boolean IS_VIEW_CENTERED = true;

  //=======================================================
  // Constructors
  //=======================================================

  public FsVideoPausePlayFrameLayout(Context context)
  {
    this(context, null);
  }

  public FsVideoPausePlayFrameLayout(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public FsVideoPausePlayFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  //=======================================================
  // Overridden methods
  //=======================================================

  @SuppressWarnings("deprecation")
  @Override
  protected boolean fitSystemWindows(Rect insets)
  {
    // the view is centered, so half of each inset keeps it in the middle of the visible area
    setPadding(mOriginalPadding.left + insets.left / 2, mOriginalPadding.top + insets.top / 2, mOriginalPadding.right + insets.right / 2, mOriginalPadding.bottom + insets.bottom / 2);

    // Insets stay unconsumed, so other views still receive them. Example: with zero base padding,
    // a top inset of 24 and a bottom inset of 48 give top 12 and bottom 24. Integer halving drops
    // the remainder, so an inset of 25 gives 12.
    return false;
  }

  @Override
  public WindowInsets onApplyWindowInsets(WindowInsets insets)
  {
    return super.onApplyWindowInsets(insets);
  }

  //=======================================================
  // Methods
  //=======================================================

  private void initOriginalMargins()
  {
    MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
    mOriginalMargins = new Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
  }
}
