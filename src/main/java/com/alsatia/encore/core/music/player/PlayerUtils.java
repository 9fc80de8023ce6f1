package com.alsatia.encore.core.music.player;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.alsatia.encore.constants.Constants;

public class PlayerUtils
{
    /**
     * This is a convenience method aimed to share normalization which may be weird at times.
     * @param position Position to normalize
     * @param duration Duration to normalize
     * @return Normalized position and duration
     */
    @NonNull
    public static Pair<Integer, Integer> getNormalizedPositionDuration(int position, int duration)
    {
        // An oversized duration becomes 0, which also forces position to 0: position 4000 with
        // such a duration gives (0, 0). Negative values end at 0.
        if (duration > Constants.Player.MAX_ACCEPTABLE_DURATION_VALUE)
        {
            duration = 0;
        }

        //if position greater than duration, set pos to dur
        if (position > duration)
        {
            position = duration;
        }

        //don't set values below 0
        position = Math.max(0, position);
        duration = Math.max(0, duration);

        return new Pair<>(position, duration);
    }

}
