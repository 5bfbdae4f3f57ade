/*
 * Rotates or mirrors a decoded bitmap so it appears upright according to the EXIF orientation tag
 * of its source file. rotateBitmap asks getExifOrientation for the tag value, turns it into a
 * Matrix and draws a transformed copy. It returns the original bitmap when the tag is normal,
 * unknown or unreadable, or when memory runs out.
 */
package com.welnelio.vinaresearch.extras;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExifUtil {
    /**
     * On success the passed bitmap is recycled, so callers must use only the returned one; on each
     * fallback path the same bitmap object comes back unchanged.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        try {
            int orientation = getExifOrientation(path);
            if (orientation == 1) {
                return bitmap;
            } else {
                Matrix matrix = new Matrix();
                // The cases follow the eight EXIF orientation values; for example, 6 rotates 90
                // degrees clockwise, turning a 4000x3000 image into 3000x4000.
                switch (orientation) {
                    case 2:
                        matrix.setScale(-1.0F, 1.0F);
                        break;
                    case 3:
                        matrix.setRotate(180.0F);
                        break;
                    case 4:
                        matrix.setRotate(180.0F);
                        // postScale applies the mirror after the rotation, so in the combined
                        // cases 4, 5 and 7 the order of the two calls matters.
                        matrix.postScale(-1.0F, 1.0F);
                        break;
                    case 5:
                        matrix.setRotate(90.0F);
                        matrix.postScale(-1.0F, 1.0F);
                        break;
                    case 6:
                        matrix.setRotate(90.0F);
                        break;
                    case 7:
                        matrix.setRotate(-90.0F);
                        matrix.postScale(-1.0F, 1.0F);
                        break;
                    case 8:
                        matrix.setRotate(-90.0F);
                        break;
                    default:
                        return bitmap;
                }

                try {
                    // Passing true for filter smooths the result. The copy is made before
                    // recycling, so the source pixels are still valid when it is drawn.
                    Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    return oriented;
                } catch (OutOfMemoryError e) {
                    return bitmap;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return bitmap;
        }
    }

    // Reads the EXIF orientation via reflection; falls back to 1 (normal) on any failure.
    private static int getExifOrientation(String filepath) throws IOException {
        int orientation = 1;
        try {
            Class<?> exifClass = Class.forName("android.media.ExifInterface");
            Constructor<?> exifConstructor = exifClass.getConstructor(String.class);
            Object exifInstance = exifConstructor.newInstance(filepath);
            Method getAttributeInt = exifClass.getMethod("getAttributeInt", String.class, Integer.TYPE);
            Field tagOrientationField = exifClass.getField("TAG_ORIENTATION");
            String tagOrientation = (String) tagOrientationField.get(null);
            // An IOException from the ExifInterface constructor arrives wrapped in
            // InvocationTargetException and is caught below, so it never reaches the IOException
            // handler in rotateBitmap.
            orientation = (Integer) getAttributeInt.invoke(exifInstance, tagOrientation, 1);
        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        } catch (NoSuchFieldException e) {
        } catch (InvocationTargetException e) {
        }

        return orientation;
    }
}
