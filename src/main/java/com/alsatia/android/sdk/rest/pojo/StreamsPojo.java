/*
 * Groups an audio, a video and an external video stream and moves the three through an Android
 * Parcel as nested Parcelables. writeToParcel and the Parcel constructor both handle them in the
 * order audio, video, externalVideo, and the two orders must stay aligned.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamsPojo implements Parcelable {

    public AudioStreamPojo audio;
    public VideoStreamPojo video;
    public ExternalVideoStreamPojo externalVideo;

    public StreamsPojo() {}

    public StreamsPojo(Parcel parcel) {
        // writeParcelable stores each object's class name with its data, or a null marker for a
        // null field, so any stream may be absent and reads back as null; the class loader lets
        // readParcelable find that class.
        audio = parcel.readParcelable(AudioStreamPojo.class.getClassLoader());
        video = parcel.readParcelable(VideoStreamPojo.class.getClassLoader());
        externalVideo = parcel.readParcelable(ExternalVideoStreamPojo.class.getClassLoader());
    }

    public AudioStreamPojo getAudio() {
        return audio;
    }

    public VideoStreamPojo getVideo() {
        return video;
    }

    public ExternalVideoStreamPojo getExternalVideo() {
        return externalVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(audio, flags);
        dest.writeParcelable(video, flags);
        dest.writeParcelable(externalVideo, flags);
    }

    public static final Parcelable.Creator<StreamsPojo> CREATOR = new Parcelable.Creator<StreamsPojo>() {
        public StreamsPojo createFromParcel(Parcel in) {
            return new StreamsPojo(in);
        }

        public StreamsPojo[] newArray(int size) {
            return new StreamsPojo[size];
        }
    };
}
