/*
 * Represents one stream of a playable item, audio, video or external video, stored as a DBFlow row
 * keyed by the playable's id together with the stream type. Each constructor takes the linked
 * PlayableDb and an API stream object, sets the type and copies the URL or identifiers. For audio
 * and video, the constructor also turns the list of quality names into boolean flags, one per
 * known quality. Names that match no enum constant are logged and skipped, so the flags record
 * only recognised qualities. StreamDb$Adapter persists these fields, and the no-argument
 * constructor gives the blank model it fills from a cursor.
 */
package com.alsatia.encore.storage.dbflow.models;

import com.alsatia.android.encoreui.utils.TextUtils;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.AudioStreamPojo;
import com.alsatia.android.sdk.rest.pojo.ExternalVideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.StreamPojo;
import com.alsatia.android.sdk.rest.pojo.VideoStreamPojo;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class StreamDb extends BaseModel {
    private static final String TAG = StreamDb.class.getSimpleName();

    /**
     * Copied from playable.id by every constructor that takes a playable, and forms the primary
     * key together with type.
     */
    public String playableId;

    /**
     * Second half of the primary key, so a playable can hold one row for each stream type.
     */
    public SdkConstants.StreamType type;

    /**
     * Not public. Only its id is stored, in the fkPlayableId column, and loading queries the
     * PlayableDb again by that id.
     */
    PlayableDb playable;

    public String url;

    /**
     * Stays 0 for external video streams, which do not go through sharedConstructor.
     */
    public long duration;

    public String videoProvider;

    public String videoId;

    //Audio Qualities
    public boolean mp3_128;
    public boolean mp3_192;
    public boolean mp3_320;
    public boolean ogg_q2;
    public boolean ogg_q5;
    public boolean ogg_q9;
    public boolean flac;
    /**
     * Holds the preview qualities as one CSV text value built by AppUtils.getCsvStringFromArray,
     * rather than as flags.
     */
    public String tags_preview;

    //Video Qualities
    public boolean mp4_h264bp30_aaclc_360p;
    public boolean mp4_h264mp31_aaclc_360p;
    public boolean mp4_h264hp42_aaclc_360p;

    public boolean mp4_h264bp30_aaclc_480p;
    public boolean mp4_h264mp31_aaclc_480p;
    public boolean mp4_h264hp42_aaclc_480p;

    public boolean mp4_h264bp30_aaclc_720p;
    public boolean mp4_h264mp31_aaclc_720p;
    public boolean mp4_h264hp42_aaclc_720p;

    public boolean mp4_h264bp30_aaclc_1080p;
    public boolean mp4_h264hp42_aaclc_1080p;

    public StreamDb() {
    }

    /**
     * Sets the type first. sharedConstructor then copies the key and common fields, and the two
     * fill steps set the quality flags and the preview list.
     */
    public StreamDb(PlayableDb playable, AudioStreamPojo audioStream) {
        this.type = SdkConstants.StreamType.AUDIO;
        sharedConstructor(playable, audioStream);
        fillAudioQuality(audioStream.getAvailableQualities());
        fillAudioPreviewQuality(audioStream.getTagsPreview());
    }

    public StreamDb(PlayableDb playable, VideoStreamPojo videoStream) {
        type = SdkConstants.StreamType.VIDEO;
        sharedConstructor(playable, videoStream);
        fillVideoQuality(videoStream.getAvailableQualities());
    }

    /**
     * Fills only the key, URL, provider and id. duration and every quality flag keep their
     * defaults of 0 and false. playable must not be null, since its id is read at once.
     */
    public StreamDb(PlayableDb playable, ExternalVideoStreamPojo externalVideoStream) {
        type = SdkConstants.StreamType.EXTERNAL_VIDEO;

        this.playable = playable;
        this.playableId = playable.id;
        this.url = externalVideoStream.getUrl();
        this.videoProvider = externalVideoStream.getProvider();
        this.videoId = externalVideoStream.getId();
    }

    /**
     * Copies the fields that audio and video streams share. playable must be non-null because its
     * id is read.
     */
    private void sharedConstructor(PlayableDb playable, StreamPojo stream) {
        this.playableId = playable.id;
        this.playable = playable;

        url = stream.getUrl();
        duration = stream.getDuration();
    }

    /**
     * A null array only logs a warning and leaves every audio flag false. Each name goes through
     * TextUtils.machineToUpperCase and is looked up with AudioQuality.valueOf. A name with no
     * matching constant throws IllegalArgumentException, which is logged, and the loop moves on to
     * the next name. For example, with three names where two resolve to MP3_320K and FLAC and one
     * matches nothing, only mp3_320 and flac become true.
     */
    private void fillAudioQuality(String[] availableQualities) {
        if (availableQualities == null) Logger.w(TAG, "AudioStream has no tags info");
        else {
            for (String quality : availableQualities) {
                try {
                    setSupportedQuality(SdkConstants.AudioQuality.valueOf(TextUtils.machineToUpperCase(quality)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Logger.wtf("Unrecognized audio quality: " + quality);
                }
            }
        }
    }

    private void fillAudioPreviewQuality(String[] tagsPreviewQualities) {
        tags_preview = AppUtils.getCsvStringFromArray(tagsPreviewQualities, false);
    }

    /**
     * Works like fillAudioQuality for video qualities, except that null or empty names are skipped
     * before the lookup. Such names never reach valueOf or the unrecognised-quality log.
     */
    private void fillVideoQuality(String[] availableQualities) {
        if (availableQualities == null) Logger.w(TAG, "Video has no tags info");
        else {
            for (String quality : availableQualities) {
                if (!android.text.TextUtils.isEmpty(quality)) {
                    try {
                        setSupportedQuality(SdkConstants.VideoQuality.valueOf(TextUtils.machineToUpperCase(quality)));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Logger.wtf("Unrecognized video quality: " + quality);
                    }
                }
            }
        }
    }

    /**
     * Only ever sets a flag to true, so a repeated quality is harmless and nothing clears a flag
     * set earlier. A constant with no matching field falls to the default branch and is logged.
     */
    private void setSupportedQuality(SdkConstants.AudioQuality quality) {
        switch (quality) {
            case MP3_128K:
                mp3_128 = true;
                break;
            case MP3_192K:
                mp3_192 = true;
                break;
            case MP3_320K:
                mp3_320 = true;
                break;
            case OGG_VORBIS_Q2:
                ogg_q2 = true;
                break;
            case OGG_VORBIS_Q5:
                ogg_q5 = true;
                break;
            case OGG_VORBIS_Q9:
                ogg_q9 = true;
                break;
            case FLAC:
                flac = true;
                break;
            default:
                Logger.w(TAG, "Unexpected audio quality type: " + quality);
                break;
        }
    }

    /**
     * Same scheme as the audio overload, mapping each VideoQuality constant to its own flag field.
     */
    private void setSupportedQuality(SdkConstants.VideoQuality quality) {
        switch (quality) {
            case MP4_H264BP30_AACLC_360P:
                mp4_h264bp30_aaclc_360p = true;
                break;
            case MP4_H264MP31_AACLC_360P:
                mp4_h264mp31_aaclc_360p = true;
                break;
            case MP4_H264HP42_AACLC_360P:
                mp4_h264hp42_aaclc_360p = true;
                break;
            case MP4_H264BP30_AACLC_480P:
                mp4_h264bp30_aaclc_480p = true;
                break;
            case MP4_H264MP31_AACLC_480P:
                mp4_h264mp31_aaclc_480p = true;
                break;
            case MP4_H264HP42_AACLC_480P:
                mp4_h264hp42_aaclc_480p = true;
                break;
            case MP4_H264BP30_AACLC_720P:
                mp4_h264bp30_aaclc_720p = true;
                break;
            case MP4_H264MP31_AACLC_720P:
                mp4_h264mp31_aaclc_720p = true;
                break;
            case MP4_H264HP42_AACLC_720P:
                mp4_h264hp42_aaclc_720p = true;
                break;
            case MP4_H264BP30_AACLC_1080P:
                mp4_h264bp30_aaclc_1080p = true;
                break;
            case MP4_H264HP42_AACLC_1080P:
                mp4_h264hp42_aaclc_1080p = true;
                break;
            default:
                Logger.w(TAG, "Unexpected video quality type: " + quality);
                break;
        }
    }
}
