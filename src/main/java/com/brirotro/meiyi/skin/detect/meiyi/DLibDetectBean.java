/*
 * Holds one face's bounding box as four ints plus a growable list of landmark points. Points are
 * added through addLandmark, scale multiplies the box and the points together, and getLandmarkRect
 * derives the tight box around the points.
 */
package com.brirotro.meiyi.skin.detect.meiyi;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class DLibDetectBean {

    private ArrayList<Point> mLandmarkPoints;

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;


    /**
     * Leaves all four edges at 0 with an empty landmark list.
     */
    DLibDetectBean() {
        mLandmarkPoints = new ArrayList<>();
    }

    public DLibDetectBean(int left, int top, int right, int bottom) {
        mLandmarkPoints = new ArrayList<>();
        this.mLeft = left;
        this.mTop = top;
        this.mRight = right;
        this.mBottom = bottom;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getRight() {
        return mRight;
    }

    public int getBottom() {
        return mBottom;
    }


    public boolean addLandmark(int x, int y) {
        return mLandmarkPoints.add(new Point(x, y));
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change this bean.
     */
    public ArrayList<Point> getFaceLandmarks() {
        return mLandmarkPoints;
    }

    /**
     * Each int is multiplied as a float and truncated back by the compound assignment, e.g. left
     * 101 with scale 0.5 becomes 50. Points are changed in place, so a list already taken from
     * getFaceLandmarks sees the new values.
     */
    public void scale(float scale) {
        mLeft *= scale;
        mTop *= scale;
        mBottom *= scale;
        mRight *= scale;
        for (Point point : mLandmarkPoints) {
            point.x *= scale;
            point.y *= scale;
        }
    }

    /**
     * Point 0 seeds the bounds, so an empty list throws IndexOutOfBoundsException. Example: points
     * (3,8) and (7,2) give Rect(3,2,7,8).
     */
    public Rect getLandmarkRect() {
        int left = mLandmarkPoints.get(0).x;
        int right = mLandmarkPoints.get(0).x;
        int top = mLandmarkPoints.get(0).y;
        int bottom = mLandmarkPoints.get(0).y;
        for (Point point : mLandmarkPoints) {
            left = Math.min(left, point.x);
            right = Math.max(right, point.x);
            top = Math.min(top, point.y);
            bottom = Math.max(bottom, point.y);
        }

        return new Rect(left, top, right, bottom);
    }
}
