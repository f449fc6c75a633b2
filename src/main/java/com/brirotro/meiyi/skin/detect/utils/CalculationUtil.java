/*
 * Turns the landmark string from SkinDetectSDK into screen coordinates for the eye, nose and cheek
 * outlines held in arrays on AnimateActive. The string is split on "-" into points, and each point
 * is split on "_" into x and y. returnLocal then scales and shifts each value. arrayConcat joins
 * two such outlines.
 */
package com.brirotro.meiyi.skin.detect.utils;

import android.util.Log;

import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;

public class CalculationUtil {

    public static String[] landmarksList;

    /**
     * Computes value*6/size*scale - offset*scale, where i 0 picks x and i 1 picks y. Example:
     * "50_80", size 300, scale 2, offset 10, i 0 gives 50*6/300*2 - 20 = -18.
     */
    public static float returnLocal(String landmark, float size, int i, float scale, float offset) {
        return Float.valueOf(Integer.parseInt(landmark.split("_")[i]))* 6 /size * scale - offset * scale;
    }

    //坐标计算
    public static void faceMeshCalculation(float size, float offset,float offsetX,float offsetY,float scale) {
        // Indexes reach 39, so fewer than 40 points throws ArrayIndexOutOfBoundsException.
        landmarksList = SkinDetectSDK.getLandmarks().split("-");
        Log.d("TAG", "faceMeshCalculation: "+landmarksList);
        //右眼
        for (int j = 0; j <= 4;j++){
            for (int i = 0; i <=1 ;i++){
                // Each pair of arrays walks from two ends toward one shared point. Here the walks
                // are 22 to 26 and 30 down to 26. The same pattern meets at 35 for the left eye,
                // 17 for the nose and 6 for the cheeks.
                AnimateActive.rightEye1[j][i] = returnLocal(landmarksList[22+j],size,i,scale,i==0?offsetX:offsetY);
                AnimateActive.rightEye2[j][i] = returnLocal(landmarksList[30-j],size,i,scale,i==0?offsetX:offsetY);
            }
        }
        //左眼
        for (int j = 0; j <= 4;j++){
            for (int i = 0; i <=1 ;i++){
                AnimateActive.leftEye1[j][i] = returnLocal(landmarksList[39-j],size,i,scale,i==0?offsetX:offsetY);
                AnimateActive.leftEye2[j][i] = returnLocal(landmarksList[31+j],size,i,scale,i==0?offsetX:offsetY);
            }
        }
        //鼻子
        for (int j = 0; j <= 4;j++){
            for (int i = 0; i <=1 ;i++){
                AnimateActive.rightNose[j][i] = returnLocal(landmarksList[13+j],size,i,scale,i==0?offsetX:offsetY);
                AnimateActive.leftNose[j][i] = returnLocal(landmarksList[21-j],size,i,scale,i==0?offsetX:offsetY);
            }
        }
        //脸颊
        for (int j = 0; j <= 6;j++){
            for (int i = 0; i <=1 ;i++){
                AnimateActive.leftFace[j][i] = returnLocal(landmarksList[12-j],size,i,scale,i==0?offsetX:offsetY);
                AnimateActive.rightFace[j][i] = returnLocal(landmarksList[j],size,i,scale,i==0?offsetX:offsetY);
            }
        }
    }
    //连接两个数组
    public static float[][] arrayConcat(float[][] a, float[][] b) {
        float[][] c = new float[a.length + b.length][2];
        for (int j = 0;j < a.length;j++){
            c[j] = a[j];
        }
        for (int j = 0;j < b.length;j++){
            c[a.length+j] = b[j];
        }
        return c;
    }
}
