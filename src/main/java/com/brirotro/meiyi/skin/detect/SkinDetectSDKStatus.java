package com.brirotro.meiyi.skin.detect;

/**
 * SDK初始化状态
 */
public class SkinDetectSDKStatus {
    /**
     * SDK初始化状态
     * <br/>
     * -1 初始化状态未知；<br/>
     * 0 初始化完成，使用中<br/>
     * 1 初始化失败，不可使用<br/>
     * 2 正在初始化中，不可使用<br/>
     */
    public static int INIT_STATUS = -1;
}
