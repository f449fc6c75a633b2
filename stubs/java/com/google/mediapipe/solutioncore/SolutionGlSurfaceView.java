// Stand-in for MediaPipe's SolutionGlSurfaceView (MediaPipe is not served by any registry). The
// real view renders the camera picture and the result with the renderer on a GL thread. GL does
// not run on the JVM, so this view keeps the renderer and the latest result and draws nothing:
// requestRender is a no-op and no GL thread is started.
package com.google.mediapipe.solutioncore;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLContext;

public class SolutionGlSurfaceView<T> extends GLSurfaceView {
  private ResultGlRenderer<T> resultGlRenderer;
  private boolean renderInputImage;
  private T renderData;

  /**
   * glContext and glMajorVersion are ignored and no renderer is set, whereas MediaPipe's view
   * shares glContext and asks for that GL ES version.
   */
  public SolutionGlSurfaceView(Context context, EGLContext glContext, int glMajorVersion) {
    super(context);
  }

  public void setSolutionResultRenderer(ResultGlRenderer<T> resultGlRenderer) {
    this.resultGlRenderer = resultGlRenderer;
  }

  public void setRenderInputImage(boolean renderInputImage) {
    this.renderInputImage = renderInputImage;
  }

  public void setRenderData(T solutionResult) {
    renderData = solutionResult;
  }

  @Override
  public void requestRender() {}
}
