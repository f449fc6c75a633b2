/*
 * Copies every non-empty EXIF attribute from an existing ExifInterface into the image at a path
 * and saves the file. The tag names are found by reflection over ExifInterface's public TAG_
 * constants.
 */
package com.brirotro.meiyi.utils;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;

public class ExifUtils {

    public static void saveExif(String imagePath, ExifInterface oldExif) {
        if (oldExif == null) {
            return;
        }
        ExifInterface newExif = null;
        try {
            newExif = new ExifInterface(imagePath);
            Field[] fields = ExifInterface.class.getFields();
            for (Field f : fields) {
                if (f.getName().startsWith("TAG_")) {
                    // The constants are static, so the object passed to get is ignored; the value
                    // read is the tag name string.
                    String tag = f.get(ExifInterface.class).toString();
                    if (!TextUtils.isEmpty(oldExif.getAttribute(tag))) {
                        newExif.setAttribute(tag, oldExif.getAttribute(tag));
                    }
                }
            }
            newExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
