package com.alsatia.encore.ui.views.parallax;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;

import com.alsatia.android.encoreui.views.EncoreImageView;

/**
 * Image view whose picture shifts a little as the device tilts. The picture is drawn slightly
 * enlarged, and the tilt read from the accelerometer moves it within that margin. The sensor is
 * only listened to between registerSensorManager and unregisterSensorManager.
 */
public class EncoreParallaxImageView extends EncoreImageView implements SensorEventListener {

    /** How much the picture is enlarged to leave room for the shift. */
    private static final float PARALLAX_SCALE = 1.1f;

    private SensorManager mSensorManager;
    private boolean mRegistered;

    /** Current shift, each in -1..1 of the available margin. */
    private float mShiftX;
    private float mShiftY;

    public EncoreParallaxImageView(Context context) {
        super(context);
    }

    public EncoreParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EncoreParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing when already registered or when the device has no accelerometer.
     */
    public void registerSensorManager() {
        if (mRegistered) {
            return;
        }
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        final Sensor sensor = (mSensorManager != null) ? mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        if (sensor != null) {
            mRegistered = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * The picture keeps its last shift.
     */
    public void unregisterSensorManager() {
        if (mRegistered && mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mRegistered = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterSensorManager();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Tilt as the share of gravity on each axis; smoothed so the picture does not jitter.
        final float x = clamp(-event.values[0] / SensorManager.GRAVITY_EARTH);
        final float y = clamp(event.values[1] / SensorManager.GRAVITY_EARTH - 0.5f);
        mShiftX += (x - mShiftX) * 0.2f;
        mShiftY += (y - mShiftY) * 0.2f;
        invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static float clamp(float value) {
        return Math.max(-1f, Math.min(1f, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float width = getWidth();
        final float height = getHeight();
        // Half the extra size on each side is the margin the picture can move within.
        final float marginX = width * (PARALLAX_SCALE - 1f) / 2f;
        final float marginY = height * (PARALLAX_SCALE - 1f) / 2f;

        final int saveCount = canvas.save();
        canvas.translate(mShiftX * marginX, mShiftY * marginY);
        canvas.scale(PARALLAX_SCALE, PARALLAX_SCALE, width / 2f, height / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
