/*
 * Creates one external OES texture for a camera SurfaceTexture to write into, and leaves no
 * texture bound on that target afterwards.
 */
package com.brirotro.gles.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Description: 纹理工具类，须在 GL 线程调用
 */
public class TextureUtils {

    /**
     * 生成供相机 SurfaceTexture 使用的 OES 外部纹理（线性过滤，边缘截取），返回纹理 id
     */
    public static int genFromCamera() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // External textures allow only nearest or linear filtering without mipmaps and only
        // clamp-to-edge wrapping, so these are the settings they take.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textures[0];
    }
}
