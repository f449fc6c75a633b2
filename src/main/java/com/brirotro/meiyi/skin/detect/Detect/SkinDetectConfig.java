/*
 * Holds the text, color and font settings for skin detection's camera-permission screen, capture
 * controls, oval face outline and face-position prompts. The nested Builder starts from default
 * Chinese texts, "#RRGGBB" color strings and integer font values, and each setter replaces one of
 * them. build passes the Builder to the private constructor, which copies its fields. Color
 * getters turn the stored strings into color ints with Color.parseColor on every call.
 * Position-prompt getters choose the phone text or a fixed landing-device text by the device type
 * of SkinDetectSDK.getConfig(), not by this instance's own field.
 */
package com.brirotro.meiyi.skin.detect.Detect;

import android.graphics.Color;

/**
 * The outer class has no setters, so after build its values change only through the prompt array,
 * which is shared by reference.
 */
public class SkinDetectConfig {

    /**
     *
     * 用于区别是测试还是线上
     */
    private boolean isTest;
    /**
     * Copied from the Builder, default 0; the position-prompt getters test the SDK-wide config's
     * value against 0 rather than this field.
     */
    private int deviceType;
    /**
     * 获取权限界面 ===================================================
     */
    private String requestAuthTitle;
    /**
     * Color fields keep the raw string, so a malformed value is only caught when its getter calls
     * Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
     */
    private String requestAuthTitleColor;
    private int requestAuthTitleFont;


    private String requestAuthSubtitle;
    private String requestAuthSubtitleColor;
    private int requestAuthSubtitleFont;

    private String requestAuthButtonTitle;
    private String requestAuthButtonColor;
    private int requestAuthButtonFont;

    //如何测更准
    private String testExactText;
    private String testExactTextColor;
    private int testExactTextFont;
    //闪光灯
    private String flashText;
    private String flashTextColor;
    private int flashTextFont;

    //语音提示
    private String voiceText;
    private String voiceTextColor;
    private int voiceTextFont;
    //翻转
    private String switchCameraText;
    private String switchCameraTextColor;
    private int switchCameraTextFont;
    //椭圆轮廓
    private String ovalOutlineColor;
    /**
     *
     * 提示用户调整面部位置
     */
    //如果是手机端摄像头
    private int previewLayoutId;
    /**
     * Only closerText, fartherText and outsideText among the phone prompts come from the Builder.
     */
    private String closerText;
    private String fartherText;
    /**
     * The Builder has no setter for the left, right, top and bottom prompts, and the constructor
     * never assigns them, so these initial values are what the getters return.
     */
    private String leftText = "面部向左平移";
    private String rightText = "面部向右平移";
    private String outsideText;
    private String topText = "面部向上平移";
    private String bottomText = "面部向下平移";
    /**
     * 如果是落地机
     */
    private String closerTextLanding = "请前进一小步";
    private String fartherTextLanding = "请后退一小步";
    private String leftTextLanding = "请向左平移，并站在摄像头的正前方";
    private String rightTextLanding = "请向右平移，并站在摄像头的正前方";
    private String outsideTextLanding = "请站在摄像头的正前方";
    private String topTextLanding = "面部向上平移";
    private String bottomTextLanding = "面部向下平移";
    private String beAboutToPhotographText;
    /**
     * Set from the Builder's array reference, with no copy made.
     */
    private String[] photographNoteTextArray;
    //调整面部位置提示
    private String adjustFacePositionTextColor;
    private int adjustFacePositionTextFont;
    /**
     * 光线不足，将影响测肤的准确性
     */
    private String littleLightText;

    public int getRequestAuthTitleFont() {
        return requestAuthTitleFont;
    }

    public int getRequestAuthSubtitleFont() {
        return requestAuthSubtitleFont;
    }

    public int getRequestAuthButtonFont() {
        return requestAuthButtonFont;
    }

    public String getRequestAuthTitle() {
        return requestAuthTitle;
    }

    /**
     * Parses on each call; for example, a button color of "#FFAC00" becomes 0xFFFFAC00, because a
     * six-digit string is given a fully opaque alpha.
     */
    public int getRequestAuthTitleColor() {

        return Color.parseColor(requestAuthTitleColor);
    }

    public String getRequestAuthSubtitle() {
        return requestAuthSubtitle;
    }

    public int getRequestAuthSubtitleColor() {
        return Color.parseColor(requestAuthSubtitleColor);
    }

    public String getRequestAuthButtonTitle() {
        return requestAuthButtonTitle;
    }

