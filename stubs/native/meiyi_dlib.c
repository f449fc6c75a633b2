/*
 * Stand-in for the native face-landmark library "meiyi_dlib" that
 * com.brirotro.meiyi.skin.detect.meiyi.DLibDetect loads (the real one, a dlib build with an
 * 81-point shape model, cannot be had). Built for this machine's JVM by tools/android-prep.sh.
 *
 * It answers the three natives the code calls:
 *   init(modelPath)                       checks that the model file can be read
 *   getBestFaceRegionLandmarks(Bitmap)    the largest skin-coloured region as the face box plus
 *                                         68 landmarks (dlib 68-point order) fitted to that box,
 *                                         or null when there is no such region
 *   getFaceRectFromNV21(nv21, w, h, rot)  the same face box found in an NV21 preview frame, given
 *                                         in the frame rotated by rot degrees; an empty array when
 *                                         there is no face
 * A pixel is skin when its chroma lies in Cb 77..127 and Cr 133..173 (YCbCr, BT.601). A region
 * counts as a face when it covers at least 0.5% of the image (and 64 pixels), fills at least 40%
 * of its box and its box is no more than twice as wide as high or high as wide.
 * Calls keep no shared state, so they may overlap on several threads.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BEAN_CLASS "com/brirotro/meiyi/skin/detect/meiyi/DLibDetectBean"

typedef struct { int left, top, right, bottom; } box_t;

/* Landmarks as fractions of the face box, dlib 68-point order (jaw 0-16, brows 17-26, nose 27-35,
 * eyes 36-47, mouth 48-67). Jaw points are computed on the lower half-ellipse of the box. */
static const float FEATURES[51][2] = {
    /* 17-21 left brow */ {0.12f, 0.30f}, {0.19f, 0.27f}, {0.27f, 0.26f}, {0.35f, 0.27f}, {0.43f, 0.29f},
    /* 22-26 right brow */ {0.57f, 0.29f}, {0.65f, 0.27f}, {0.73f, 0.26f}, {0.81f, 0.27f}, {0.88f, 0.30f},
    /* 27-30 nose bridge */ {0.50f, 0.38f}, {0.50f, 0.46f}, {0.50f, 0.54f}, {0.50f, 0.62f},
    /* 31-35 nostrils */ {0.40f, 0.67f}, {0.45f, 0.685f}, {0.50f, 0.70f}, {0.55f, 0.685f}, {0.60f, 0.67f},
    /* 36-41 left eye */ {0.21f, 0.42f}, {0.27f, 0.39f}, {0.33f, 0.39f}, {0.39f, 0.42f}, {0.33f, 0.45f}, {0.27f, 0.45f},
    /* 42-47 right eye */ {0.61f, 0.42f}, {0.67f, 0.39f}, {0.73f, 0.39f}, {0.79f, 0.42f}, {0.73f, 0.45f}, {0.67f, 0.45f},
    /* 48-59 outer lip */ {0.36f, 0.80f}, {0.41f, 0.77f}, {0.46f, 0.76f}, {0.50f, 0.765f}, {0.54f, 0.76f}, {0.59f, 0.77f},
                          {0.64f, 0.80f}, {0.59f, 0.84f}, {0.54f, 0.855f}, {0.50f, 0.86f}, {0.46f, 0.855f}, {0.41f, 0.84f},
    /* 60-67 inner lip */ {0.38f, 0.80f}, {0.45f, 0.79f}, {0.50f, 0.795f}, {0.55f, 0.79f}, {0.62f, 0.80f},
                          {0.55f, 0.815f}, {0.50f, 0.82f}, {0.45f, 0.815f}
};

static int is_skin(int cb, int cr) {
    return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
}

/* Largest 4-connected region of the mask; returns 1 and its box (right/bottom exclusive) when it
 * passes the face rules above. */
