package com.alsatia.encore.constants;

public final class Constants {

    public static final class Player {

        /** Durations above this (ms) are bogus values reported by some streams and get ignored. */
        public static final int MAX_ACCEPTABLE_DURATION_VALUE = 24 * 60 * 60 * 1000;

        public enum PlayState {
            NON_INIT, PREPARING_TO_PLAY, PREPARING_TO_PAUSE, PLAYING, PAUSED, STOPPED, ERROR;

            public boolean isPlayingOrPreparingToPlay() {
                return this == PLAYING || this == PREPARING_TO_PLAY;
            }
        }
    }

    public enum SyncedEntity {
        LIBRARY, PLAYLIST
    }

    public static final class Toasts {

        /** Lets the loading view go away before the toast shows (ms). */
        public static final long TOAST_DELAY_WHEN_AFTER_LOADING = 300;

        /** Lets the finishing activity close before the toast shows (ms). */
        public static final long TOAST_DELAY_WHEN_BEFORE_FINISH = 500;
    }
}