    public int getRequestAuthButtonColor() {
        return Color.parseColor(requestAuthButtonColor);
    }

    public String getTestExactText() {
        return testExactText;
    }

    public int getTestExactTextColor() {
        return Color.parseColor(testExactTextColor);
    }

    public String getFlashText() {
        return flashText;
    }

    public int getFlashTextColor() {
        return Color.parseColor(flashTextColor);
    }

    public String getVoiceText() {
        return voiceText;
    }

    public int getVoiceTextColor() {
        return Color.parseColor(voiceTextColor);
    }

    public String getSwitchCameraText() {
        return switchCameraText;
    }

    public int getSwitchCameraTextColor() {
        return Color.parseColor(switchCameraTextColor);
    }

    /**
     * Default "#FFFFFF" parses to 0xFFFFFFFF, opaque white.
     */
    public int getOvalOutlineColor() {
        return Color.parseColor(ovalOutlineColor);
    }


    /**
     * Device type 0 gives the configured phone text. For example, with setDeviceType(1) on the
     * config registered with the SDK, this returns "请前进一小步" even if setCloserText was called.
     */
    public String getCloserText() {
        return SkinDetectSDK.getConfig().getDeviceType() == 0 ? closerText : closerTextLanding;
    }

    /**
     * Always returns a fixed string, since neither leftText nor leftTextLanding can be set from
     * outside.
     */
    public String getLeftText() {
        return SkinDetectSDK.getConfig().getDeviceType() == 0 ? leftText : leftTextLanding;
    }

    public String getRightText() {
        return SkinDetectSDK.getConfig().getDeviceType() == 0 ? rightText : rightTextLanding;
    }

    public String getFartherText() {
        return SkinDetectSDK.getConfig().getDeviceType() == 0 ? fartherText : fartherTextLanding;
    }

    /**
     * With device type 0 and the Builder default, this returns "请将面部对准摄像头"; any other device type
     * returns the landing text.
     */
    public String getOutsideText() {
        return SkinDetectSDK.getConfig().getDeviceType() == 0 ? outsideText : outsideTextLanding;
    }

    public String getTopText() {
        return SkinDetectSDK.getConfig().getDeviceType() == 0 ? topText : topTextLanding;
    }

    public String getBottomText() {
        return SkinDetectSDK.getConfig().getDeviceType() == 0 ? bottomText : bottomTextLanding;
    }

    public String getBeAboutToPhotographText() {
        return beAboutToPhotographText;
    }

    /**
     * Returns the stored array itself, so changing an element alters what later callers of this
     * config see.
     */
    public String[] getPhotographNoteTextArray() {
        return photographNoteTextArray;
    }

    /**
     * Same parse-on-read rule as the other color getters; the default "#FFFFFF" is opaque white.
     */
    public int getAdjustFacePositionTextColor() {
        return Color.parseColor(adjustFacePositionTextColor);
    }

    public String getLittleLightText() {
        return littleLightText;
    }

    public boolean isTest() {
        return isTest;
    }

    /**
     * The getters on this class call this method on the SDK's config, so its value matters only on
     * the registered instance.
     */
    public int getDeviceType() {
        return deviceType;
    }


    public int getTestExactTextFont() {
        return testExactTextFont;
    }

    public int getFlashTextFont() {
        return flashTextFont;
    }

    public int getVoiceTextFont() {
        return voiceTextFont;
    }

    public int getSwitchCameraTextFont() {
        return switchCameraTextFont;
    }

    public int getAdjustFacePositionTextFont() {
        return adjustFacePositionTextFont;
    }

    /**
     * Stays 0 unless setPreviewLayoutId was called, because the Builder field has no initializer.
     */
    public int getPreviewLayoutId() {
        return previewLayoutId;
    }

