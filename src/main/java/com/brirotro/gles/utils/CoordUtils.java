/*
 * Edits a 4x4 matrix in place and returns that same array. Each step post-multiplies, so the flip
 * or rotation acts on vertices before the transform already in m.
 */
package com.brirotro.gles.utils;

import android.opengl.Matrix;

/**
 * Description: 4x4 顶点变换矩阵的翻转与旋转，直接修改传入的矩阵
 */
public class CoordUtils {

    /**
     * 绕 x 轴和/或 y 轴镜像
     */
    public static float[] flip(float[] m, boolean x, boolean y) {
        Matrix.scaleM(m, 0, x ? -1 : 1, y ? -1 : 1, 1);
        return m;
    }

    /**
     * 在屏幕平面内（绕 z 轴）旋转 degrees 度
     */
    public static float[] rotate(float[] m, int degrees) {
        Matrix.rotateM(m, 0, degrees, 0, 0, 1);
        return m;
    }
}
