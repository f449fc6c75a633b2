/*
 * Face-position callbacks with empty default bodies, so subclasses override only the events they
 * handle.
 */
package com.brirotro.face.detect;

public abstract class FaceDetectCallback {
    public void noFace(){};
    public void big(){};
    public void small(){};
    public void top(){};
    public void bottom(){};
    public void fit(){};
    public void left(){};
    public void right(){};
}
