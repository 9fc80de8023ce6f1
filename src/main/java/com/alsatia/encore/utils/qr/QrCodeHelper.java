/*
 * Renders text as a square QR code bitmap with ZXing. The text is first encoded into a bit matrix
 * of 512 pixels a side, then each set cell becomes a black pixel and each clear one a white pixel,
 * and the pixel array is copied into an ARGB bitmap.
 */
package com.alsatia.encore.utils.qr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsatia.encore.utils.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeHelper {
    public static final String TAG = QrCodeHelper.class.getSimpleName();

    private static final int QR_SIZE_PX = 512;

    /**
     * @return a black on white QR code of the given text, or null when there is nothing to encode
     * or encoding fails
     */
    @Nullable
    public static Bitmap encodeAsBitmap(String contents) {
        if (TextUtils.isEmpty(contents)) return null;

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // UTF-8 lets text outside ASCII be encoded, and a margin of one module keeps the blank
        // border narrow, so the code fills more of the square.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, QR_SIZE_PX, QR_SIZE_PX, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Logger.w(TAG, "encodeAsBitmap: " + e);
            return null;
        }

        // The size is read back from the matrix, so the pixel array always matches what the writer
        // produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: the cell at (x, y) lands at index y * width + x, which
            // is the layout setPixels expects with a stride of width.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
