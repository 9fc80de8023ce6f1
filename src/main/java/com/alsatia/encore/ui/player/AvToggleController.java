/*
 * Drives one ImageView that switches between audio and video: it keeps the current mode, picks the
 * drawable from mode and theme, and fades visibility or image changes when asked. The constructor
 * stores the theme before calling updateWithMode, because the drawable lookup reads mTheme. mMode
 * starts at -1, so that first call always applies an image.
 */
package com.alsatia.encore.ui.player;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.encore.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AvToggleController{
    public static final int MODE_VIDEO_TOGGLE = 0;
    public static final int MODE_AUDIO_TOGGLE = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = false, value = {
            MODE_VIDEO_TOGGLE, MODE_AUDIO_TOGGLE
    })
    public @interface ToggleMode {}

    public static final int THEME_LIGHT_STATIC = 0;
    public static final int THEME_DARK_STATIC = 1;

    public static final int THEME_LIGHT_SELECTOR = 2;
    public static final int THEME_DARK_SELECTOR = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = false, value = {
            THEME_LIGHT_STATIC, THEME_DARK_STATIC, THEME_LIGHT_SELECTOR, THEME_DARK_SELECTOR
    })
    public @interface ThemeMode {}

    ImageView mAudioVideoToggle;

    /**
     * -1 matches no mode constant, so the first updateWithMode call always gets past its equality
     * guard.
     */
    int mMode = -1;
    int mTheme = -1;

    public AvToggleController(ImageView mAudioVideoToggle, @ToggleMode int mode, @ThemeMode int theme) {
        this.mAudioVideoToggle = mAudioVideoToggle;
        mTheme = theme;

        updateWithMode(mode, false);
    }

    public boolean isShowing(){
        return mAudioVideoToggle.getVisibility() == View.VISIBLE;
    }

    public boolean isEnabled(){
        return mAudioVideoToggle.isEnabled();
    }

    public @ToggleMode int getShowingToggleMode(){
        return mMode;
    }

    /**
     * Returns the opposite of the showing mode, and throws while mMode is still -1 or holds any
     * unknown value.
     */
    public @ToggleMode int getAlternateToggleMode(){
        switch(mMode){
            case MODE_VIDEO_TOGGLE:
                    return MODE_AUDIO_TOGGLE;
            case MODE_AUDIO_TOGGLE:
                return MODE_VIDEO_TOGGLE;
            default: throw new RuntimeException("Missing mode: " + mMode);
        }
    }

    /**
     * Maps a mode to whether choosing it means switching to video: MODE_VIDEO_TOGGLE gives true
     * and MODE_AUDIO_TOGGLE gives false.
     */
    public boolean isSwitchToVideoMode(@ToggleMode int toggleMode){
        switch(toggleMode){
            case MODE_VIDEO_TOGGLE:
                return true;
            case MODE_AUDIO_TOGGLE:
                return false;
            default: throw new RuntimeException("Missing mode: " + toggleMode);
        }
    }

    public void setEnabled(boolean enabled){
        mAudioVideoToggle.setEnabled(enabled);
        mAudioVideoToggle.setClickable(enabled);
        // A fully transparent colour leaves the icon as drawn when enabled, and a translucent
        // black filter dims it when disabled.
        mAudioVideoToggle.setColorFilter(enabled? 0 : Color.parseColor("#BB000000"));
    }

    public void updateVisibility(boolean show, boolean animated){
        // Animated changes fade over 200 ms and end at VISIBLE or GONE. The direct path also sets
        // alpha, so a later fade starts from the matching value.
        if(animated){
            if(show){
                AnimHelper.fadeToState(mAudioVideoToggle, 1f, 200L, View.VISIBLE);
            }else{
                AnimHelper.fadeToState(mAudioVideoToggle, 0f, 200L, View.GONE);
            }
        }else{
            mAudioVideoToggle.setAlpha(show? 1f : 0f);
            mAudioVideoToggle.setVisibility(show? View.VISIBLE : View.GONE);
        }
    }

    public void updateWithMode(@ToggleMode int mode, boolean animated){
        // Passing the mode already shown returns early, so no image reload or fade runs.
        if(mMode == mode) return;

        mMode = mode;

        int modeCurrentResId = getResIdForMode(mode, mTheme);

        if(!animated){
            mAudioVideoToggle.setImageResource(modeCurrentResId);
        }else{
            AnimHelper.setImageDrawableFaded(mAudioVideoToggle, modeCurrentResId, 200);
        }
    }

    @DrawableRes
    protected int getResIdForMode(@ToggleMode int mode, @ThemeMode int theme){
        switch(mode){
            case MODE_VIDEO_TOGGLE:
                return getVideoToggleForTheme(theme);
            case MODE_AUDIO_TOGGLE:
                return getAudioToggleForTheme(theme);
            default:
                throw new RuntimeException("Unknown toggle mode: " + mode);
        }
    }

    /**
     * Callers can pass this as the animated flag: a fade is only used when the view is visible and
     * attached to a window.
     */
    public boolean shouldAnimate(){
        return isShowing() && ViewCompat.isAttachedToWindow(mAudioVideoToggle);
    }

    @DrawableRes
    private int getVideoToggleForTheme(@ThemeMode int currentTheme){
        switch(currentTheme){
            case THEME_LIGHT_STATIC:
                return R.drawable.ic_video_playing;
            case THEME_DARK_STATIC:
                return R.drawable.ic_video_list_playing;
            case THEME_LIGHT_SELECTOR:
                return R.drawable.selector_video_icon_light;
            case THEME_DARK_SELECTOR:
                return R.drawable.selector_video_icon_dark;
            default:
                throw new RuntimeException("Unknown theme: " + currentTheme);
        }
    }

    @DrawableRes
    private int getAudioToggleForTheme(@ThemeMode int currentTheme){
        switch(currentTheme){
            case THEME_LIGHT_STATIC:
            case THEME_DARK_STATIC:
            case THEME_LIGHT_SELECTOR:
            case THEME_DARK_SELECTOR:
                return R.drawable.ic_audio_playing;
            default:
                throw new RuntimeException("Unknown theme: " + currentTheme);
        }
    }
}
