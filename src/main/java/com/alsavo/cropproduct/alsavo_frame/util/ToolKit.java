/*
 * Stateless helpers that work only from the Context or Activity passed in. Contact picking takes
 * two steps: getPhoneContacts starts the picker, and the Uri that comes back in onActivityResult
 * goes to getContactString. The QR helper renders ZXing's bit matrix into a bitmap, one pixel per
 * matrix cell.
 */
package com.alsavo.cropproduct.alsavo_frame.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Contacts, WeChat, QR code and screen helpers.
 */
public class ToolKit {

    /**
     * Opens the phone's contact picker (phone numbers); the chosen number comes back to the
     * activity's onActivityResult under requestCode, its Uri in data.getData().
     */
    public static void getPhoneContacts(Activity activity, int requestCode) {
        // Picking from phone-number rows instead of whole contacts makes the result Uri name a
        // single number.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 联系人姓名和电话号码: [0] the name, [1] the phone number of the picked Uri ("" when
     * absent).
     */
    public static String[] getContactString(Activity activity, Uri uri) {
        // Starts as two empty strings so callers never get null, even when the Uri, the cursor or
        // the row is missing.
        String[] contact = new String[]{"", ""};
        if (uri == null) {
            return contact;
        }
        // The projection's order fixes the column indexes read below: 0 is the name, 1 is the
        // number.
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return contact;
        }
        try {
            // Only the first row is read; a picked phone Uri names one row.
            if (cursor.moveToFirst()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                contact[0] = name == null ? "" : name;
                contact[1] = number == null ? "" : number;
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            cursor.close();
        }
        return contact;
    }

    /**
     * True when the WeChat app (com.tencent.mm) is installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // Flag 0 asks for no extra package details; an installed package returns normally, a
            // missing one throws.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A black-on-white QR code of content, width x height pixels; null when it cannot be made.
     */
    public static Bitmap generateBitmap(String content, int width, int height) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of 1 module replaces ZXing's default quiet zone of 4, so the code fills more of
        // the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major layout: the pixel at (x, y) sits at y * width + x, so with width 200, (3,
            // 2) is index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 is enough for pure black and white and uses half the memory of ARGB_8888.
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            // ZXing throws this when it cannot encode the content, for example text too long for a
            // QR code.
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
