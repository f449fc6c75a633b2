/*
 * Stand-in for the zeusees face-tracking library's Face (the real one is a JNI library that cannot
 * be had here). One tracked face: its landmarks as x,y pairs in the upright frame, see FaceTracking.
 */
package zeusees.tracking;

public class Face {

    /** x0,y0,x1,y1,... of FaceTracking.LANDMARKS points. */
    public int[] landmarks;

    Face(int[] landmarks) {
        this.landmarks = landmarks;
    }
}
