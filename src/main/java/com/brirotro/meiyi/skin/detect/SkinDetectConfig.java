/*
 * Carries the display settings of a camera-based skin-detection flow: strings, hex color strings
 * and integer font sizes for a camera-permission prompt and for the capture screen's labels and
 * face-position hints, plus a test flag and a preview layout id. Callers fill the nested Builder
 * through chained setters and call build(), whose constructor copies each Builder field into the
 * config. The config itself offers only getters. The color getters run Color.parseColor on every
 * call, so a malformed color set on the Builder is not rejected at build time and fails later,
 * when it is read.
 */
package com.brirotro.meiyi.skin.detect;

import android.graphics.Color;

/**
 * Instances come only from Builder.build(), since the sole constructor is private.
 */
public class SkinDetectConfig {
    /**
     * Texts and styles for the camera-permission request view: a title, a subtitle and a button,
     * each with a hex color string and an integer font size.
     */
    private String requestAuthTitle = "拍照测试肌肤问题";
    private String requestAuthTitleColor = "#FFFFFF";
    private int requestAuthTitleFont = 18;
    private String requestAuthSubtitle = "允许访问即可进入拍摄";
    private String requestAuthSubtitleColor = "#999999";
    private int requestAuthSubtitleFont = 15;
    private String requestAuthButtonTitle = "启用相机访问权限";
    private String requestAuthButtonColor = "#FFAC00";
    private int requestAuthButtonFont = 15;

    /**
     * Labels of the capture screen's controls, each paired with its own color string and font
     * size.
     */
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
    /**
     * Hex color string for the oval outline, turned into an int by getOvalOutlineColor.
     */
    private String ovalOutlineColor = "#FFFFFF";
    /**
     * Prompt strings for the face position: closer, farther, face outside the frame and capture
     * about to happen. The Builder's versions of these are wrapped in square brackets with padding
     * spaces.
     */
    private String closerText = "近一点";
    private String fartherText = "远一点";
    private String outsideText = "将摄像头对准脸部";
    private String beAboutToPhotographText = "即将拍照";
    /**
     * Five tip strings held as one array object. The getter hands out this object itself, not a
     * copy.
     */
    private String[] photographNoteTextArray = {"拍摄照片，获取你的 肤质报告", "素颜测试 更准确", "避免背光和 强光", "将面部对准椭 圆", "避免头发，眼镜 遮挡"};
    private String adjustFacePositionTextColor = "#FFFFFF";
    private int adjustFacePositionTextFont = 18;
    private String littleLightText = "光线不足, 将影响测肤的 准确性";

    //是否为测试模式
    private boolean isTest = false;

    /**
     * Layout resource id for the preview. It is 0 when never set, and 0 is a value Android never
     * assigns to a resource.
     */
    private int previewLayoutId = 0;

    /**
     * Every field is reassigned from the Builder here, including the ones with initializers above,
     * so the defaults a caller actually gets are the Builder's; change defaults there. The note
     * array is stored by reference, so later writes to its elements through the Builder's or the
     * caller's array show up in this config.
     */
    private SkinDetectConfig(Builder builder) {
        this.requestAuthTitle = builder.requestAuthTitle;
        this.requestAuthTitleColor = builder.requestAuthTitleColor;
        this.requestAuthTitleFont = builder.requestAuthTitleFont;
        this.requestAuthSubtitle = builder.requestAuthSubtitle;
        this.requestAuthSubtitleColor = builder.requestAuthSubtitleColor;
        this.requestAuthSubtitleFont = builder.requestAuthSubtitleFont;
        this.requestAuthButtonTitle = builder.requestAuthButtonTitle;
        this.requestAuthButtonColor = builder.requestAuthButtonColor;
        this.requestAuthButtonFont = builder.requestAuthButtonFont;
        this.testExactText = builder.testExactText;
        this.testExactTextColor = builder.testExactTextColor;
        this.testExactTextFont = builder.testExactTextFont;
        this.flashText = builder.flashText;
        this.flashTextColor = builder.flashTextColor;
        this.flashTextFont = builder.flashTextFont;
        this.voiceText = builder.voiceText;
        this.voiceTextColor = builder.voiceTextColor;
        this.voiceTextFont = builder.voiceTextFont;
        this.switchCameraText = builder.switchCameraText;
        this.switchCameraTextColor = builder.switchCameraTextColor;
        this.switchCameraTextFont = builder.switchCameraTextFont;
        this.ovalOutlineColor = builder.ovalOutlineColor;
        this.closerText = builder.closerText;
        this.fartherText = builder.fartherText;
        this.outsideText = builder.outsideText;
        this.beAboutToPhotographText = builder.beAboutToPhotographText;
        this.photographNoteTextArray = builder.photographNoteTextArray;
        this.adjustFacePositionTextColor = builder.adjustFacePositionTextColor;
        this.adjustFacePositionTextFont = builder.adjustFacePositionTextFont;
        this.littleLightText = builder.littleLightText;
        this.previewLayoutId = builder.previewLayoutId;
        this.isTest = builder.isTest;
    }

