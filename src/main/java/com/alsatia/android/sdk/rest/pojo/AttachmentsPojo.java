/*
 * Holds two attachment URLs, one for a PDF and one for a QR code. They are mapped from the JSON
 * keys pdf and qr and passed through Parcels as two strings in that order.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AttachmentsPojo implements Parcelable
{
    public static final Creator<AttachmentsPojo> CREATOR = new Creator<AttachmentsPojo>() {
        @Override
        public AttachmentsPojo createFromParcel(final Parcel source)
        {
            return new AttachmentsPojo(source);
        }

        @Override
        public AttachmentsPojo[] newArray(final int size)
        {
            return new AttachmentsPojo[size];
        }
    };
    /**
     * Gson reads the JSON key pdf into this field, so renaming the Java field keeps the mapping
     * while changing this value breaks it.
     */
    @SerializedName(value = "pdf")
    public String pdfUrl;
    @SerializedName(value = "qr")
    public String qrUrl;

    public AttachmentsPojo()
    {
    }

    /**
     * Reads pdfUrl and then qrUrl, matching writeToParcel.
     */
    public AttachmentsPojo(final Parcel in)
    {
        pdfUrl = in.readString();
        qrUrl = in.readString();
    }

    public String getPdfUrl()
    {
        return pdfUrl;
    }

    public String getQrUrl()
    {
        return qrUrl;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(pdfUrl);
        dest.writeString(qrUrl);
    }

    @Override
    public String toString()
    {
        return "[Attachments] pdf: " + pdfUrl + "; qr: " + qrUrl;
    }
}
