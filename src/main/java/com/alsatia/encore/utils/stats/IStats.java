/*
 * Analytics contract covering generic events, sign-in and sign-out, playback, social actions,
 * follows and visit sources, implemented here by FabricStats and MixpanelStats.
 */
package com.alsatia.encore.utils.stats;

import android.support.annotation.Nullable;

import java.util.Map;

public interface IStats {
    /**
     * Free-form event with an optional name-to-value map; null means no properties.
     */
    public void registerEvent(String eventName, @Nullable Map<String, String> properties);

    // user login events
    public void registerSignIn(String userId, String email, String name, boolean isSocial, boolean isAfterSignUp);
    /**
     * Called when the user signs out; the Mixpanel implementation resets identity while the Fabric
     * one does nothing.
     */
    public void registerSignOut();

    // main actions
    public void registerPlaySong(String songId, String songTitle);
    public void registerPlayVideo(String videoId, String videoTitle);
    public void registerPlayRelease(String releaseId, String releaseTitle);
    public void registerPlayTag(String tagName);
    public void registerAddToCollection();
    public void registerLike(String subjectId, String subjectType);
    public void registerComment(String subjectId, String subjectType);
    /**
     * Only link is marked nullable among the share arguments.
     */
    public void registerShare(String sharedTo, String entityId, String entityName, String entityType,
                              String subjectId, String subjectType, @Nullable String link);
    public void registerFollowArtist(String userCtxId, String userCtxType, String artistId);

    public void registerVisitFromDeepLink(String url);
    public void registerVisitFrom(String from);
    public void registerVisitFromReferral(String referral);
    /**
     * Push-notification visit, carrying the notification's context id and type.
     */
    public void registerVisitFromPushNotification(String ctxId, String notificationType);

    // Force API to send queued analytics
    void flush();
}
