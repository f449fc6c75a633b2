/*
 * Draws face detection results in two passes per face over whatever the surface already shows.
 * setupRendering must run first on the GL thread: it builds the one shader program and caches its
 * attribute and uniform handles. renderResult then sets the projection and point size once per
 * frame. For each detection it feeds the box and keypoints through draw, which uploads 2D vertices
 * and a flat color for a single glDrawArrays call.
 */
package com.brirotro.meiyi.skin.detect.Util.mediapipe;

import android.opengl.GLES20;

import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.formats.proto.LocationDataProto;
import com.google.mediapipe.solutioncore.ResultGlRenderer;
import com.google.mediapipe.solutions.facedetection.FaceDetectionResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws each detected face over the camera picture: its box as a green outline and the eye and
 * nose keypoints as red dots. Coordinates are the result's relative ones (0..1), which the
 * projection matrix of the surface view maps to the screen.
 */
public class FaceDetectionResultGlRenderer implements ResultGlRenderer<FaceDetectionResult> {
    private static final String VERTEX_SHADER =
            "uniform mat4 uProjection;\n"
                    + "uniform float uPointSize;\n"
                    + "attribute vec4 aPosition;\n"
                    + "void main() {\n"
                    + "  gl_Position = uProjection * aPosition;\n"
                    + "  gl_PointSize = uPointSize;\n"
                    + "}";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform vec4 uColor;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = uColor;\n"
                    + "}";
    private static final float[] KEYPOINT_COLOR = {1f, 0f, 0f, 1f};
    private static final float[] BOX_COLOR = {0f, 1f, 0f, 1f};
    private static final int KEYPOINT_COUNT = 3;

    /**
     * The program and handles are set only in setupRendering and are read by every later draw.
     */
    private int program;
    private int positionHandle;
    private int projectionHandle;
    private int colorHandle;
    private int pointSizeHandle;

    @Override
    public void setupRendering() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        projectionHandle = GLES20.glGetUniformLocation(program, "uProjection");
        colorHandle = GLES20.glGetUniformLocation(program, "uColor");
        pointSizeHandle = GLES20.glGetUniformLocation(program, "uPointSize");
    }

    @Override
    public void renderResult(FaceDetectionResult result, float[] projectionMatrix) {
        if (result == null) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(projectionHandle, 1, false, projectionMatrix, 0);
        // gl_PointSize is 12 pixels for every point; it only matters for the GL_POINTS pass.
        GLES20.glUniform1f(pointSizeHandle, 12f);
        for (DetectionProto.Detection detection : result.multiFaceDetections()) {
            LocationDataProto.LocationData location = detection.getLocationData();
            LocationDataProto.LocationData.RelativeBoundingBox box = location.getRelativeBoundingBox();
            float left = box.getXmin();
            float top = box.getYmin();
            // Right and bottom are derived from the size: xmin 0.2 with width 0.4 gives right 0.6,
            // and ymin 0.3 with height 0.5 gives bottom 0.8.
            float right = left + box.getWidth();
            float bottom = top + box.getHeight();
            // The line loop joins the fourth corner back to the first, closing the outline with
            // four vertices.
            draw(new float[]{left, top, right, top, right, bottom, left, bottom}, BOX_COLOR, GLES20.GL_LINE_LOOP);
            float[] points = new float[KEYPOINT_COUNT * 2];
            // Only the first three keypoints are read, so the detection must hold at least that
            // many.
            for (int i = 0; i < KEYPOINT_COUNT; i++) {
                points[i * 2] = location.getRelativeKeypoints(i).getX();
                points[i * 2 + 1] = location.getRelativeKeypoints(i).getY();
            }
            draw(points, KEYPOINT_COLOR, GLES20.GL_POINTS);
        }
    }

    private void draw(float[] vertices, float[] color, int mode) {
        // GL reads vertex data from client memory, so the buffer must be direct and in native byte
        // order, at 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(vertices).position(0);
        GLES20.glUniform4fv(colorHandle, 1, color, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Two floats per vertex, tightly packed; GL fills the missing z and w of aPosition with 0
        // and 1.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
        // The vertex count is half the number of floats: 8 floats for a box give 4 vertices, and 6
        // for the keypoints give 3.
        GLES20.glDrawArrays(mode, 0, vertices.length / 2);
        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    private static int loadShader(int type, String source) {
        // Compiles the source into a new shader object and returns its handle for attaching.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
