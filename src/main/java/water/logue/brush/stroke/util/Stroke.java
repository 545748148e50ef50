package water.logue.brush.stroke.util;

import java.util.ArrayList;

/**
 * The points of one touch stroke, in drawing coordinates, in the order they were touched.
 */
public class Stroke
{
    private final ArrayList<float[]> points = new ArrayList<float[]>();

    public void add(float x, float y) {
        points.add(new float[] { x, y });
    }

    public int size() {
        return points.size();
    }

    public float getX(int index) {
        return points.get(index)[0];
    }

    public float getY(int index) {
        return points.get(index)[1];
    }
}
