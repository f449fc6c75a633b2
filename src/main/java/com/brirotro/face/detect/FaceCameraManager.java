/*
 * Holds the texts, colours and font sizes for the face camera screens in one lazily created shared
 * instance, so values set beforehand are what the screens read back. Every setter returns the same
 * instance for chaining, for example
 * getInstance().setFlashText("Flash").setFlashTextColor("#FF0000"). Colours are kept as strings
 * and converted with Color.parseColor on each getter call, so a malformed colour is reported only
 * when it is read. Font getters return the stored int unchanged. getStatusColor is the only getter
 * with a fallback, which it uses for an empty value.
 */
package com.brirotro.face.detect;

import android.graphics.Color;
import android.text.TextUtils;

public class FaceCameraManager {

    /**
     * Texts and styling for the camera-permission prompt; colours are #RRGGBB strings parsed by
     * the matching getters.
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
     * Each of the label groups starting here has a text, colour and font, each with its own setter
     * and getter.
     */
    private String testExactText = "如何测试更准";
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
     * The oval outline keeps only a colour, parsed by its getter like the others.
     */
    private String ovalOutlineColor = "#FFFFFF";

    /**
     * These four prompts have text only, with no colour or font fields of their own.
     */
    private String closerText = "近一点";
    private String fartherText = "远一点";
    private String outsideText = "将摄像头对准脸部";
    private String beAboutToPhotographText = "即将拍照";

    /**
     * Each element is one note, and the spaces inside a string are kept as given.
     */
    private String[] photographNoteTextArray = {"拍摄照片，获取你的 肤质报告", "素颜测试 更准确", "避免背光和 强光", "将面部对准椭 圆", "避免头发，眼镜 遮挡"};

    private String adjustFacePositionTextColor = "#FFFFFF";
    private int adjustFacePositionTextFont = 18;

    private String littleLightText = "光线不足, 将影响测肤的 准确性";

    /**
     * Empty means no status colour was set; getStatusColor then answers white.
     */
    private String statusColor = "";

    /**
     * Created on the first getInstance call and kept while the class stays loaded, so settings
     * carry over between uses.
     */
    private static FaceCameraManager faceCameraManager;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private FaceCameraManager() {
    }

    public static FaceCameraManager getInstance() {
        // The null check creates the instance once; later calls return that same object.
        if (faceCameraManager == null) {
            faceCameraManager = new FaceCameraManager();
        }
        return faceCameraManager;
    }

    /**
     * Setters only assign and return this. Nothing is validated here, so a bad colour string is
     * accepted until its getter parses it.
     */
    public FaceCameraManager setRequestAuthTitle(String requestAuthTitle) {
        this.requestAuthTitle = requestAuthTitle;
        return this;
    }

    public FaceCameraManager setRequestAuthTitleColor(String requestAuthTitleColor) {
        this.requestAuthTitleColor = requestAuthTitleColor;
        return this;
    }

    public FaceCameraManager setRequestAuthSubtitle(String requestAuthSubtitle) {
        this.requestAuthSubtitle = requestAuthSubtitle;
        return this;
    }

    public FaceCameraManager setRequestAuthSubtitleColor(String requestAuthSubtitleColor) {
        this.requestAuthSubtitleColor = requestAuthSubtitleColor;
        return this;
    }

    public FaceCameraManager setRequestAuthButtonTitle(String requestAuthButtonTitle) {
        this.requestAuthButtonTitle = requestAuthButtonTitle;
        return this;
    }

    public FaceCameraManager setRequestAuthButtonColor(String requestAuthButtonColor) {
        this.requestAuthButtonColor = requestAuthButtonColor;
        return this;
    }

    /**
     * Font setters accept any int, including zero or negative values, and the getters return it
     * unchanged.
     */
    public FaceCameraManager setRequestAuthTitleFont(int requestAuthTitleFont) {
        this.requestAuthTitleFont = requestAuthTitleFont;
        return this;
    }

    public FaceCameraManager setRequestAuthSubtitleFont(int requestAuthSubtitleFont) {
        this.requestAuthSubtitleFont = requestAuthSubtitleFont;
        return this;
    }

    public FaceCameraManager setRequestAuthButtonFont(int requestAuthButtonFont) {
        this.requestAuthButtonFont = requestAuthButtonFont;
        return this;
    }

    public int getRequestAuthTitleFont() {
        return requestAuthTitleFont;
    }

