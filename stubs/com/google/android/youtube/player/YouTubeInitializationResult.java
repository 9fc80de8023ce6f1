// Stands in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeInitializationResult
// (a host service no registry serves): why a player could not be made.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    UNKNOWN_ERROR,
    CLIENT_LIBRARY_UPDATE_REQUIRED,
    DEVELOPER_KEY_INVALID,
    INVALID_APPLICATION_SIGNATURE;

    /** None of these can be fixed by the user installing or updating anything here. */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube player error: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
