package com.alsatia.encore.utils;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Follows the device's physical orientation (from the sensors, while enabled) and reports each
 * change of screen orientation it implies, whatever orientation the activity is locked to.
 */
public class OrientationManager extends OrientationEventListener {
    public static final String TAG = OrientationManager.class.getSimpleName();

    public enum ScreenOrientation {
        PORTRAIT, REVERSED_PORTRAIT, LANDSCAPE, REVERSED_LANDSCAPE
    }

    public interface OrientationListener {
        void onOrientationChange(ScreenOrientation screenOrientation);
    }

    private final OrientationListener mListener;
    private ScreenOrientation mScreenOrientation;

    public OrientationManager(Context context, OrientationListener listener) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        mListener = listener;
    }

    @Override
    public void enable() {
        // The first reading after enabling is always reported.
        mScreenOrientation = null;
        super.enable();
    }

    /**
     * @param orientation degrees the device is turned clockwise from its natural position
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) return;

        ScreenOrientation newOrientation;
        if (orientation >= 315 || orientation < 45) {
            newOrientation = ScreenOrientation.PORTRAIT;
        } else if (orientation < 135) {
            // top of the device to the right: the screen turns the other way round
            newOrientation = ScreenOrientation.REVERSED_LANDSCAPE;
        } else if (orientation < 225) {
            newOrientation = ScreenOrientation.REVERSED_PORTRAIT;
        } else {
            newOrientation = ScreenOrientation.LANDSCAPE;
        }

        if (newOrientation != mScreenOrientation) {
            mScreenOrientation = newOrientation;
            Logger.d(TAG, "onOrientationChanged: " + newOrientation + " (" + orientation + ")");
            if (mListener != null) mListener.onOrientationChange(newOrientation);
        }
    }
}
