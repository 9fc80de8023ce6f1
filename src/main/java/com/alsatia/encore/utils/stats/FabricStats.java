/*
 * Reports the app's analytics actions to Crashlytics Answers, turning each IStats call into a
 * CustomEvent, SignUpEvent or LoginEvent logged on Answers.getInstance(). Most string attributes
 * pass through getSafeAttrString, which maps null to an empty string and cuts anything over
 * MAX_ATTRS_LENGTH characters. Generic events get the same treatment for their map values through
 * getFabricEventHelper. Sign-out and flush do nothing, since each event is handed to Answers as
 * soon as it is registered.
 */
package com.alsatia.encore.utils.stats;

import android.support.annotation.Nullable;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;

import java.util.Map;
import java.util.Set;

public class FabricStats implements IStats {

    /**
     * Cap applied by getSafeAttrString: a 150-character title keeps only its first 100 characters.
     */
    private static final int MAX_ATTRS_LENGTH = 100;

    /**
     * Package-private, so instances are created from within the stats package.
     */
    FabricStats() {
    }

    @Override
    public void registerEvent(String eventName, @Nullable Map<String, String> properties) {
        // Map keys go in unchanged; only their values are null-mapped and truncated.
        Answers.getInstance().logCustom(getFabricEventHelper(eventName, properties));
    }

    @Override
    public void registerSignIn(String userId, String email, String name, boolean isSocial, boolean isAfterSignUp) {
        // Social sign-ins are tagged "social" and all others "email", for both event kinds below.
        String authMethod = isSocial ? "social" : "email";

        // isAfterSignUp picks the event kind, a SignUpEvent after sign-up and otherwise a
        // LoginEvent; both mark success and carry id and email attributes.
        if (isAfterSignUp) {
            SignUpEvent signUpEvent = new SignUpEvent()
                    .putMethod(authMethod)
                    .putSuccess(true)
                    .putCustomAttribute("user_id", getSafeAttrString(userId))
                    .putCustomAttribute("user_email", getSafeAttrString(email));

            Answers.getInstance().logSignUp(signUpEvent);

        } else {
            LoginEvent loginEvent = new LoginEvent()
                    .putMethod(authMethod)
                    .putSuccess(true)
                    .putCustomAttribute("user_id", getSafeAttrString(userId))
                    .putCustomAttribute("user_email", getSafeAttrString(email));

            Answers.getInstance().logLogin(loginEvent);
        }
    }

    @Override
    public void registerSignOut() {
        // no need to do anything
    }

    @Override
    public void registerPlaySong(String songId, String songTitle) {
        // Each play event carries an id and a title, both null-mapped and capped at 100
        // characters.
        Answers.getInstance().logCustom(new CustomEvent("play_song")
                .putCustomAttribute("song_id", getSafeAttrString(songId))
                .putCustomAttribute("song_title", getSafeAttrString(songTitle)));
    }

    @Override
    public void registerPlayVideo(String videoId, String videoTitle) {
        Answers.getInstance().logCustom(new CustomEvent("play_video")
                .putCustomAttribute("video_id", getSafeAttrString(videoId))
                .putCustomAttribute("video_title", getSafeAttrString(videoTitle)));
    }

    @Override
    public void registerPlayRelease(String releaseId, String releaseTitle) {
        Answers.getInstance().logCustom(new CustomEvent("play_release")
                .putCustomAttribute("release_id", getSafeAttrString(releaseId))
                .putCustomAttribute("release_title", getSafeAttrString(releaseTitle)));
    }

    @Override
    public void registerPlayTag(String tagName) {
        // Tag plays send the tag name as their single attribute.
        Answers.getInstance().logCustom(new CustomEvent("play_tag")
                .putCustomAttribute("tag_name", getSafeAttrString(tagName)));
    }

    @Override
    public void registerAddToCollection() {
        // Logged with its name only, no attributes.
        Answers.getInstance().logCustom(new CustomEvent("add_to_collection"));
    }

