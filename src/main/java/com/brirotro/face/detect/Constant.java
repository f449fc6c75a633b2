package com.brirotro.face.detect;

public class Constant {
    public static final String FACE_OUTLINE = "faceOutline";
    public static final String FACE_MODEL = "/faceModel";
    public static final String CAMERA_FRONT = "cameraFront";
    /**
     * Same string as CAMERA_FRONT, so both names read and write one key.
     */
    public static final String CAMERA_BACK = CAMERA_FRONT;
    public static final String PIC_SOURCE = "picSource";
    public static final String PATH = "path";
}
