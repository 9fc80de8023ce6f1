/*
 * Sends the app's analytics to Mixpanel through one MixpanelAPI instance bound to the application
 * context. Most events become trackMap calls whose maps come from AppUtils.buildMapHelper with
 * alternating key and value arguments. Sign-up also links the user id to the current anonymous id,
 * identifies the People profile and sets its name and email. Sign-out replaces both identities
 * with a fresh random id. Like and comment send nothing, and flush forwards to the API so queued
 * events go out.
 */
package com.alsatia.encore.utils.stats;

import android.content.Context;
import android.support.annotation.Nullable;

import com.alsatia.encore.utils.AppUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MixpanelStats implements IStats {

    /**
     * Mixpanel's reserved People property names, so these show as the profile's name and email.
     */
    private static final String PEOPLE_PROP_NAME = "$name";
    private static final String PEOPLE_PROP_EMAIL = "$email";

    private MixpanelAPI mApi;

    MixpanelStats(Context context) {
        // Using the application context keeps the long-lived API object from holding on to the
        // passed context, such as an Activity.
        mApi = MixpanelAPI.getInstance(context.getApplicationContext(), "YOUR_MIXPANEL_TOKEN");
    }

    @Override
    public void registerEvent(String event, @Nullable Map<String, String> properties) {
        trackMap(event, properties);
    }

    @Override
    public void registerSignIn(String userId, String email, String name, boolean isSocial, boolean isAfterSignUp) {
        if (isAfterSignUp) {
            // Order matters: alias with a null original links userId to the current distinct id
            // before identify switches to it, so earlier anonymous events join the new user.
            alias(userId, null);
            identifyPeople(userId);
            setPeopleProperty(PEOPLE_PROP_NAME, name);
            setPeopleProperty(PEOPLE_PROP_EMAIL, email);

            trackMap("user_sign_up", AppUtils.buildMapHelper(
                    "user_id", userId,
                    "user_email", email));

        } else {
            // A returning sign-in only sets the event identity; the People profile and its
            // properties are left alone.
            identify(userId);
        }
    }

    @Override
    public void registerSignOut() {
        // Super properties are cleared first so values tied to the departing user are not attached
        // to later events.
        clearSuperProperties();

        // Generate new UUID to use while user doesn't log in
        String randomNewAnonymousId = UUID.randomUUID().toString();
        // Both the event identity and the People identity switch to the same fresh id.
        identify(randomNewAnonymousId);
        identifyPeople(randomNewAnonymousId);
    }

    @Override
    public void registerPlaySong(String songId, String songTitle) {
        trackMap("play_song", AppUtils.buildMapHelper(
                "song_id", songId,
                "song_title", songTitle));
    }

    @Override
    public void registerPlayVideo(String videoId, String videoTitle) {
        trackMap("play_video", AppUtils.buildMapHelper(
                "video_id", videoId,
                "video_title", videoTitle));
    }

    @Override
    public void registerPlayRelease(String releaseId, String releaseTitle) {
        trackMap("play_release", AppUtils.buildMapHelper(
                "release_id", releaseId,
                "release_title", releaseTitle));
    }

    @Override
    public void registerPlayTag(String tagName) {
        trackMap("play_tag", AppUtils.buildMapHelper(
                "tag_name", tagName));
    }

    @Override
    public void registerAddToCollection() {
        // Sent with no properties at all.
        track("add_to_collection");
    }

    /**
     * Sends nothing to Mixpanel; registerComment below does likewise.
     */
    @Override
    public void registerLike(String subjectId, String subjectType) {
        // no further operations for mixpanel
    }

    @Override
    public void registerComment(String subjectId, String subjectType) {
        // no further operations for mixpanel
    }

    @Override
    public void registerShare(String sharedTo, String entityId, String entityName, String entityType, String subjectId, String subjectType, @Nullable String link) {
        trackMap("share", AppUtils.buildMapHelper(
                "shared_to", sharedTo,
                "link", link,
                "entity_id", entityId,
                "entity_name", entityName,
                "entity_type", entityType,
                "subject_id", subjectId,
                "subject_type", subjectType));
    }

    @Override
    public void registerFollowArtist(String userCtxId, String userCtxType, String artistId) {
        trackMap("follow_artist", AppUtils.buildMapHelper(
                "context_id", userCtxId,
                "context_name", userCtxType,
                "artist_id", artistId));
    }

    @Override
    public void registerVisitFromDeepLink(String url) {
        trackMap("from_deep_link", AppUtils.buildMapHelper(
                "deep_link_url", url));
    }

    @Override
    public void registerVisitFrom(String from) {
        trackMap("visit_from", AppUtils.buildMapHelper(
                "from", from));
    }

    @Override
    public void registerVisitFromReferral(String referral) {
        // The referral value is stored under the key "deep_link_url".
        trackMap("visit_referral", AppUtils.buildMapHelper(
                "deep_link_url", referral));
    }

    @Override
    public void registerVisitFromPushNotification(String ctxId, String notificationType) {
        // Uses the same "visit_from" name as registerVisitFrom, with "from" fixed to
        // "mobile_notification".
        trackMap("visit_from", AppUtils.buildMapHelper(
                "from", "mobile_notification",
                "context_id", ctxId,
                "type", notificationType));
    }

    @Override
    public void flush() {
        flushInternal();
    }

    private void alias(String newId, @Nullable String originalId) {
        mApi.alias(newId, originalId);
    }

    private void clearSuperProperties() {
        mApi.clearSuperProperties();
    }

    private void identify(String userId) {
        mApi.identify(userId);
    }

    private void identifyPeople(String userId) {
        mApi.getPeople().identify(userId);
    }

    private void setPeopleProperty(String property, String value) {
        mApi.getPeople().set(property, value);
    }

    private void track(String eventName) {
        mApi.track(eventName);
    }

    private void track(String eventName, @Nullable JSONObject properties) {
        mApi.track(eventName, properties);
    }

    private void trackMap(String eventName, @Nullable Map<String, String> properties) {
        // Copied into a HashMap<String, Object> because a Map<String, String> is not a Map<String,
        // Object> in Java generics; a null map stays null.
        mApi.trackMap(eventName, properties == null ? null:(new HashMap<String, Object>(properties)));
    }

    private void flushInternal() {
        mApi.flush();
    }
}
