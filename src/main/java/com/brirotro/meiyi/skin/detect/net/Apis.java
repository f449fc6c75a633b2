package com.brirotro.meiyi.skin.detect.net;

import com.brirotro.meiyi.skin.detect.Util.HttpUtils;

/**
 * 接口地址
 */
public class Apis {
    /**
     * 标注图片H5页面的地址, a setting: the system property "skin.annotation.url", else the page
     * "annotation" on the skin server that Util.HttpUtils talks to.
     */
    public static String ANNOTATION_BASE_URL = System.getProperty("skin.annotation.url", HttpUtils.getBaseUrl() + "annotation");
}