    /**
     * Font sizes are returned as stored; nothing in this class checks their range or unit.
     */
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
     * Color.parseColor turns the stored string into an ARGB int on each call. For six-digit input
     * it fills the alpha byte with FF, so the default "#FFFFFF" gives 0xFFFFFFFF. An unparseable
     * string throws IllegalArgumentException here, not in build().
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

    /**
     * The Builder default "#FFAC00" yields 0xFFFFAC00.
     */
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

    public int getOvalOutlineColor() {
        return Color.parseColor(ovalOutlineColor);
    }

    public String getCloserText() {
        return closerText;
    }

    public String getFartherText() {
        return fartherText;
    }

    public String getOutsideText() {
        return outsideText;
    }

    public String getBeAboutToPhotographText() {
        return beAboutToPhotographText;
    }

    /**
     * Returns the stored array itself, so writing into it changes the notes that every later
     * reader of this config sees.
     */
    public String[] getPhotographNoteTextArray() {
        return photographNoteTextArray;
    }

    public int getAdjustFacePositionTextColor() {
        return Color.parseColor(adjustFacePositionTextColor);
    }

    public String getLittleLightText() {
        return littleLightText;
    }

    /**
     * Set through Builder.setTest; false unless changed there.
     */
    public boolean isTest() {
        return isTest;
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
     * Returns the id given to Builder.setPreviewLayoutId, or 0 if that setter was never called.
     */
    public int getPreviewLayoutId(){
        return previewLayoutId;
    }

    /**
     * Collects settings through setters that each return this, so calls chain, e.g. new
     * Builder().setFlashText("...").setTest(true).build(). Each build() makes a new config from
     * the Builder's current values, so one Builder can produce several configs. The only mutable
     * object those configs share is the note array.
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
        /**
         * Unlike the outer class's initializers, these default prompts are wrapped in square
         * brackets with padding spaces. These are the versions the getters return unless a setter
         * replaces them.
         */
        private String closerText = "[    近一点    ]";
        private String fartherText = "[    远一点    ]";
        private String outsideText = "[    将摄像头对准脸部    ]";
        private String beAboutToPhotographText = "[    即将拍照    ]";
        /**
         * Default five-element note array, created anew for each Builder instance.
         * setPhotographNoteTextArray replaces it with the caller's array without copying it.
         */
        private String[] photographNoteTextArray = {"[    拍摄照片，获取你的肤质报告    ]", "[    素颜测试更准确    ]",
                "[    避免背光和强光    ]", "[    将面部对准椭圆    ]", "[    避免头发，眼镜遮挡    ]"};
        private String adjustFacePositionTextColor = "#FFFFFF";
        private int adjustFacePositionTextFont = 18;
        private String littleLightText = "[  光线不足, 将影响测肤的准确性  ]";

        //是否是测试模式
        private boolean isTest = false;

        /**
         * Stays 0 unless setPreviewLayoutId is called.
         */
        private int previewLayoutId = 0;

        public Builder setPreviewLayoutId(int previewLayoutId){
            this.previewLayoutId = previewLayoutId;

            return this;
        }

        public Builder setRequestAuthTitle(String requestAuthTitle) {
            this.requestAuthTitle = requestAuthTitle;
            return this;
        }

        /**
         * Color setters store the string unchecked. A value Color.parseColor cannot read fails
         * only when the matching getter runs; for example, "FFFFFF" without the leading # is not a
         * known color name and is rejected there.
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

        /**
         * Font setters accept any int, including zero or negative values.
         */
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
         * The array is kept by reference, and its length is not checked, so fewer or more than the
         * default five notes pass straight through to the config.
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
         * Sets the flag read back by SkinDetectConfig.isTest(); it defaults to false.
         */
        public Builder setTest(boolean test) {
            isTest = test;
            return this;
        }

        /**
         * Creates a fresh config from the Builder's current values. Later setter calls do not
         * alter configs already built, except through the shared note array.
         */
        public SkinDetectConfig build() {
            return new SkinDetectConfig(this);
        }
    }
}
