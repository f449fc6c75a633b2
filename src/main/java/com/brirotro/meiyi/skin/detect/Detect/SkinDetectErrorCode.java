/*
 * Defines integer codes for network, initialization and model failures.
 */
package com.brirotro.meiyi.skin.detect.Detect;

public class SkinDetectErrorCode {
    /*
     * 网络错误
     *
     * */
    public static final int NET_ERROR = 20000;

    /*
     * 初始化失败
     *
     * */
    public static final int INIT_ERROR = 20001;

    /*
     * 模型错误
     *
     * */
    public static final int MODEL_ERROR = 20002;
}
