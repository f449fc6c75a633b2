/*
 * Static helpers that set up a legacy Camera for a portrait display. setSizeParams chooses preview
 * and picture sizes that match the display's aspect ratio, falling back to 16:9 and then to 4:3.
 * setCameraOrientation derives the preview rotation from the display rotation and the sensor
 * mounting, and applies it. faceMatrix uses that rotation to build the transform from
 * face-detector coordinates to view pixels. The preview view calls the first two in order on each
 * surface change, and the overlay view calls faceMatrix each time it is given a face.
 */
package com.brirotro.face.detect.camera;

import android.app.Activity;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class CameraUtils {

    /**
     * 根据显示尺寸选择预览和拍照尺寸
     * @param camera
     * @param displayWidth
     * @param displayHeight
     */
    public static void setSizeParams(Camera camera, int displayWidth, int displayHeight) {
        Camera.Parameters parameters = camera.getParameters();
        boolean isMatchScreen = false;
        Log.e("displaySize", "width:" + displayWidth + ";height" + displayHeight);
        CameraSizeComparator sizeComparator = new CameraSizeComparator();
        List<Camera.Size> previews = parameters.getSupportedPreviewSizes();
        // Camera sizes are landscape, so a portrait W x H display matches an H x W preview; a
        // 1080x1920 view tests for a 1920x1080 preview. Camera.Size compares by width and height,
        // so contains finds an equal entry.
        Camera.Size test = camera.new Size(displayHeight, displayWidth);//先测试一下屏幕是不是竖屏preview
        if (previews.contains(test)) {
            parameters.setPreviewSize(test.width, test.height);//先设置这个比较好
            isMatchScreen = true;

        }
        //获取相机支持的所有图片尺寸
        List<Camera.Size> pictures = parameters.getSupportedPictureSizes();
        //对两个列表进行排序
        Collections.sort(previews, sizeComparator);
        // Sorting and then reversing leaves both lists largest first, so each search below takes
        // the biggest matching size.
        Collections.reverse(previews);
        Collections.sort(pictures, sizeComparator);
        Collections.reverse(pictures);

        for (Camera.Size size : previews) {
            Log.e("PreviewSize", "width:" + size.width + ";height" + size.height);
        }
        for (Camera.Size size : pictures) {
            Log.e("PictureSize", "width:" + size.width + ";height" + size.height);
        }
        boolean isFindCameraValue = false;
        //如果是竖屏对应整个屏幕的preview，选择Screen supportedPreviewSize
        if (isMatchScreen) {
            for (Camera.Size picture : pictures) {
                // Cross-multiplication tests picture.width/picture.height against
                // displayHeight/displayWidth without division. For a 1080x1920 display, a
                // 4000x2250 picture passes because 4000*1080 and 2250*1920 are both 4320000.
                if (picture.width * displayWidth == picture.height * displayHeight) {
                    parameters.setPictureSize(picture.width, picture.height);
                    Log.e("PreviewSize2", "width:" + displayHeight + ";height" + displayWidth);
                    Log.e("PictureSize2", "width:" + picture.width + ";height" + picture.height);
                    isFindCameraValue = true;
                    break;
                }
            }
        } else {
            preview:
            for (Camera.Size preview : previews) {
                // Previews must be wider than half the display height, using integer division; for
                // a 1920-tall view that means wider than 960.
                if (preview.width > (displayHeight / 2)) {
                    // A picture is searched for only once a preview matches the display ratio, and
                    // the labelled break leaves both loops at the first (largest) matching pair.
                    if (preview.width * displayWidth == preview.height * displayHeight) {
                        for (Camera.Size picture : pictures) {
                            if (picture.width * displayWidth == picture.height * displayHeight) {
                                isFindCameraValue = true;
                                parameters.setPreviewSize(preview.width, preview.height);
                                parameters.setPictureSize(picture.width, picture.height);
                                Log.e("PreviewSize2", "width:" + preview.width + ";height" + preview.height);
                                Log.e("PictureSize2", "width:" + picture.width + ";height" + picture.height);
                                break preview;
                            }
                        }

                    }

                }
            }
        }
        //全都找不到合适的Picture尺寸
        if (!isFindCameraValue) {
            // Second try: a 16:9 preview and picture pair, still with the half-height width floor;
            // it can replace a preview set earlier.
            sixteen:
            for (Camera.Size preview : previews) {
                if (preview.width > (displayHeight / 2)) {
                    if (preview.width * 9 == preview.height * 16) {
                        for (Camera.Size picture : pictures) {
                            if (picture.width * 9 == picture.height * 16) {
                                parameters.setPreviewSize(preview.width, preview.height);
                                parameters.setPictureSize(picture.width, picture.height);
                                isFindCameraValue = true;
                                break sixteen;
                            }
                        }

                    }

                }
            }
        }

        if (!isFindCameraValue) {
            // Last try: a 4:3 pair. If this also fails, the camera keeps its current sizes, apart
            // from any display-matching preview set above.
            four:
            for (Camera.Size preview : previews) {
                if (preview.width > (displayHeight / 2)) {
                    if (preview.width * 3 == preview.height * 4) {
                        for (Camera.Size picture : pictures) {
                            if (picture.width * 3 == picture.height * 4) {
                                parameters.setPreviewSize(preview.width, preview.height);
                                parameters.setPictureSize(picture.width, picture.height);
                                break four;
                            }
                        }

                    }

                }
            }
        }
        // Nothing chosen above reaches the camera until this call.
        camera.setParameters(parameters);
    }
    /**
     * 自动调整
     * 从Android设备的显示方向和摄像头的方向来判断图片应该旋转的角度
     *
     * @param activity
     * @param cameraId 使用哪个摄像头
     * @return 图片旋转角度
     */
    public static int setCameraOrientation(Camera camera,int cameraId, Activity activity) {
        //手机方向 (Surface.ROTATION_0..270 are 0..3, so times 90 gives degrees)
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        //朝向
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        //degrees 最终的旋转角度
        int degrees = 0;
        //这个旋转角度的计算是综合了相机硬件的角度和当前手机的角度。
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front sensor at 270 with rotation 0 gives 270, and the next line
            // turns it into (360 - 270) % 360 = 90.
            degrees = (cameraInfo.orientation + rotation) % 360;
            degrees = (360 - degrees) % 360;  // compensate the mirror
        } else {  // back-facing
            // For example, a back sensor at 90 with a display rotation of 90 gives (90 - 90 + 360)
            // % 360 = 0.
            degrees = (cameraInfo.orientation - rotation + 360) % 360;
        }
        // The degrees are applied to the preview and also returned, so the caller can reuse them
        // when mapping faces.
        camera.setDisplayOrientation(degrees);
        return degrees;
    }
    /**
     * Detector coordinates run from -1000 to 1000 on both axes. After the front-camera mirror and
     * the rotation, each axis is scaled by size/2000 and shifted by half the size. With a back
     * camera and rotation 0, (-1000, -1000) lands on (0, 0) and (1000, 1000) on (width, height).
     */
    public static void faceMatrix(Matrix matrix, int cameraFace, int cameraDisplayOrientation, int cameraDisplayWidth, int cameraDisplayHeight) {
        matrix.reset();

        // 根据不同的相机设置不同的镜像
        matrix.setScale(cameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
        matrix.postRotate(cameraDisplayOrientation);
        matrix.postScale(cameraDisplayWidth / 2000f, cameraDisplayHeight / 2000f);
        matrix.postTranslate(cameraDisplayWidth / 2f, cameraDisplayHeight / 2f);
    }
}
