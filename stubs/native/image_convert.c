/*
 * Stand-in for the native library "image_convert" that com.brirotro.meiyi.utils.ImageConvertUtils
 * loads (the real one cannot be had). Built for this machine's JVM by tools/android-prep.sh.
 *
 * yuv2argb(yuv, argb, w, h): converts an NV21 frame (Y plane, then V/U interleaved per 2x2 block)
 * to 4 bytes per pixel with BT.601 full-range coefficients. The bytes go out in the order
 * R, G, B, A (alpha 255): the memory layout of an ARGB_8888 Bitmap, which yuv2bmp fills with
 * copyPixelsFromBuffer.
 */
#include <jni.h>

static unsigned char clamp(int v) {
    return (unsigned char) (v < 0 ? 0 : (v > 255 ? 255 : v));
}

JNIEXPORT void JNICALL
Java_com_brirotro_meiyi_utils_ImageConvertUtils_yuv2argb(JNIEnv *env, jclass clazz, jbyteArray yuv, jbyteArray argb,
                                                          jint w, jint h) {
    jbyte *in, *out;
    int x, y, n = w * h;
    (void) clazz;
    if (yuv == NULL || argb == NULL || w <= 0 || h <= 0) return;
    if ((*env)->GetArrayLength(env, yuv) < n + n / 2 || (*env)->GetArrayLength(env, argb) < n * 4) return;
    in = (*env)->GetByteArrayElements(env, yuv, NULL);
    out = (*env)->GetByteArrayElements(env, argb, NULL);
    if (in == NULL || out == NULL) {
        if (in != NULL) (*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
        if (out != NULL) (*env)->ReleaseByteArrayElements(env, argb, out, JNI_ABORT);
        return;
    }
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            const unsigned char *p = (const unsigned char *) in;
            int lum = p[y * w + x];
            int v = p[n + (y / 2) * w + (x & ~1)] - 128;
            int u = p[n + (y / 2) * w + (x & ~1) + 1] - 128;
            unsigned char *o = (unsigned char *) out + (size_t) (y * w + x) * 4;
            o[0] = clamp(lum + (int) (1.402f * v));
            o[1] = clamp(lum - (int) (0.344136f * u + 0.714136f * v));
            o[2] = clamp(lum + (int) (1.772f * u));
            o[3] = 255;
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, argb, out, 0);
}
