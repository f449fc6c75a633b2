// camera preview quad: vPosition is transformed by vMatrix (rotation/mirror of the sensor image),
// vCoord by vCoordMatrix (the SurfaceTexture transform)
attribute vec4 vPosition;
attribute vec2 vCoord;
uniform mat4 vMatrix;
uniform mat4 vCoordMatrix;
varying vec2 textureCoordinate;

void main() {
    gl_Position = vMatrix * vPosition;
    textureCoordinate = (vCoordMatrix * vec4(vCoord, 0.0, 1.0)).xy;
}
