/*
 * Defines the audio and video quality levels, how they are stored, and the defaults chosen for
 * streaming, syncing and screen size.
 */
package com.alsatia.encore.core.sdk;

import com.alsatia.android.sdk.rest.constants.SdkConstants;

public final class FansSdkConstants {

    public enum AudioQltyLvl {
        LOW, MEDIUM, HIGH, MAX;

        /**
         * Stores the constant's name, so renaming a constant changes the stored value.
         */
        public String getPersistValue() {
            return name();
        }

        public SdkConstants.AudioQuality getPreferredQualityForLvl() {
            switch (this) {
                case LOW:
                    return SdkConstants.AudioQuality.MP3_128K;
                case MEDIUM:
                    return SdkConstants.AudioQuality.MP3_192K;
                case HIGH:
                    return SdkConstants.AudioQuality.MP3_320K;
                case MAX:
                    return SdkConstants.AudioQuality.FLAC;
            }
            // Not reachable with the four current constants; Java still requires a return or throw
            // after a switch over an enum.
            throw new IllegalArgumentException("Unexpected quality lvl");
        }
    }

    public enum VideoQltyLvl {
        Q_360P, Q_480P, Q_720P, Q_1080P;

        public String getPersistValue() {
            return name();
        }
    }

    public static AudioQltyLvl getDefaultAudioStreamQltyLvl() {
        return AudioQltyLvl.MEDIUM;
    }

    public static AudioQltyLvl getDefaultAudioSyncQltyLvl() {
        return AudioQltyLvl.HIGH;
    }

    public static VideoQltyLvl getDefaultVideoStreamQltyLvl(int scrWidth, int scrHeight) {
        // Example: 1280x720 gives 921600 and picks 720p; 800x480 gives 384000 and picks 480p;
        // smaller screens get 360p, and 1080p is never chosen as a default.
        long scrDim = scrWidth*scrHeight;

        //                      "At least 720p"                  "At least 480p"                 "Default"
        return (scrDim >= 921600) ? VideoQltyLvl.Q_720P : ((scrDim >= 345600) ? VideoQltyLvl.Q_480P : VideoQltyLvl.Q_360P) ;
    }
}
