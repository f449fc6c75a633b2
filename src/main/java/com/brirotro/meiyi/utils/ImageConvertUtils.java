/*
 * Turns camera YUV frames into ARGB_8888 Bitmaps. yuv2bmp uses the native yuv2argb routine, while
 * nv21ToBitmap uses a RenderScript YUV-to-RGB intrinsic and falls back to a JPEG round trip.
 * bitmap2RGBA goes the other way, to raw pixel bytes. The RenderScript path keeps its context,
 * script, allocations and output Bitmap in static fields shared by all calls.
 */
package com.brirotro.meiyi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Description: 图片转换工具类
 */
public class ImageConvertUtils {

    static {
        // Loads the native library behind yuv2argb when the class is first used.
        System.loadLibrary("image_convert");
    }

    public static native void yuv2argb(byte[] yuv, byte[] argb, int w, int h);

    /**
     * 将YUV格式转成ARGB
     */
    public static Bitmap yuv2bmp(byte[] srcData, int width, int height) {
        Bitmap img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Allocates four bytes per pixel to match ARGB_8888; for example, 640x480 needs 1228800
        // bytes.
        byte[] dstData = new byte[width * height * 4];
        yuv2argb(srcData, dstData, width, height);
        ByteBuffer buff = ByteBuffer.wrap(dstData);
        img.copyPixelsFromBuffer(buff);
        return img;
    }

    private static RenderScript mRS = null;
    private static ScriptIntrinsicYuvToRGB mYuvToRgb = null;
    private static Allocation inputAllocation = null;
    private static Allocation outputAllocation = null;
    private static Bitmap bitmap = null;

    public static Bitmap nv21ToBitmap(Context context, byte[] data, int width, int height) {
        Rect rect = new Rect(0, 0, width, height);
        try {
            // These objects are built once and sized by the first call's width and height. Later
            // calls reuse them, so they must pass the same size, and every call returns the same
            // shared Bitmap, which the next call overwrites.
            if (mRS == null) {
                mRS = RenderScript.create(context);
                mYuvToRgb = ScriptIntrinsicYuvToRGB.create(mRS, Element.U8_4(mRS));
                Type.Builder yuvType = new Type.Builder(mRS, Element.createPixel(mRS, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV))
                        .setX(width).setY(height).setMipmaps(false).setYuvFormat(ImageFormat.NV21);
                inputAllocation = Allocation.createTyped(mRS, yuvType.create(), Allocation.USAGE_SCRIPT);
                Type.Builder rgbType = new Type.Builder(mRS, Element.RGBA_8888(mRS)).setX(width).setY(height).setMipmaps(false);
                outputAllocation = Allocation.createTyped(mRS, rgbType.create(), 0);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            inputAllocation.copyFrom(data);
            mYuvToRgb.setInput(inputAllocation);
            mYuvToRgb.forEach(outputAllocation);
            outputAllocation.copyTo(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
            // The fallback compresses the NV21 frame to JPEG at quality 90 and decodes it,
            // replacing the shared bitmap field.
            YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(rect, 90, baos);
            byte[] jpegData = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        }
        return bitmap;
    }

    public static byte[] bitmap2RGBA(Bitmap bitmap) {
        // The buffer is sized to the bitmap's byte count, so the returned backing array holds the
        // pixels in the bitmap's own layout.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

}
