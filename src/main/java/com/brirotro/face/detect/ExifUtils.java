/*
 * Copies EXIF metadata from an already opened ExifInterface onto an image file. Tag names are
 * found by reflection over the library's public TAG_ constants instead of a fixed list.
 */
package com.brirotro.face.detect;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;

public class ExifUtils {
    /**
     * 把ExifInterface里面的信息全部赋值给另外一张照片
     * @param filename
     * @param exifInterface
     */
    static void saveExif(String filename, ExifInterface exifInterface) {
        if(exifInterface == null) {
            return;
        }

        try {
            ExifInterface targetExif = new ExifInterface(filename);

            for(Field field : ExifInterface.class.getFields()){
                String name = field.getName();
                if(name.startsWith("TAG_")){
                    // The TAG_ fields are static, so the argument to get is ignored, and each
                    // value is the tag's string name.
                    final String tag = field.get(ExifInterface.class).toString();

                    // Only non-empty source values are copied, so tags the source lacks keep the
                    // target's existing values.
                    if(!TextUtils.isEmpty(exifInterface.getAttribute(tag))){
                        targetExif.setAttribute(tag, exifInterface.getAttribute(tag));
                    }
                }
            }

            // Nothing reaches the file until saveAttributes. Exceptions are printed and not
            // rethrown, so the caller cannot tell whether the copy happened.
            targetExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
