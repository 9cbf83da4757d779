/*
 * Turns a string into a ZXing BitMatrix of the named format and copies it into an ARGB bitmap with
 * one pixel per matrix cell, black where the cell is set.
 */
package com.telnolin.android.gdm.Qrcodegenerator;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a square black-on-white barcode bitmap with ZXing. Callers pass the text type
 * "TEXT_TYPE" and no bundle, so the data is encoded as it is.
 */
public class QRCodeEncoder {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.contents = data;
        // valueOf throws IllegalArgumentException when the name is not a BarcodeFormat constant;
        // "QR_CODE" works, but "qr" does not.
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        // Null hints leave the writer's default encoding in place for Latin-1 text.
        Map<EncodeHintType, Object> hints = null;
        if (!isLatin1(contents)) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        BitMatrix result = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        // The size is read from the matrix rather than from dimension, so the buffer matches what
        // the writer produced.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major order: cell (x, y) goes to index y*width + x, the layout setPixels expects
            // with stride width.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * ISO-8859-1 is the QR default; other text needs the UTF-8 hint.
     */
    private static boolean isLatin1(String text) {
        for (int i = 0; i < text.length(); i++) {
            // 'é' (0xE9) stays Latin-1, while '€' (0x20AC) needs UTF-8.
            if (text.charAt(i) > 0xFF) {
                return false;
            }
        }
        return true;
    }
}
