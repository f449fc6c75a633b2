/*
 * Integer error codes for network, initialization and model failures, numbered consecutively from
 * 20000.
 */
package com.brirotro.meiyi.skin.detect;

public class SkinDetectErrorCode {
    /**
     * 网络错误
     */
    public static final int NET_ERROR = 20000;
    /**
     * 初始化错误
     */
    public static final int INIT_ERROR = 20001;
    /**
     * 模型错误
     */
    public static final int MODEL_ERROR = 20002;
}