static int find_face(const unsigned char *mask, int w, int h, box_t *out) {
    int n = w * h, best = 0, i;
    int *stack = (int *) malloc(sizeof(int) * (size_t) n);
    unsigned char *seen = (unsigned char *) calloc((size_t) n, 1);
    box_t b = {0, 0, 0, 0};
    if (stack == NULL || seen == NULL) {
        free(stack);
        free(seen);
        return 0;
    }
    for (i = 0; i < n; i++) {
        int sp = 0, area = 0, x0 = w, y0 = h, x1 = -1, y1 = -1;
        if (!mask[i] || seen[i]) continue;
        seen[i] = 1;
        stack[sp++] = i;
        while (sp > 0) {
            int p = stack[--sp], x = p % w, y = p / w;
            area++;
            if (x < x0) x0 = x;
            if (x > x1) x1 = x;
            if (y < y0) y0 = y;
            if (y > y1) y1 = y;
            if (x > 0 && mask[p - 1] && !seen[p - 1]) { seen[p - 1] = 1; stack[sp++] = p - 1; }
            if (x < w - 1 && mask[p + 1] && !seen[p + 1]) { seen[p + 1] = 1; stack[sp++] = p + 1; }
            if (y > 0 && mask[p - w] && !seen[p - w]) { seen[p - w] = 1; stack[sp++] = p - w; }
            if (y < h - 1 && mask[p + w] && !seen[p + w]) { seen[p + w] = 1; stack[sp++] = p + w; }
        }
        if (area > best) {
            best = area;
            b.left = x0; b.top = y0; b.right = x1 + 1; b.bottom = y1 + 1;
        }
    }
    free(stack);
    free(seen);
    if (best < 64 || best * 200 < n) return 0;
    {
        int bw = b.right - b.left, bh = b.bottom - b.top;
        if (best * 10 < bw * bh * 4 || bw > 2 * bh || bh > 2 * bw) return 0;
    }
    *out = b;
    return 1;
}

static jobject new_bean(JNIEnv *env, box_t b, int with_landmarks) {
    jclass cls = (*env)->FindClass(env, BEAN_CLASS);
    jmethodID ctor, add;
    jobject bean;
    int i, bw = b.right - b.left, bh = b.bottom - b.top;
    if (cls == NULL) return NULL;
    ctor = (*env)->GetMethodID(env, cls, "<init>", "(IIII)V");
    add = (*env)->GetMethodID(env, cls, "addLandmark", "(II)Z");
    if (ctor == NULL || add == NULL) return NULL;
    bean = (*env)->NewObject(env, cls, ctor, b.left, b.top, b.right, b.bottom);
    if (bean == NULL || !with_landmarks) return bean;
    for (i = 0; i < 68; i++) {
        float fx, fy;
        if (i <= 16) {
            /* jaw: from the left temple down round the chin to the right temple */
            float t = 3.14159265f * (1.0f - i / 16.0f);
            fx = 0.5f + 0.5f * cosf(t);
            fy = 0.40f + 0.58f * sinf(t);
        } else {
            fx = FEATURES[i - 17][0];
            fy = FEATURES[i - 17][1];
        }
        (*env)->CallBooleanMethod(env, bean, add, b.left + (int) (fx * bw), b.top + (int) (fy * bh));
    }
    return bean;
}

JNIEXPORT void JNICALL
Java_com_brirotro_meiyi_skin_detect_meiyi_DLibDetect_init(JNIEnv *env, jclass clazz, jstring modelPath) {
    const char *path;
    FILE *f;
    (void) clazz;
    if (modelPath == NULL) return;
    path = (*env)->GetStringUTFChars(env, modelPath, NULL);
    if (path == NULL) return;
    f = fopen(path, "rb");
    if (f == NULL || fgetc(f) == EOF) {
        fprintf(stderr, "meiyi_dlib stand-in: model %s cannot be read\n", path);
    }
    if (f != NULL) fclose(f);
    (*env)->ReleaseStringUTFChars(env, modelPath, path);
}

