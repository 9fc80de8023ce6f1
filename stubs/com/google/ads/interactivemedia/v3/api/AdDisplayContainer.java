// Stands in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdDisplayContainer (an ad service no registry
// serves): the player, overlay view and companion slots ads would use.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.Collection;

public class AdDisplayContainer {

    private VideoAdPlayer mPlayer;
    private ViewGroup mAdContainer;
    private final ArrayList<CompanionAdSlot> mCompanionSlots = new ArrayList<>();

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public void setAdContainer(ViewGroup container) {
        mAdContainer = container;
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> slots) {
        mCompanionSlots.clear();
        mCompanionSlots.addAll(slots);
    }
}