    /**
     * Reachable only through Builder.build, so every instance starts from the Builder defaults
     * plus whatever setters ran.
     */
    private SkinDetectConfig(Builder builder) {
        requestAuthTitle = builder.requestAuthTitle;
        requestAuthTitleColor = builder.requestAuthTitleColor;
        requestAuthTitleFont = builder.requestAuthTitleFont;
        requestAuthSubtitle = builder.requestAuthSubtitle;
        requestAuthSubtitleColor = builder.requestAuthSubtitleColor;
        requestAuthSubtitleFont = builder.requestAuthSubtitleFont;
        requestAuthButtonTitle = builder.requestAuthButtonTitle;
        requestAuthButtonColor = builder.requestAuthButtonColor;
        requestAuthButtonFont = builder.requestAuthButtonFont;
        testExactText = builder.testExactText;
        testExactTextColor = builder.testExactTextColor;
        testExactTextFont = builder.testExactTextFont;
        flashText = builder.flashText;
        flashTextColor = builder.flashTextColor;
        flashTextFont = builder.flashTextFont;
        voiceText = builder.voiceText;
        voiceTextColor = builder.voiceTextColor;
        voiceTextFont = builder.voiceTextFont;
        switchCameraText = builder.switchCameraText;
        switchCameraTextColor = builder.switchCameraTextColor;
        switchCameraTextFont = builder.switchCameraTextFont;
        ovalOutlineColor = builder.ovalOutlineColor;
        // Only these three position prompts are copied; the other phone and landing prompts keep
        // their field initializers.
        closerText = builder.closerText;
        fartherText = builder.fartherText;
        outsideText = builder.outsideText;
        beAboutToPhotographText = builder.beAboutToPhotographText;
        photographNoteTextArray = builder.photographNoteTextArray;
        adjustFacePositionTextColor = builder.adjustFacePositionTextColor;
        adjustFacePositionTextFont = builder.adjustFacePositionTextFont;
        littleLightText = builder.littleLightText;
        // The test flag and device type come last but need no particular order, since the
        // assignments are independent.
        isTest = builder.isTest;
        deviceType = builder.deviceType;
        previewLayoutId = builder.previewLayoutId;

    }

    /**
     * The setters return this, so calls can be chained before build. A Builder can be reused, and
     * each build makes a new config from its current fields.
     */
    public static class Builder {
        private String requestAuthTitle = "拍照测试肌肤问题";
        private String requestAuthTitleColor = "#FFFFFF";
        private int requestAuthTitleFont = 18;

        private String requestAuthSubtitle = "允许访问即可进入拍摄";
        private String requestAuthSubtitleColor = "#999999";
        private int requestAuthSubtitleFont = 15;

        private String requestAuthButtonTitle = "启用相机访问权限";
        private String requestAuthButtonColor = "#FFAC00";
        private int requestAuthButtonFont = 15;

        private String testExactText = "如何测更准";
        private String testExactTextColor = "#FFFFFF";
        private int testExactTextFont = 13;

        private String flashText = "闪光灯";
        private String flashTextColor = "#FFFFFF";
        private int flashTextFont = 12;

        private String voiceText = "语音提示";
        private String voiceTextColor = "#FFFFFF";
        private int voiceTextFont = 12;

        private String switchCameraText = "翻转";
        private String switchCameraTextColor = "#FFFFFF";
        private int switchCameraTextFont = 12;

        private String ovalOutlineColor = "#FFFFFF";
        //如果是手机端摄像头
        private int previewLayoutId;
        private String closerText = "面部靠近镜面";
        private String fartherText = "面部远离镜面";
        private String outsideText = "请将面部对准摄像头";
        private String beAboutToPhotographText = "即将拍照";
        /**
         * Five default notes; a replacement array may have any length, because the config only
         * stores and returns it.
         */
        private String[] photographNoteTextArray = new String[]{"[    拍摄照片，获取你的肤质报告    ]", "[    素颜测试更准确    ]", "[    避免背光和强光    ]", "[    将面部对准椭圆    ]", "[    避免头发，眼镜遮挡    ]"};

        private String adjustFacePositionTextColor = "#FFFFFF";
        private int adjustFacePositionTextFont = 18;
        private String littleLightText = "[  光线不足, 将影响测肤的准确性  ]";

        /**
         * Defaults give a non-test config with device type 0, which selects the phone prompts.
         */
        private boolean isTest = false;
        private int deviceType = 0;

        /**
         * No check is made on the id here or in the config.
         */
        public Builder setPreviewLayoutId(int previewLayoutId) {
            this.previewLayoutId = previewLayoutId;
            return this;
        }

        public Builder setRequestAuthTitle(String requestAuthTitle) {
            this.requestAuthTitle = requestAuthTitle;
            return this;
        }

        /**
         * Stores the string unchecked; any string Color.parseColor rejects fails only later, in
         * getRequestAuthTitleColor.
         */
        public Builder setRequestAuthTitleColor(String requestAuthTitleColor) {
            this.requestAuthTitleColor = requestAuthTitleColor;
            return this;
        }


        public Builder setRequestAuthSubtitle(String requestAuthSubtitle) {
            this.requestAuthSubtitle = requestAuthSubtitle;
            return this;
        }

