/*
 * Holds constants and prompt texts for the face capture screen: integer message codes, face side
 * flags and the Chinese guidance strings that the static getters return.
 */
package com.brirotro.meiyi.skin.detect.Util.mediapipe;

/**
 * 拍照配置类
 */
public class CameraConfig {
  /**
   * Each message code is a distinct value from 1 to 16, so a receiver can switch on them without
   * overlap.
   */
  public static final int MSG_NO_FACE = 1;
  public static final int MSG_FACE_BIG = 2;
  public static final int MSG_FACE_SMALL = 3;
  public static final int MSG_FACE_OUTSIDE = 4;
  public static final int MSG_FACE_FIT = 5;
  public static final int MSG_TAKE_PHOTO = 6;
  public static final int MSG_SET_FLASH = 7;
  public static final int MSG_FACE_LEFT = 8;
  public static final int MSG_FACE_RIGHT = 9;
  public static final int MSG_FACE_TOP = 10;
  public static final int MSG_FACE_BOTTOM = 11;
  public static final int MSG_MOVE_TIP = 12;
  public static final int MSG_TURN_LEFT = 13;
  public static final int MSG_TURN_RIGHT = 14;
  public static final int MSG_NAVI = 15;
  public static final int MSG_FACE_FIT_MID = 16;


  // flag
  public static final int faceCenter = 0;
  /**
   * Side flags run from 0 to 2, with faceCenter as 0.
   */
  public static final int leftFace = 1;
  public static final int rightFace = 2;

    /**
     * The prompt strings are public and not final, so any code may replace them at runtime; every
     * getter returns whatever value the field holds at the time of the call.
     */
    public static String bottomText = "[ 请将摄像头对准脸部 ]";
    public static String topText = "[ 请将摄像头对准脸部 ]";
    public static String midText = "[ 请将摄像头对准脸部 ]";
    public static String leftText = "[ 靠左一点 ]";
    public static String rightText = "[ 靠右一点 ]";
    public static String fartherText = "[ 请远一点 ]";
    public static String closerText = "[ 请近一点 ]";
    public static String outsideText = "[ 未检测到人脸，请重试 ]";
    public static String moveTip = "[ 拍照时请勿动摇手机 ]";
    public static String turnLeft = "[ 请向左转头 ]";
    public static String turnRight = "[ 请向右转头 ]";
    public static String beAboutToPhotographText = "[ 即将拍照 ]";
    public static String beAboutToPhotographTextFlash = "[ 请闭眼，即将拍照 ]";

    public static final int picRate = 6;


    /**
     * Returns the warning not to shake the phone while the photo is taken.
     */
    public static String getMoveTip() {
        return moveTip;
    }

    /**
     * Returns the flash variant of the about-to-capture prompt, which also asks the user to close
     * their eyes, not closerText.
     */
    public static String getCloserTextFlash() {
        return beAboutToPhotographTextFlash;
    }

    public static String getCloserText() {
        return closerText;
    }

    public static String getLeftText() {
        return leftText;
    }

    public static String getRightText() {
        return rightText;
    }

    public static String getFartherText() {
        return fartherText;
    }

    public static String getOutsideText() {
        return outsideText;
    }

    public static String getTopText() {
        return topText;
    }

    public static String getBottomText() {
        return bottomText;
    }

    public static String getBeAboutToPhotographText() {
        return beAboutToPhotographText;
    }
}
