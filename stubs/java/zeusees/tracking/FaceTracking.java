/*
 * Stand-in for the zeusees face-tracking library (FaceTracking + its JNI library and model), which
 * cannot be had here. Plain Java, no native code.
 *
 * It finds faces in each NV21 frame by a simple rule read from the model folder (tracking.properties,
 * shipped as the FaceTrackModel asset): a face is a 4-connected region of skin-coloured pixels
 * (Cb, Cr and luma in the model's ranges, tested on the 2x2 blocks of the chroma plane) at least
 * min.side blocks wide and high. Each face gets LANDMARKS points on the ellipse inscribed in its
 * bounding box, largest face first.
 *
 * Frames are the camera's raw landscape frames (width x height, rows = height); points are given in
 * the frame turned upright by a quarter turn clockwise, as the back camera of a portrait phone shows
 * it: x = height - 1 - row, y = column (so the upright frame is height wide and width high).
 *
 * FaceTrackingInit starts tracking; Update only updates a session that was started, so before the
 * first FaceTrackingInit the list stays empty.
 */
package zeusees.tracking;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class FaceTracking {

    public static final int LANDMARKS = 106;

    private final int cbMin, cbMax, crMin, crMax, yMin, minSide;
    private boolean started;
    private volatile List<Face> faces = Collections.emptyList();

    public FaceTracking(String pathModel) {
        Properties model = new Properties();
        try (InputStream in = new FileInputStream(new File(pathModel, "tracking.properties"))) {
            model.load(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("no face tracking model in " + pathModel, e);
        }
        cbMin = Integer.parseInt(model.getProperty("cb.min").trim());
        cbMax = Integer.parseInt(model.getProperty("cb.max").trim());
        crMin = Integer.parseInt(model.getProperty("cr.min").trim());
        crMax = Integer.parseInt(model.getProperty("cr.max").trim());
        yMin = Integer.parseInt(model.getProperty("y.min").trim());
        minSide = Integer.parseInt(model.getProperty("min.side").trim());
    }

    public void FaceTrackingInit(byte[] data, int height, int width) {
        started = true;
        faces = detect(data, height, width);
    }

    public void Update(byte[] data, int height, int width) {
        faces = started ? detect(data, height, width) : Collections.<Face>emptyList();
    }

    public List<Face> getTrackingInfo() {
        return faces;
    }

    private List<Face> detect(byte[] nv21, int height, int width) {
        int bw = width / 2, bh = height / 2;
        boolean[] skin = new boolean[bw * bh];
        for (int by = 0; by < bh; by++) {
            for (int bx = 0; bx < bw; bx++) {
                int uv = width * height + by * width + bx * 2;
                int cr = nv21[uv] & 0xFF, cb = nv21[uv + 1] & 0xFF;
                int luma = ((nv21[by * 2 * width + bx * 2] & 0xFF) + (nv21[by * 2 * width + bx * 2 + 1] & 0xFF)
                        + (nv21[(by * 2 + 1) * width + bx * 2] & 0xFF) + (nv21[(by * 2 + 1) * width + bx * 2 + 1] & 0xFF)) / 4;
                skin[by * bw + bx] = cb >= cbMin && cb <= cbMax && cr >= crMin && cr <= crMax && luma >= yMin;
            }
        }
        List<int[]> regions = new ArrayList<>();   // {area, minBx, minBy, maxBx, maxBy}
        int[] queue = new int[bw * bh];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start]) {
                continue;
            }
            int head = 0, tail = 0;
            queue[tail++] = start;
            skin[start] = false;
            int[] r = {0, bw, bh, -1, -1};
            while (head < tail) {
                int i = queue[head++], x = i % bw, y = i / bw;
                r[0]++;
                r[1] = Math.min(r[1], x); r[2] = Math.min(r[2], y);
                r[3] = Math.max(r[3], x); r[4] = Math.max(r[4], y);
                if (x > 0 && skin[i - 1]) { skin[i - 1] = false; queue[tail++] = i - 1; }
                if (x < bw - 1 && skin[i + 1]) { skin[i + 1] = false; queue[tail++] = i + 1; }
                if (y > 0 && skin[i - bw]) { skin[i - bw] = false; queue[tail++] = i - bw; }
                if (y < bh - 1 && skin[i + bw]) { skin[i + bw] = false; queue[tail++] = i + bw; }
            }
            if (r[3] - r[1] + 1 >= minSide && r[4] - r[2] + 1 >= minSide) {
                regions.add(r);
            }
        }
        Collections.sort(regions, (a, b) -> b[0] - a[0]);
        List<Face> found = new ArrayList<>();
        for (int[] r : regions) {
            // block box -> pixel box in the raw frame -> upright frame
            float left = height - 1 - (r[4] * 2 + 1), right = height - 1 - r[2] * 2;
            float top = r[1] * 2, bottom = r[3] * 2 + 1;
            float cx = (left + right) / 2, cy = (top + bottom) / 2, rx = (right - left) / 2, ry = (bottom - top) / 2;
            int[] points = new int[LANDMARKS * 2];
            for (int k = 0; k < LANDMARKS; k++) {
                double a = 2 * Math.PI * k / LANDMARKS;
                points[2 * k] = Math.round(cx + rx * (float) Math.cos(a));
                points[2 * k + 1] = Math.round(cy + ry * (float) Math.sin(a));
            }
            found.add(new Face(points));
        }
        return found;
    }
}