        public Builder setRequestAuthSubtitleColor(String requestAuthSubtitleColor) {
            this.requestAuthSubtitleColor = requestAuthSubtitleColor;
            return this;
        }

        public Builder setRequestAuthButtonTitle(String requestAuthButtonTitle) {
            this.requestAuthButtonTitle = requestAuthButtonTitle;
            return this;
        }

        public Builder setRequestAuthButtonColor(String requestAuthButtonColor) {
            this.requestAuthButtonColor = requestAuthButtonColor;
            return this;
        }

        public Builder setRequestAuthTitleFont(int requestAuthTitleFont) {
            this.requestAuthTitleFont = requestAuthTitleFont;
            return this;
        }

        public Builder setRequestAuthSubtitleFont(int requestAuthSubtitleFont) {
            this.requestAuthSubtitleFont = requestAuthSubtitleFont;
            return this;
        }

        public Builder setRequestAuthButtonFont(int requestAuthButtonFont) {
            this.requestAuthButtonFont = requestAuthButtonFont;
            return this;
        }

        public Builder setTestExactText(String testExactText) {
            this.testExactText = testExactText;
            return this;
        }

        public Builder setTestExactTextColor(String testExactTextColor) {
            this.testExactTextColor = testExactTextColor;
            return this;
        }

        public Builder setFlashText(String flashText) {
            this.flashText = flashText;
            return this;
        }

        public Builder setFlashTextColor(String flashTextColor) {
            this.flashTextColor = flashTextColor;
            return this;
        }

        public Builder setVoiceText(String voiceText) {
            this.voiceText = voiceText;
            return this;
        }

        public Builder setVoiceTextColor(String voiceTextColor) {
            this.voiceTextColor = voiceTextColor;
            return this;
        }

        public Builder setSwitchCameraText(String switchCameraText) {
            this.switchCameraText = switchCameraText;
            return this;
        }

        public Builder setSwitchCameraTextColor(String switchCameraTextColor) {
            this.switchCameraTextColor = switchCameraTextColor;
            return this;
        }

        public Builder setOvalOutlineColor(String ovalOutlineColor) {
            this.ovalOutlineColor = ovalOutlineColor;
            return this;
        }

        /**
         * Affects only the phone prompt; when the SDK config's device type is not 0, getCloserText
         * ignores this value.
         */
        public Builder setCloserText(String closerText) {
            this.closerText = closerText;
            return this;
        }

        public Builder setFartherText(String fartherText) {
            this.fartherText = fartherText;
            return this;
        }


        public Builder setOutsideText(String outsideText) {
            this.outsideText = outsideText;
            return this;
        }

        public Builder setBeAboutToPhotographText(String beAboutToPhotographText) {
            this.beAboutToPhotographText = beAboutToPhotographText;
            return this;
        }

        /**
         * Keeps the caller's array reference, so later edits to that array show up in every config
         * built afterwards and in configs already built.
         */
        public Builder setPhotographNoteTextArray(String[] photographNoteTextArray) {
            this.photographNoteTextArray = photographNoteTextArray;
            return this;
        }

        public Builder setAdjustFacePositionTextColor(String adjustFacePositionTextColor) {
            this.adjustFacePositionTextColor = adjustFacePositionTextColor;
            return this;
        }

        public Builder setLittleLightText(String littleLightText) {
            this.littleLightText = littleLightText;
            return this;
        }

        public Builder setTestExactTextFont(int testExactTextFont) {
            this.testExactTextFont = testExactTextFont;
            return this;
        }

        public Builder setFlashTextFont(int flashTextFont) {
            this.flashTextFont = flashTextFont;
            return this;
        }

        public Builder setVoiceTextFont(int voiceTextFont) {
            this.voiceTextFont = voiceTextFont;
            return this;
        }

        public Builder setSwitchCameraTextFont(int switchCameraTextFont) {
            this.switchCameraTextFont = switchCameraTextFont;
            return this;
        }

        public Builder setAdjustFacePositionTextFont(int adjustFacePositionTextFont) {
            this.adjustFacePositionTextFont = adjustFacePositionTextFont;
            return this;
        }

        /**
         * Any value other than 0 switches the position prompts to their landing texts, but only on
         * the config that SkinDetectSDK.getConfig returns.
         */
        public Builder setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setTest(boolean test) {
            isTest = test;
            return this;
        }

        /**
         * Each call creates a separate config, but they share the same notes array.
         */
        public SkinDetectConfig build() {
            return new SkinDetectConfig(this);
        }
    }
}
