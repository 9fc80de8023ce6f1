/*
 * Converts stored StreamDb rows into the REST StreamsPojo shape. getStreamsPojo sends each row, by
 * its type, to the builder for audio, video or external video, and each builder rejects a row of
 * any other type. The audio and video builders turn per-format boolean columns into an array of
 * quality tag strings. The audio builder also splits a comma-separated preview column. Every
 * method is static and no state is shared, so calls can come in any order.
 */
package com.alsatia.encore.storage.dbflow.factories;

import com.alsatia.android.sdk.rest.constants.SdkConstants.AudioQuality;
import com.alsatia.android.sdk.rest.constants.SdkConstants.StreamType;
import com.alsatia.android.sdk.rest.constants.SdkConstants.VideoQuality;
import com.alsatia.android.sdk.rest.pojo.AudioStreamPojo;
import com.alsatia.android.sdk.rest.pojo.ExternalVideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.StreamsPojo;
import com.alsatia.android.sdk.rest.pojo.VideoStreamPojo;
import com.alsatia.encore.storage.dbflow.models.StreamDb;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class StreamsFactory {

    /**
     * Each stream type fills a single field, so when two rows share a type the later row
     * overwrites the earlier one. An empty list returns a StreamsPojo that this method has not
     * touched, and a null list throws NullPointerException from the loop.
     */
    public static StreamsPojo getStreamsPojo(List<StreamDb> streamsList) {
        StreamsPojo streams = new StreamsPojo();

        for (StreamDb stream : streamsList) {
            switch (stream.type) {
                case AUDIO:
                    streams.audio = getAudioStreamPojo(stream);
                    break;
                case VIDEO:
                    streams.video = getVideoStreamPojo(stream);
                    break;
                case EXTERNAL_VIDEO:
                    streams.externalVideo = getExternalVideoStreamPojo(stream);
                    break;
                default:
                    // Rows of other types are logged and skipped rather than failing the whole
                    // conversion.
                    Logger.w("StreamsFactory", "Unimplemented stream type: "+stream.type);
                    break;
            }
        }

        return streams;
    }

    /**
     * Can be called directly, but only with an AUDIO row, because the type guard throws
     * IllegalArgumentException for anything else.
     */
    public static AudioStreamPojo getAudioStreamPojo(StreamDb stream) {
        if (stream.type != StreamType.AUDIO) {
            throw new IllegalArgumentException("AudioStream can only be created from an audio stream source");
        }

        AudioStreamPojo audio = new AudioStreamPojo();
        audio.url = stream.url;
        audio.duration = stream.duration;
        audio.tags = getAvailableAudioQualities(stream);
        // tags comes from the boolean format columns, while tagsPreview comes from a separate
        // comma-separated text column.
        audio.tagsPreview = getTagsPreviewQualities(stream);

        return audio;
    }

    public static VideoStreamPojo getVideoStreamPojo(StreamDb stream) {
        if (stream.type != StreamType.VIDEO) {
            throw new IllegalArgumentException("VideoStream can only be created from a video stream source");
        }

        VideoStreamPojo video = new VideoStreamPojo();
        video.url = stream.url;
        video.duration = stream.duration;
        // Unlike audio, no preview tags are set for video.
        video.tags = getAvailableVideoQualities(stream);

        return video;
    }

    public static ExternalVideoStreamPojo getExternalVideoStreamPojo(StreamDb stream) {
        if (stream.type != StreamType.EXTERNAL_VIDEO) {
            throw new IllegalArgumentException("ExternalVideoStream can only be created from an external video stream source");
        }

        // Only the id, provider and URL are copied, so duration and tags stay unset on the
        // external stream.
        ExternalVideoStreamPojo external = new ExternalVideoStreamPojo();
        external.id = stream.videoId;
        external.provider = stream.videoProvider;
        external.url = stream.url;

        return external;
    }

    /**
     * Checks seven flags in a fixed order: MP3 128, 192 and 320, then Ogg q2, q5 and q9, then
     * FLAC. If only mp3_192 and flac are true, the result holds those two lowercased tags in that
     * order. The list capacity of 5 is only a starting size, and the list grows to hold all seven
     * if needed.
     */
    private static String[] getAvailableAudioQualities(StreamDb stream) {
        List<String> qualities = new ArrayList<>(5);

        if (stream.mp3_128) {
            qualities.add(AudioQuality.MP3_128K.toLowerCase());
        }
        if (stream.mp3_192) {
            qualities.add(AudioQuality.MP3_192K.toLowerCase());
        }
        if (stream.mp3_320) {
            qualities.add(AudioQuality.MP3_320K.toLowerCase());
        }
        if (stream.ogg_q2) {
            qualities.add(AudioQuality.OGG_VORBIS_Q2.toLowerCase());
        }
        if (stream.ogg_q5) {
            qualities.add(AudioQuality.OGG_VORBIS_Q5.toLowerCase());
        }
        if (stream.ogg_q9) {
            qualities.add(AudioQuality.OGG_VORBIS_Q9.toLowerCase());
        }
        if (stream.flac) {
            qualities.add(AudioQuality.FLAC.toLowerCase());
        }

        // Passing a pre-sized array gives a typed String[]. When no flag is set the result is an
        // empty array, not null.
        String[] result = new String[qualities.size()];
        return qualities.toArray(result);
    }

    /**
     * A null or empty column returns null, which differs from the quality builders that return an
     * empty array. "a,b" gives ["a","b"], and String.split drops trailing empty parts, so "a,,"
     * gives ["a"].
     */
    private static String[] getTagsPreviewQualities(StreamDb stream) {
        final String tagsCSV = stream.tags_preview;
        if (tagsCSV == null || tagsCSV.length() == 0) {
            return null;
        }

        return tagsCSV.split(",");
    }

    /**
     * Checks eleven flags ordered by resolution (360p, 480p, 720p, 1080p) and, within each
     * resolution, by profile bp30, mp31, hp42. 1080p has no mp31 flag, which is why there are
     * eleven and not twelve.
     */
    private static String[] getAvailableVideoQualities(StreamDb stream) {
        List<String> qualities = new ArrayList<>(11);

        if (stream.mp4_h264bp30_aaclc_360p) {
            // Unlike the audio tags, these strings are taken through toString and are not
            // lowercased.
            qualities.add(VideoQuality.MP4_H264BP30_AACLC_360P.toString());
        }
        if (stream.mp4_h264mp31_aaclc_360p) {
            qualities.add(VideoQuality.MP4_H264MP31_AACLC_360P.toString());
        }
        if (stream.mp4_h264hp42_aaclc_360p) {
            qualities.add(VideoQuality.MP4_H264HP42_AACLC_360P.toString());
        }
        if (stream.mp4_h264bp30_aaclc_480p) {
            qualities.add(VideoQuality.MP4_H264BP30_AACLC_480P.toString());
        }
        if (stream.mp4_h264mp31_aaclc_480p) {
            qualities.add(VideoQuality.MP4_H264MP31_AACLC_480P.toString());
        }
        if (stream.mp4_h264hp42_aaclc_480p) {
            qualities.add(VideoQuality.MP4_H264HP42_AACLC_480P.toString());
        }
        if (stream.mp4_h264bp30_aaclc_720p) {
            qualities.add(VideoQuality.MP4_H264BP30_AACLC_720P.toString());
        }
        if (stream.mp4_h264mp31_aaclc_720p) {
            qualities.add(VideoQuality.MP4_H264MP31_AACLC_720P.toString());
        }
        if (stream.mp4_h264hp42_aaclc_720p) {
            qualities.add(VideoQuality.MP4_H264HP42_AACLC_720P.toString());
        }
        if (stream.mp4_h264bp30_aaclc_1080p) {
            qualities.add(VideoQuality.MP4_H264BP30_AACLC_1080P.toString());
        }
        if (stream.mp4_h264hp42_aaclc_1080p) {
            qualities.add(VideoQuality.MP4_H264HP42_AACLC_1080P.toString());
        }

        String[] result = new String[qualities.size()];
        return qualities.toArray(result);
    }
}
