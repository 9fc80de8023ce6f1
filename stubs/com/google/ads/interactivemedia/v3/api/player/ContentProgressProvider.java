// Stands in for the IMA SDK's com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider (an ad service no
// registry serves): reports how far the content has played.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {

    VideoProgressUpdate getContentProgress();
}
