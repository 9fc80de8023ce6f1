/*
 * Pushes this control bar clear of the system bars by widening its right and bottom margins by the
 * incoming window insets. The margins from the first inset dispatch become the base for every
 * later dispatch, so insets never pile up. The parent must already have given it
 * MarginLayoutParams.
 */
package com.alsatia.encore.ui.views.player;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

public class FsVideoBottomControlsLinear extends LinearLayout
{
  private static final String TAG = FsVideoBottomControlsLinear.class.getSimpleName();

  /**
   * Filled on the first fitSystemWindows call; each later call adds insets to these values, not to
   * the current margins.
   */
  private Rect mOriginalMargins;
  private Rect mOriginalPadding;

  private static final boolean USE_MARGIN_FOR_INSETS = true;

  //=======================================================
  // Constructors
  //=======================================================

  public FsVideoBottomControlsLinear(Context context)
  {
    this(context, null);
  }

  public FsVideoBottomControlsLinear(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public FsVideoBottomControlsLinear(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  //=======================================================
  // Overrided methods
  //=======================================================

  @SuppressWarnings("deprecation")
  @Override
  protected boolean fitSystemWindows(Rect insets)
  {
    // Example: a stored bottom margin of 16 and a bottom inset of 48 give 64 on every call, not 64
    // and then 112. Left and top margins stay as captured.
    if (mOriginalMargins == null) initOriginalMargins();
    ((MarginLayoutParams) getLayoutParams()).setMargins(mOriginalMargins.left, mOriginalMargins.top, mOriginalMargins.right + insets.right, mOriginalMargins.bottom + insets.bottom);

    // Returning false leaves the insets unconsumed, so they keep being dispatched to other views.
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