JNIEXPORT jobject JNICALL
Java_com_brirotro_meiyi_skin_detect_meiyi_DLibDetect_getBestFaceRegionLandmarks(JNIEnv *env, jclass clazz, jobject bitmap) {
    jclass bmpClass;
    jmethodID getWidth, getHeight, getPixels;
    jintArray pixels;
    jint *px;
    unsigned char *mask;
    int w, h, i, found;
    box_t b;
    (void) clazz;
    if (bitmap == NULL) return NULL;
    bmpClass = (*env)->GetObjectClass(env, bitmap);
    getWidth = (*env)->GetMethodID(env, bmpClass, "getWidth", "()I");
    getHeight = (*env)->GetMethodID(env, bmpClass, "getHeight", "()I");
    getPixels = (*env)->GetMethodID(env, bmpClass, "getPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL) return NULL;
    w = (*env)->CallIntMethod(env, bitmap, getWidth);
    h = (*env)->CallIntMethod(env, bitmap, getHeight);
    if (w <= 0 || h <= 0) return NULL;
    pixels = (*env)->NewIntArray(env, w * h);
    if (pixels == NULL) return NULL;
    (*env)->CallVoidMethod(env, bitmap, getPixels, pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return NULL;
    mask = (unsigned char *) malloc((size_t) w * h);
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (mask == NULL || px == NULL) {
        free(mask);
        if (px != NULL) (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
        return NULL;
    }
    for (i = 0; i < w * h; i++) {
        int c = px[i], r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, bl = c & 0xFF;
        int cb = (int) (128 - 0.168736 * r - 0.331264 * g + 0.5 * bl);
        int cr = (int) (128 + 0.5 * r - 0.418688 * g - 0.081312 * bl);
        mask[i] = (unsigned char) is_skin(cb, cr);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
    (*env)->DeleteLocalRef(env, pixels);
    found = find_face(mask, w, h, &b);
    free(mask);
    return found ? new_bean(env, b, 1) : NULL;
}

JNIEXPORT jobjectArray JNICALL
Java_com_brirotro_meiyi_skin_detect_meiyi_DLibDetect_getFaceRectFromNV21(JNIEnv *env, jclass clazz, jbyteArray data,
                                                                         jint width, jint height, jint rotation) {
    jclass cls;
    jobjectArray result;
    jbyte *yuv;
    unsigned char *mask;
    int x, y, found, n;
    box_t b, r;
    (void) clazz;
    cls = (*env)->FindClass(env, BEAN_CLASS);
    if (cls == NULL) return NULL;
    n = width * height;
    if (data == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, data) < n + n / 2) {
        return (*env)->NewObjectArray(env, 0, cls, NULL);
    }
    mask = (unsigned char *) malloc((size_t) n);
    yuv = (*env)->GetByteArrayElements(env, data, NULL);
    if (mask == NULL || yuv == NULL) {
        free(mask);
        if (yuv != NULL) (*env)->ReleaseByteArrayElements(env, data, yuv, JNI_ABORT);
        return (*env)->NewObjectArray(env, 0, cls, NULL);
    }
    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            /* NV21: the Y plane, then V and U interleaved for every 2x2 block */
            const unsigned char *vu = (const unsigned char *) yuv + n + (y / 2) * width + (x & ~1);
            mask[y * width + x] = (unsigned char) is_skin(vu[1], vu[0]);
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, yuv, JNI_ABORT);
    found = find_face(mask, width, height, &b);
    free(mask);
    if (!found) return (*env)->NewObjectArray(env, 0, cls, NULL);
    /* the box in the frame turned clockwise by rotation (the sensor's landscape frame shown upright) */
    switch (((rotation % 360) + 360) % 360) {
        case 90:  r.left = height - b.bottom; r.right = height - b.top; r.top = b.left; r.bottom = b.right; break;
        case 180: r.left = width - b.right; r.right = width - b.left; r.top = height - b.bottom; r.bottom = height - b.top; break;
        case 270: r.left = b.top; r.right = b.bottom; r.top = width - b.right; r.bottom = width - b.left; break;
        default:  r = b; break;
    }
    result = (*env)->NewObjectArray(env, 1, cls, NULL);
    if (result != NULL) (*env)->SetObjectArrayElement(env, result, 0, new_bean(env, r, 0));
    return result;
}
