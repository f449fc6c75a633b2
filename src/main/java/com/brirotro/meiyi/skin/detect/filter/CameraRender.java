/*
 * Draws the live camera preview with OpenGL ES 2.0. onSurfaceCreated makes an external OES
 * texture, wraps it in the SurfaceTexture that getSurfaceTexture hands out, builds the shader
 * program from raw resources and binds the texture to unit 0. Each onDrawFrame latches the newest
 * camera frame and draws it as a four-vertex triangle strip, transformed by the orientation matrix
 * that setCameraInfo builds. setSize stores the preview size and reruns onSurfaceChanged, which
 * sets the viewport only once that size is known. The beauty parameters and the step offset are
 * computed into buffers here.
 */
package com.brirotro.meiyi.skin.detect.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.brirotro.gles.utils.CoordUtils;
import com.brirotro.gles.utils.ShaderUtils;
import com.brirotro.gles.utils.TextureUtils;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.utils.ResourceUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRender implements GLSurfaceView.Renderer{

    private static final String TAG = "CameraRender";

    /**
     * Null until onSurfaceCreated runs, so getSurfaceTexture and onDrawFrame depend on the surface
     * having been created first.
     */
    private SurfaceTexture mSurfaceTexture;

    // OpenGL 相关变量
    private int mProgramId;
    private int mTextureId;
    /**
     * Shader handles, looked up from the linked program in onSurfaceCreated; they are valid only
     * for that program.
     */
    protected int mHMatrix;
    protected int mHTexture;
    protected int mHPosition;
    protected int mHCoord;
    private int mHCoordMatrix;

    protected FloatBuffer mVerBuffer;
    protected FloatBuffer mTexBuffer;
    protected FloatBuffer mVectorBuffer;

    private Context mContext;

    private Camera.Size mPreviewSize;

    private int paramsLocation;

    private int singleStepOffsetLocation;
    private int brightnessLocation;



    /**
     * Identity template that setCameraInfo copies into matrix on each call, so flips and rotations
     * never stack across calls.
     */
    private float[] sourceMatrix;

    // 顶点坐标
    private float pos[] = {
            -1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f,

    };

    // 纹理坐标
    private float coord[] = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };


    /**
     * Orientation transform sent to vMatrix every frame; it stays identity until setCameraInfo
     * runs.
     */
    private float[] matrix;
    /**
     * Stays identity here and is sent to vCoordMatrix every frame.
     */
    private float[] mCoordMatrix;

    float[] vector; // 由磨皮和美白参数计算出的滤镜参数
    float[] offset; // 单步偏移 (2/width, 2/height)

    private FloatBuffer mOffsetBuffer;

    //美白参数
    float   toneLevel   = 0.47f;
    //磨皮参数
    float   beautyLevel = 0.42f;
    //亮度参数
    float   brightLevel = 0.34f;
    float glBrightLevel;
    public CameraRender(Context context) {
        this.sourceMatrix = new float[]{
                1f,0f,0f,0f,
                0f,1f,0f,0f,
                0f,0f,1f,0f,
                0f,0f,0f,1f
        };
        matrix = Arrays.copyOf(sourceMatrix, sourceMatrix.length);
        mCoordMatrix = new float[] {
                1f,0f,0f,0f,
                0f,1f,0f,0f,
                0f,0f,1f,0f,
                0f,0f,0f,1f
        };

        this.vector = new float[4];
        mContext = context;
        // With beautyLevel 0.42 and toneLevel 0.47, vector becomes {1 - 0.252, 1 - 0.126, 0.1 +
        // 0.141, 0.241} = {0.748, 0.874, 0.241, 0.241}; brightLevel 0.34 maps to (0.34 - 0.5) *
        // 0.6 = -0.096.
        vector[0] = 1 - 0.6f * beautyLevel;
        vector[1] = 1 - 0.3f * beautyLevel;
        vector[2] = 0.1f + 0.3f * toneLevel;
        vector[3] = 0.1f + 0.3f * toneLevel;

        //亮度参数映射到滤镜所用的范围
        glBrightLevel = (brightLevel - 0.5f) * 0.6f;


        // Must run after vector is filled, because initBuffer copies vector into mVectorBuffer;
        // calling it earlier would copy zeros.
        initBuffer();
    }

    /**
     * Runs on the GL thread each time a new EGL context is made, so the texture, SurfaceTexture
     * and program are rebuilt every time.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // The texture is made here, on the GL thread with its context current.
        mTextureId = TextureUtils.genFromCamera();
        // 创建SurfaceTexture
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        GLES20.glClearColor(0f, 0f, 0f, 1f);


        // 创建OpenGL ES程序、纹理
        String vertexSource = ResourceUtils.readRawContent(mContext, R.raw.camera_vertex);
        String fragmentSource = ResourceUtils.readRawContent(mContext, R.raw.camera_fragment);
        int vertexShader = ShaderUtils.compileVertexShader(vertexSource);
        int fragmentShader = ShaderUtils.compileFragmentShader(fragmentSource);
        mProgramId = ShaderUtils.linkProgram(vertexShader, fragmentShader);

        mHCoordMatrix = GLES20.glGetUniformLocation(mProgramId, "vCoordMatrix");
        mHPosition = GLES20.glGetAttribLocation(mProgramId, "vPosition");
        mHCoord = GLES20.glGetAttribLocation(mProgramId, "vCoord");
        mHMatrix = GLES20.glGetUniformLocation(mProgramId, "vMatrix");
        mHTexture = GLES20.glGetUniformLocation(mProgramId, "vTexture");


        // start render
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // 绑定到GL_TEXTURE_EXTERNAL_OES, the camera texture's target
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        // Points the sampler at unit 0, matching glActiveTexture above; onDrawFrame never rebinds
        // the texture, so it relies on this binding.
        GLES20.glUniform1i(mHTexture, 0);
    }

    /**
     * Chooses the viewport from the preview size, and does nothing at all, not even the offset,
     * until setSize has supplied mPreviewSize.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mPreviewSize == null) {
            return;
        }

        // Cross-multiplied aspect check: a 1280x720 preview on a 720x1280 surface gives 720*1280
        // == 1280*720, so the viewport fills the surface exactly.
        if (mPreviewSize.height * height == mPreviewSize.width * width) {
            GLES20.glViewport(0, 0, width, height);

        } else if (width == mPreviewSize.height &&  height < mPreviewSize.width) {
            // Same width but a shorter surface, for example 720x1200: the viewport is 720x1280, so
            // 80 rows fall outside the surface and the aspect is kept.
            GLES20.glViewport(0, 0, width, mPreviewSize.width);

        } else if (width == mPreviewSize.height &&  height > mPreviewSize.width) {
            // Same width but a taller surface, for example 720x1400: the width becomes
            // 720*1400/1280 = 787.5, truncated to 787, so the picture widens past the right edge
            // instead of being stretched.
            GLES20.glViewport(0, 0, (int) (width * height * 1.0 / mPreviewSize.width), height);

        } else {
            GLES20.glViewport(0, 0, width, height);
        }

        // 美颜滤镜
        offset = new float[]{2.0f / width, 2.0f / height};
        // offset is one pixel step in clip units, for example 2/720 ≈ 0.00278; it is copied into a
        // direct, native-order buffer and rewound to position 0.
        ByteBuffer bb = ByteBuffer.allocateDirect(offset.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mOffsetBuffer = bb.asFloatBuffer();
        mOffsetBuffer.put(offset);
        mOffsetBuffer.position(0);
    }

    /**
     * Any value other than CAMERA_FACING_FRONT takes the back-camera branch.
     */
    public void setCameraInfo(int cameraFacing) {
        Log.e(TAG, "setCameraInfo: " );
        matrix = Arrays.copyOf(sourceMatrix, sourceMatrix.length);
        // 由于相机的图像是遵照sensor的方向的，用Surface显示时就为横向的，需要旋转使之竖向显示
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 前置，先水平翻转再旋转90°
            CoordUtils.flip(matrix, true, false);
            CoordUtils.rotate(matrix, 90);
        } else {
            // 后置，顺时针旋转270°
            CoordUtils.rotate(matrix, 270);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Latches the newest camera frame into the external texture; this needs the GL context
        // from onSurfaceCreated to be current, as it is inside onDrawFrame.
        mSurfaceTexture.updateTexImage();

        // 清屏
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        // 使用 OpenGl程序
        GLES20.glUseProgram(mProgramId);

        GLES20.glUniformMatrix4fv(mHMatrix, 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(mHCoordMatrix, 1, false, mCoordMatrix, 0);

        // 启用顶点的句柄
        GLES20.glEnableVertexAttribArray(mHPosition);
        // The strip order top-left, bottom-left, top-right, bottom-right forms two triangles
        // covering the clip-space square, and each vertex takes the coord pair at the same index.
        GLES20.glVertexAttribPointer(mHPosition, 2, GLES20.GL_FLOAT, false, 0, mVerBuffer);
        GLES20.glEnableVertexAttribArray(mHCoord);
        GLES20.glVertexAttribPointer(mHCoord, 2, GLES20.GL_FLOAT, false, 0, mTexBuffer);

        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 关闭定点数组
        GLES20.glDisableVertexAttribArray(mHPosition);
        GLES20.glDisableVertexAttribArray(mHCoord);

    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Copies each array into a direct, native-order float buffer and rewinds it, so GL reads from
     * the first element.
     */
    protected void initBuffer() {

        // 顶点坐标buffer初始化
        ByteBuffer bb = ByteBuffer.allocateDirect(pos.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mVerBuffer = bb.asFloatBuffer();
        mVerBuffer.put(pos);
        mVerBuffer.position(0);

        // 纹理坐标buffer初始化
        bb = ByteBuffer.allocateDirect(coord.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mTexBuffer = bb.asFloatBuffer();
        mTexBuffer.put(coord);
        mTexBuffer.position(0);

        bb = ByteBuffer.allocateDirect(vector.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mVectorBuffer = bb.asFloatBuffer();
        mVectorBuffer.put(vector);
        mVectorBuffer.position(0);

    }

    /**
     * Calls onSurfaceChanged directly, so it issues glViewport and must run on the GL thread;
     * previewWidth and previewHeight are treated as the surface size.
     */
    public void setSize(GL10 gl, Camera.Size size, int previewWidth, int previewHeight) {
        mPreviewSize = size;
        onSurfaceChanged(gl, previewWidth, previewHeight);
    }
}
