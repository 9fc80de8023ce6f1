/*
 * Base activity that initializes the Encore core if needed before creation continues, routes
 * volume keys to the music stream and marks the UI as drawing on start. It can also give
 * subclasses one-shot layout and pre-draw callbacks. These listeners are attached during onCreate
 * to the observer of the android.R.id.content view. Each removes itself on its first call and then
 * passes the saved-state bundle to the overridable onGlobalLayout or onPreDraw hook.
 */
package com.alsatia.encore.ui.base_ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.EncoreApp;
import com.alsatia.encore.utils.FabricHelper;

public class EncoreActivity extends AppCompatActivity {

    /**
     * Subclasses return false to skip registering the layout and pre-draw listeners, in which case
     * the two hooks below are never called.
     */
    protected boolean requiresViewTreeObserverEvents() {
        return true;
    }

    protected void onGlobalLayout(Bundle savedInstanceState) {}

    /**
     * Runs once, on the first pre-draw pass; the return value goes back to the framework, where
     * false cancels that draw.
     */
    protected boolean onPreDraw(Bundle savedInstanceState) {
        return true;
    }

    protected boolean setMusicAsVolumeStream() {
        return true;
    }

    View mRootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the Encore instance exists for everything later in
        // creation, including subclass onCreate bodies.
        onInstanceInitHelper(this);
        FabricHelper.log("opening screen: " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        if (requiresViewTreeObserverEvents()) {
            initViewTreeObserver(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartHelper(this, setMusicAsVolumeStream());
    }

    public static void onInstanceInitHelper(Context ctx) {
        if (!Encore.isInit()) {
            EncoreApp.initEncoreInstanceHelper(ctx.getApplicationContext());
        }
    }

    public static void onStartHelper(
            Activity activity, boolean setMusicVolumeStream) {

        if (setMusicVolumeStream) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        EncoreApp.setIsAppUiDrawing(true);
    }

    private void initViewTreeObserver(Bundle savedInstanceState) {
        mRootView = getRootView();
        // If no content view is found, nothing is registered and neither hook ever fires.
        if (mRootView != null) {
            final ViewTreeObserver vto = getRootViewObserver();
            if (vto != null && vto.isAlive()) {
                try {
                    vto.addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed before forwarding, so the hook runs only for the first
                            // layout pass even though global layout fires repeatedly.
                            removeOnGlobalLayoutListener(vto, this);
                            EncoreActivity.this.onGlobalLayout(savedInstanceState);
                        }
                    });
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            removeOnPreDrawListener(vto, this);
                            return EncoreActivity.this.onPreDraw(savedInstanceState);
                        }
                    });
                } catch (IllegalStateException ignore) {}
            }
        }
    }

    private void removeOnPreDrawListener(
            ViewTreeObserver vto, ViewTreeObserver.OnPreDrawListener listener) {
        try {
            // The captured observer may have died since registration, so the root view's current
            // observer is used instead.
            if (vto == null || !vto.isAlive()) {
                vto = getRootViewObserver();
            }
            if (vto != null && vto.isAlive()) {
                vto.removeOnPreDrawListener(listener);
            }
        } catch (IllegalStateException ignore) {}
    }

    private void removeOnGlobalLayoutListener(
            ViewTreeObserver vto, ViewTreeObserver.OnGlobalLayoutListener listener) {
        try {
            if (vto == null || !vto.isAlive()) {
                vto = getRootViewObserver();
            }
            if (vto != null && vto.isAlive()) {
                // Before API 16 only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeGlobalOnLayoutListener(listener);
                } else {
                    vto.removeOnGlobalLayoutListener(listener);
                }
            }
        } catch (IllegalStateException ignore) {}
    }

    @Nullable
    private View getRootView() {
        return findViewById(android.R.id.content);
    }

    @Nullable
    private ViewTreeObserver getRootViewObserver() {
        return (mRootView != null) ? mRootView.getViewTreeObserver() : null;
    }
}
