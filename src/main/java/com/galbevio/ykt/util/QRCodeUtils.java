/*
 * Builds a QR code bitmap with ZXing. The content is encoded into a bit matrix, which is painted
 * pixel by pixel in black and white, and a scaled logo is optionally drawn over the centre.
 */
package com.galbevio.ykt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code bitmaps.
 */
public final class QRCodeUtils {

    private QRCodeUtils() {
    }

    /**
     * A sizePx square QR code (error correction H) with the logo, if any, scaled to a fifth of the
     * side in the centre. Null when the content cannot be encoded.
     */
    public static Bitmap createCode(Context context, String content, Bitmap logo, int sizePx) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // H is ZXing's highest error correction level, which leaves the most redundancy for the
        // centre area the logo covers.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Keeps the quiet zone around the code to one module.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // WriterException covers content that cannot fit in a QR code.
            // IllegalArgumentException covers invalid arguments such as empty content. In both
            // cases the method returns null.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The size is read from the matrix rather than assumed to be sizePx.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // This createBitmap overload returns a mutable bitmap, which both setPixels and the Canvas
        // below require.
        Bitmap code = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        code.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // A 500 px code gets a 100 px logo drawn at (200, 200). The max of 1 keeps the side
            // from being 0 for codes narrower than 5 px, since createScaledBitmap rejects a zero
            // size.
            int side = Math.max(1, width / 5);
            new Canvas(code).drawBitmap(Bitmap.createScaledBitmap(logo, side, side, true),
                    (width - side) / 2f, (height - side) / 2f, null);
        }
        return code;
    }
}
