/*
 * Shows an icon over a background that spins while loading and tracks an idle, loading or finished
 * state. setLoadingState stores the state, which onCreateDrawableState exposes as a custom
 * drawable state for the background. It then starts or winds down the rotation on the main thread.
 * When the rotation ends in the finished state, the animation listener returns the view to idle.
 * The delayed setter keeps one pending change, and any newer call cancels it.
 */
package com.alsatia.encore.ui.views.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsatia.encore.R;

public class EncoreLoadingWheel2 extends FrameLayout
{
  private FrameLayout mBackground;
  private ImageView mButtonIcon;

  private RotateAnimation mRotateAnimation;
  /**
   * 700 ms per full turn.
   */
  private static final int SPIN_DURATION = 4 * 175;

  private LoadingState mCurrentState = LoadingState.IDLE;

  private static final int[] STATE_IDLE = {R.attr.state_idle};
  private static final int[] STATE_LOADING = {R.attr.state_loading};
  private static final int[] STATE_FINISHED_LOADING = {R.attr.state_finished_loading};

  private static final boolean AUTO_DISABLE_CLIP_CHILDREN_ON_PARENT = false;

  /**
   * When false, a finished state is turned straight into idle, skipping the finished drawable
   * state.
   */
  private boolean mIncludeFinishAnim = true;

  /**
   * The single pending delayed state change, if any; cleared when it runs or is cancelled.
   */
  private Runnable mDelayedStateRunnable;

  /**
   * Shared by both state setters: updates the drawable state, then spins while loading and
   * otherwise lets the current spin run out.
   */
  private final Runnable mRefreshStateRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      refreshDrawableState();
      if (mCurrentState == LoadingState.LOADING) startLoadingAnim();
      else stopLoadingAnim(false);
    }
  };

  public EncoreLoadingWheel2(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  public EncoreLoadingWheel2(Context context)
  {
    this(context, null);
  }

  public EncoreLoadingWheel2(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  private void init(Context context, AttributeSet attrs)
  {
    View.inflate(context, R.layout.view_loading_wheel2, this);

    // With the constant false, children are not clipped to this layout, so the spinning background
    // may draw past its bounds.
    setClipChildren(AUTO_DISABLE_CLIP_CHILDREN_ON_PARENT);

    // children order is defined by view_loading_wheel2: background first, icon second
    mBackground = (FrameLayout) getChildAt(0);
    mButtonIcon = (ImageView) getChildAt(1);

    // The background is rendered into a hardware layer, so the rotation can reuse it instead of
    // redrawing it each frame.
    mBackground.setLayerType(LAYER_TYPE_HARDWARE, null /* Paint */);

    int bg = -1;
    if (attrs != null)
    {
      TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.EncoreLoadingWheel2, 0, 0);
      try
      {
        // Styleable indices 5, 3 and 4 supply the background, the icon and the finish-animation
        // flag; -1 marks a missing resource.
        bg = attrsArray.getResourceId(5, -1);
        int icon = attrsArray.getResourceId(3, -1);
        mIncludeFinishAnim = attrsArray.getBoolean(4, mIncludeFinishAnim);
        if (icon != -1) mButtonIcon.setImageResource(icon);
      }
      finally
      {
        attrsArray.recycle();
      }
    }

    mRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    mRotateAnimation.setDuration(SPIN_DURATION);
    mRotateAnimation.setInterpolator(new LinearInterpolator());
    mRotateAnimation.setRepeatCount(Animation.INFINITE);
    mRotateAnimation.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(Animation animation)
      {

      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        // Ending while finished returns to idle, which refreshes the drawable state again.
        // Example: LOADING spins; LOADING_FINISHED shows the finished state while the spin
        // completes one more repeat; when it ends the view becomes IDLE.
        if (mCurrentState == LoadingState.LOADING_FINISHED) setLoadingState(LoadingState.IDLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {

      }
    });

    // Without a background attribute, a default selector drawable is used.
    if (bg == -1) mBackground.setBackgroundResource(R.drawable.selector_header_btn_loading);
    else mBackground.setBackgroundResource(bg);
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace)
  {
    // One extra slot is reserved because each state maps to a single-attribute array merged in
    // here.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    mergeDrawableStates(drawableState, mCurrentState.getStateAttr());
    return drawableState;
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
  }

  public ViewGroup getBackgroundLayout()
  {
    return mBackground;
  }

  public synchronized void setLoadingState(LoadingState state)
  {
    // A direct call cancels any pending delayed change, so the latest request wins.
    if (mDelayedStateRunnable != null)
    {
      removeCallbacks(mDelayedStateRunnable);
      mDelayedStateRunnable = null;
    }

    // Setting the current state again does nothing, so a running spin is not restarted.
    if (mCurrentState == state) return;
    mCurrentState = state;
    if (!mIncludeFinishAnim && mCurrentState == LoadingState.LOADING_FINISHED) mCurrentState = LoadingState.IDLE;

    // On the main thread the refresh runs at once. Elsewhere it is posted to the view's handler; a
    // detached view has no handler, and then it runs on the calling thread.
    if (Looper.myLooper() == Looper.getMainLooper()) mRefreshStateRunnable.run();
    else
    {
      if (getHandler() != null) getHandler().post(mRefreshStateRunnable);
      else mRefreshStateRunnable.run();
    }
  }

  public synchronized void setLoadingState(final LoadingState state, long delay)
  {
    if (mDelayedStateRunnable != null)
    {
      removeCallbacks(mDelayedStateRunnable);
      mDelayedStateRunnable = null;
    }

    // Replaces any earlier pending change. The runnable clears its own reference before applying,
    // so setLoadingState has nothing left to remove.
    mDelayedStateRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        mDelayedStateRunnable = null;
        setLoadingState(state);
      }
    };
    postDelayed(mDelayedStateRunnable, delay);
  }

  private void startLoadingAnim()
  {
    // A running spin only gets its infinite repeat back. Otherwise the rotation starts on the
    // background view, not on this layout.
    if (!mRotateAnimation.hasEnded() && mRotateAnimation.hasStarted()) mRotateAnimation.setRepeatCount(Animation.INFINITE);
    else
    {

      mRotateAnimation.setRepeatCount(Animation.INFINITE);
      mBackground.startAnimation(mRotateAnimation);
    }
  }

  public void stopLoadingAnim(boolean immediately)
  {
    // A count of 1 allows one more turn and 0 allows none. In both cases the current turn
    // completes and the end listener then fires.
    if (!immediately) mRotateAnimation.setRepeatCount(1);
    else mRotateAnimation.setRepeatCount(0);
  }

  public boolean isLoading()
  {
    return mCurrentState == LoadingState.LOADING;
  }

  public enum LoadingState
  {
    IDLE, LOADING, LOADING_FINISHED;

    public int[] getStateAttr()
    {
      switch (this)
      {
        case IDLE:
          return STATE_IDLE;
        case LOADING:
          return STATE_LOADING;
        case LOADING_FINISHED:
          return STATE_FINISHED_LOADING;
        default:
          throw new RuntimeException("Unexpected LoadingState");
      }
    }
  }

  public ImageView getImageView()
  {
    return mButtonIcon;
  }

  public void setImageResource(int resId)
  {
    mButtonIcon.setImageResource(resId);
  }
}
