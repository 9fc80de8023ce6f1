/*
 * Spins a horizontal-style ProgressBar whose progress drawable is held at a quarter of its level
 * range. init builds one RotateAnimation, and start, stop and stopImmediately only change its
 * repeat count or start it. Calls can therefore repeat without restarting a spin that is already
 * running.
 */
package com.alsatia.encore.ui.views.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;

import com.alsatia.encore.R;

public class EncoreLoadingWheel extends ProgressBar
{
  private static final int SPIN_DURATION = 650;
  private RotateAnimation mRotateAnimation;

  public EncoreLoadingWheel(Context context)
  {
    this(context, null);
  }

  public EncoreLoadingWheel(Context context, AttributeSet attrs)
  {
    super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs)
  {
    // One full turn around the view's center every 650 ms at constant speed, repeated until the
    // repeat count is lowered.
    mRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    mRotateAnimation.setStartOffset(0);
    mRotateAnimation.setDuration(SPIN_DURATION);
    mRotateAnimation.setInterpolator(new LinearInterpolator());
    mRotateAnimation.setRepeatCount(Animation.INFINITE);
    mRotateAnimation.setFillAfter(true);

    Drawable drawable = null;
    if (attrs != null)
    {
      /*
       * for reading properties from .xml
       */
      TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.EncoreLoadingWheel, 0, 0);
      try
      {
        // When this attribute is absent, or no attributes were given, the built-in circular
        // drawable below is used instead.
        drawable = attrsArray.getDrawable(0);
      }
      finally
      {
        attrsArray.recycle();
      }
    }

    if (drawable == null)
    {
      drawable = getResources().getDrawable(R.drawable.loading_circular_bg);
    }

    setProgressDrawable(drawable);
    setIndeterminate(false);
    // Progress 1 of max 4 sets the drawable level to a quarter of its range.
    setMax(4);
    setProgress(1);
  }

  public void start()
  {
    // While running, only the infinite repeat is restored. This cancels a pending stop without
    // restarting the turn.
    if (!mRotateAnimation.hasEnded() && mRotateAnimation.hasStarted()) mRotateAnimation.setRepeatCount(Animation.INFINITE);
    else
    {
      mRotateAnimation.setRepeatCount(Animation.INFINITE);
      startAnimation(mRotateAnimation);
    }
  }

  public void stop()
  {
    // Allows one more repeat before the spin ends; stopImmediately allows none. In both cases the
    // current turn still completes.
    mRotateAnimation.setRepeatCount(1);
  }

  public void stopImmediately()
  {
    mRotateAnimation.setRepeatCount(0);
  }
}
