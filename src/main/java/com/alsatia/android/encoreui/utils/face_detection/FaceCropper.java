package com.alsatia.android.encoreui.utils.face_detection;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

/**
 * Crops a picture to a square around the faces found in it, so portraits keep the faces when
 * shown in a square. A picture without faces is cropped to its centre square.
 */
public class FaceCropper {

    private static final int DEFAULT_MAX_FACES = 1;

    /** Room left around the faces, in eye distances. */
    private static final float FACE_MARGIN_FACTOR = 2f;

    private int mMaxFaces = DEFAULT_MAX_FACES;

    public void setMaxFaces(int maxFaces) {
        mMaxFaces = Math.max(1, maxFaces);
    }

    public int getMaxFaces() {
        return mMaxFaces;
    }

    /**
     * @return a new square bitmap, or the given one when it is square already
     */
    public Bitmap getCroppedImage(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int side = Math.min(width, height);
        if (width == height) {
            return source;
        }

        float centerX = width / 2f;
        float centerY = height / 2f;

        FaceDetector.Face[] faces = findFaces(source);
        if (faces != null) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            PointF mid = new PointF();
            int found = 0;
            for (FaceDetector.Face face : faces) {
                if (face == null) {
                    continue;
                }
                face.getMidPoint(mid);
                float margin = face.eyesDistance() * FACE_MARGIN_FACTOR;
                minX = Math.min(minX, mid.x - margin);
                maxX = Math.max(maxX, mid.x + margin);
                minY = Math.min(minY, mid.y - margin);
                maxY = Math.max(maxY, mid.y + margin);
                found++;
            }
            if (found > 0) {
                centerX = (minX + maxX) / 2f;
                centerY = (minY + maxY) / 2f;
            }
        }

        int left = clamp(Math.round(centerX - side / 2f), width - side);
        int top = clamp(Math.round(centerY - side / 2f), height - side);
        return Bitmap.createBitmap(source, left, top, side, side);
    }

    /**
     * The platform detector needs an RGB_565 bitmap of even width. Returns null when it cannot
     * run on this picture.
     */
    private FaceDetector.Face[] findFaces(Bitmap source) {
        try {
            int evenWidth = source.getWidth() - (source.getWidth() % 2);
            if (evenWidth <= 0) {
                return null;
            }
            Bitmap rgb565 = Bitmap.createBitmap(evenWidth, source.getHeight(), Bitmap.Config.RGB_565);
            new android.graphics.Canvas(rgb565).drawBitmap(source, 0, 0, null);
            FaceDetector.Face[] faces = new FaceDetector.Face[mMaxFaces];
            int count = new FaceDetector(evenWidth, source.getHeight(), mMaxFaces).findFaces(rgb565, faces);
            rgb565.recycle();
            return count > 0 ? faces : null;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            return null;
        }
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
