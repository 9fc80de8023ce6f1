/*
 * Holds an AvToggleController and hands it, with each playable, to the IBindStrategy given at
 * construction. How playables bind is therefore set by the strategy passed in, not by this class.
 */
package com.alsatia.encore.utils;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.ui.player.AvToggleController;

public class PlayableAVToggleHelper {
    AvToggleController mAvToggleController;
    IBindStrategy mBindStrategy;

    /**
     * The strategy is not checked here; bindPlayable dereferences it, so a null strategy fails
     * only when binding.
     */
    public PlayableAVToggleHelper(@NonNull AvToggleController avToggleController, IBindStrategy strategy) {
        mAvToggleController = avToggleController;
        mBindStrategy = strategy;
    }

    public void bindPlayable(PlayablePojo playable) {
        mBindStrategy.bindPlayable(mAvToggleController, playable);
    }

    public interface IBindStrategy {
        void bindPlayable(AvToggleController atc, PlayablePojo playable);
    }

    @NonNull
    public AvToggleController getAvToggleController() {
        return mAvToggleController;
    }
}
