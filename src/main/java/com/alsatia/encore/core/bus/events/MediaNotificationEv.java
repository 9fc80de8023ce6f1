/*
 * Carries the playable and play state for the media notification, together with a flag saying
 * whether to show or hide it.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.IntDef;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.constants.Constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaNotificationEv {
    /**
     * The IntDef is source-only: lint limits visibility to the two constants below, but nothing
     * checks the value at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SHOW_NOTIFICATION, HIDE_NOTIFICATION})
    @interface NotificationVisibility {}

    public static final int SHOW_NOTIFICATION = 0,
                            HIDE_NOTIFICATION = 1;

    /**
     * The fields are public and non-final, so readers can access them directly without going
     * through the helpers.
     */
    public PlayablePojo playable;
    public Constants.Player.PlayState state;
    @NotificationVisibility
    public int visibility;

    public MediaNotificationEv(PlayablePojo playable, Constants.Player.PlayState state,
            @NotificationVisibility int visibility) {
        this.playable = playable;
        this.state = state;
        this.visibility = visibility;
    }

    /**
     * A value other than the two constants makes both shouldShow and shouldHide return false.
     */
    public boolean shouldShow() {
        return visibility == SHOW_NOTIFICATION;
    }

    public boolean shouldHide() {
        return visibility == HIDE_NOTIFICATION;
    }
}