    public int getRequestAuthSubtitleFont() {
        return requestAuthSubtitleFont;
    }

    public int getRequestAuthButtonFont() {
        return requestAuthButtonFont;
    }

    public FaceCameraManager setTestExactText(String testExactText) {
        this.testExactText = testExactText;
        return this;
    }

    public FaceCameraManager setTestExactTextColor(String testExactTextColor) {
        this.testExactTextColor = testExactTextColor;
        return this;
    }

    public FaceCameraManager setFlashText(String flashText) {
        this.flashText = flashText;
        return this;
    }

    public FaceCameraManager setFlashTextColor(String flashTextColor) {
        this.flashTextColor = flashTextColor;
        return this;
    }

    public FaceCameraManager setVoiceText(String voiceText) {
        this.voiceText = voiceText;
        return this;
    }

    public FaceCameraManager setVoiceTextColor(String voiceTextColor) {
        this.voiceTextColor = voiceTextColor;
        return this;
    }

    public FaceCameraManager setSwitchCameraText(String switchCameraText) {
        this.switchCameraText = switchCameraText;
        return this;
    }

    public FaceCameraManager setSwitchCameraTextColor(String switchCameraTextColor) {
        this.switchCameraTextColor = switchCameraTextColor;
        return this;
    }

    public FaceCameraManager setOvalOutlineColor(String ovalOutlineColor) {
        this.ovalOutlineColor = ovalOutlineColor;
        return this;
    }

    public FaceCameraManager setCloserText(String closerText) {
        this.closerText = closerText;
        return this;
    }

    public FaceCameraManager setFartherText(String fartherText) {
        this.fartherText = fartherText;
        return this;
    }

    public FaceCameraManager setOutsideText(String outsideText) {
        this.outsideText = outsideText;
        return this;
    }

    public FaceCameraManager setBeAboutToPhotographText(String beAboutToPhotographText) {
        this.beAboutToPhotographText = beAboutToPhotographText;
        return this;
    }

    /**
     * Stores the caller's array itself, not a copy, so later edits to that array show through the
     * getter.
     */
    public FaceCameraManager setPhotographNoteTextArray(String[] photographNoteTextArray) {
        this.photographNoteTextArray = photographNoteTextArray;
        return this;
    }

    public FaceCameraManager setAdjustFacePositionTextColor(String adjustFacePositionTextColor) {
        this.adjustFacePositionTextColor = adjustFacePositionTextColor;
        return this;
    }

    public FaceCameraManager setLittleLightText(String littleLightText) {
        this.littleLightText = littleLightText;
        return this;
    }

    public String getRequestAuthTitle() {
        return requestAuthTitle;
    }

    /**
     * Example: the default "#FFFFFF" parses to 0xFFFFFFFF; a six-digit value gets full alpha, so
     * "#FFAC00" becomes 0xFFFFAC00.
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
     * Parsed on each call, so a new outline colour takes effect on the next read.
     */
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
     * Returns the stored array itself, so a caller that edits it changes what later callers see.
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
     * These label-group font setters work like the permission-prompt ones: plain assignment and
     * chaining.
     */
    public FaceCameraManager setTestExactTextFont(int testExactTextFont) {
        this.testExactTextFont = testExactTextFont;
        return this;
    }

    public FaceCameraManager setFlashTextFont(int flashTextFont) {
        this.flashTextFont = flashTextFont;
        return this;
    }

    public FaceCameraManager setVoiceTextFont(int voiceTextFont) {
        this.voiceTextFont = voiceTextFont;
        return this;
    }

    public FaceCameraManager setSwitchCameraTextFont(int switchCameraTextFont) {
        this.switchCameraTextFont = switchCameraTextFont;
        return this;
    }

    public FaceCameraManager setAdjustFacePositionTextFont(int adjustFacePositionTextFont) {
        this.adjustFacePositionTextFont = adjustFacePositionTextFont;
        return this;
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

    public int getStatusColor() {
        // TextUtils.isEmpty treats both null and "" as empty, so setStatusColor(null) also yields
        // Color.WHITE; any other value goes through Color.parseColor.
        if (TextUtils.isEmpty(statusColor)) {
            return Color.WHITE;
        }
        return Color.parseColor(statusColor);
    }

    /**
     * android状态栏颜色
     *
     * @param statusColor
     * @return
     */
    public FaceCameraManager setStatusColor(String statusColor) {
        // Passing an empty string restores the white default.
        this.statusColor = statusColor;
        return this;
    }
}
