package com.alsatia.encore.core.music.remote;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Lock screen / remote media controls through the platform's RemoteControlClient, which sends
 * the button presses as the given media button intent.
 */
public class RemoteControlClientCompat {

    private final RemoteControlClient mActualRemoteControlClient;

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        mActualRemoteControlClient = new RemoteControlClient(mediaButtonIntent);
    }

    /** The wrapped client, as AudioManager registers it. */
    public RemoteControlClient getActualRemoteControlClient() {
        return mActualRemoteControlClient;
    }

    /** @param state one of RemoteControlClient.PLAYSTATE_* */
    public void setPlaybackState(int state) {
        mActualRemoteControlClient.setPlaybackState(state);
    }

    /** @param transportControlFlags RemoteControlClient.FLAG_KEY_MEDIA_* of the buttons to show */
    public void setTransportControlFlags(int transportControlFlags) {
        mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    /**
     * @param startEmpty false keeps the values already shown (e.g. artwork) and changes only the
     *                   ones put in this edit
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
    }

    /**
     * One metadata edit; nothing shows until {@link #apply()}.
     */
    public static class MetadataEditorCompat {
        private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

        MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
            mActualMetadataEditor = actualMetadataEditor;
        }

        /** @param key a MediaMetadataRetriever.METADATA_KEY_* text key */
        public MetadataEditorCompat putString(int key, String value) {
            mActualMetadataEditor.putString(key, value);
            return this;
        }

        /** @param key RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK */
        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            mActualMetadataEditor.putBitmap(key, bitmap);
            return this;
        }

        public void apply() {
            mActualMetadataEditor.apply();
        }
    }
}
