/*
 * Holds shared string constants; FACE_MODEL alone starts with a slash, and the rest are plain
 * words.
 */
package com.brirotro.face.detect;

public class Constant {
    public static final String FACE_OUTLINE = "faceOutline";
    public static final String FACE_MODEL = "/faceModel";
    public static final String CAMERA_FRONT = "cameraFront";
    public static final String CAMERA_BACK = "cameraBack";
    public static final String PIC_SOURCE = "picSource";
    public static final String PATH = "path";
}
