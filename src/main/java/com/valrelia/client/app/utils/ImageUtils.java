/*
 * Encodes a bitmap as JPEG at quality 100 and returns it as Base64 text.
 */
package com.valrelia.client.app.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * 图片转成 Base64 字符串（JPEG）
     */
    public static String bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // Base64.DEFAULT breaks lines every 76 characters, and JPEG drops any transparency.
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }
}