    @Override
    public void registerLike(String subjectId, String subjectType) {
        Answers.getInstance().logCustom(new CustomEvent("like")
                .putCustomAttribute("subject_id", subjectId)
                .putCustomAttribute("subject_type", subjectType));
    }

    @Override
    public void registerComment(String subjectId, String subjectType) {
        Answers.getInstance().logCustom(new CustomEvent("comment")
                .putCustomAttribute("subject_id", subjectId)
                .putCustomAttribute("subject_type", subjectType));
    }

    @Override
    public void registerShare(String sharedTo, String entityId, String entityName, String entityType,
                              String subjectId, String subjectType, @Nullable String link) {

        // link is nullable; a null link is sent as an empty string.
        Answers.getInstance().logCustom(new CustomEvent("share")
                .putCustomAttribute("shared_to", getSafeAttrString(sharedTo))
                .putCustomAttribute("link", getSafeAttrString(link))
                .putCustomAttribute("entity_id", getSafeAttrString(entityId))
                .putCustomAttribute("entity_name", getSafeAttrString(entityName))
                .putCustomAttribute("entity_type", getSafeAttrString(entityType))
                .putCustomAttribute("subject_id", getSafeAttrString(subjectId))
                .putCustomAttribute("subject_type", getSafeAttrString(subjectType)));
    }

    @Override
    public void registerFollowArtist(String userCtxId, String userCtxType, String artistId) {
        // The user context type is sent under the key "context_name".
        Answers.getInstance().logCustom(new CustomEvent("follow_artist")
                .putCustomAttribute("context_id", getSafeAttrString(userCtxId))
                .putCustomAttribute("context_name", getSafeAttrString(userCtxType))
                .putCustomAttribute("artist_id", getSafeAttrString(artistId)));
    }

    @Override
    public void registerVisitFromDeepLink(String url) {
        // Deep-link, generic and referral visits each use their own event name and a single
        // attribute.
        Answers.getInstance().logCustom(new CustomEvent("from_deep_link")
                .putCustomAttribute("deep_link_url", getSafeAttrString(url)));
    }

    @Override
    public void registerVisitFrom(String from) {
        Answers.getInstance().logCustom(new CustomEvent("visit_from")
                .putCustomAttribute("from", getSafeAttrString(from)));
    }

    @Override
    public void registerVisitFromReferral(String referral) {
        Answers.getInstance().logCustom(new CustomEvent("visit_referral")
                .putCustomAttribute("referral", getSafeAttrString(referral)));
    }

    @Override
    public void registerVisitFromPushNotification(String ctxId, String notificationType) {
        // Push visits reuse the "visit_from" event name of registerVisitFrom with "from" fixed to
        // "mobile_notification", adding context id and type, so both appear under one event name.
        Answers.getInstance().logCustom(new CustomEvent("visit_from")
                .putCustomAttribute("from", "mobile_notification")
                .putCustomAttribute("context_id", getSafeAttrString(ctxId))
                .putCustomAttribute("type", getSafeAttrString(notificationType)));
    }

    @Override
    public void flush() {
        // nothing needs flushing
    }

    // Helper for max attribute values
    private String getSafeAttrString(String original) {
        // Truncation uses substring, counting UTF-16 chars: a 120-char value keeps indexes 0 to
        // 99, and values of 100 or fewer pass through as is.
        String safeVal = original;

        if (original == null) {
            safeVal = "";
        } else if (original.length() > MAX_ATTRS_LENGTH) {
            safeVal = original.substring(0, MAX_ATTRS_LENGTH);
        }

        return safeVal;
    }

    // helper method for adding custom properties
    private CustomEvent getFabricEventHelper(String eventName, Map<String, String> properties) {
        CustomEvent event = new CustomEvent(eventName);

        // A null or empty map yields an event carrying only its name.
        if (properties != null && properties.size() > 0) {
            Set<String> keys = properties.keySet();
            // Iterates keys and looks each value up again, in the map's own iteration order.
            for (String key : keys) {
                event.putCustomAttribute(key, getSafeAttrString(properties.get(key)));
            }
        }

        return event;
    }
}
