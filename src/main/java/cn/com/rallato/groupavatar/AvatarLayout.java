/*
 * Supplies layout data for a group avatar of one to five members. getScales gives, per count, the
 * avatar side as a fraction of the canvas and a spacing factor. getAngles gives each avatar's cut
 * rotation. getPosition dispatches on the count to a routine that returns the avatar's top-left
 * corner. Other counts get null tables and position {0, 0}.
 */
package cn.com.rallato.groupavatar;

public class AvatarLayout {
    public static final String TAG;
    /**
     * Row n-1 has one angle per avatar for n avatars, and 360 makes AvatarComposer skip the cut.
     */
    private static final float[][] ANGLES = new float[][]{new float[]{360.0f}, new float[]{45.0f, 360.0f}, new float[]{120.0f, 0.0f, -120.0f}, new float[]{90.0f, 180.0f, -90.0f, 0.0f}, new float[]{144.0f, 72.0f, 0.0f, -72.0f, -144.0f}};
    /**
     * Row n-1 holds the avatar side as a fraction of the canvas, then a spacing factor applied to
     * that side.
     */
    private static final float[][] SCALES = new float[][]{new float[]{0.9f, 0.9f}, new float[]{0.5f, 0.65f}, new float[]{0.45f, 0.8f}, new float[]{0.43f, 0.9f}, new float[]{0.38f, 0.8f}};

    static {
        TAG = AvatarLayout.class.getSimpleName();
    }

    public static int getMaxCount() {
        return 5;
    }

    public static float[] getAngles(int size) {
        if (size <= 0 || size > ANGLES.length) {
            return null;
        }
        return ANGLES[size - 1];
    }

    public static float[] getPosition(int size, int i, float c, float[] scales) {
        switch (size) {
            case 1:
            	 return layoutOne(i, c, scales);
            case 2:
           	 return layoutTwo(i, c, scales);
            case 3:
           	return layoutThree(i, c, scales);
            case 4:
           	return layoutFour(i, c, scales);
            case 5:
           	return layoutFive(i,c, scales);
            default:
            	 return new float[]{0.0f, 0.0f};
        }
    }

    public static float[] getScales(int size) {
        if (size <= 0 || size > SCALES.length) {
            return null;
        }
        return SCALES[size - 1];
    }

    /**
     * With c 200 and scale 0.9 the side is 180, centred at (10, 10).
     */
    private static float[] layoutOne(int i, float c, float[] scales) {
        float l = scales[0] * c;
        float left = (c - l) / 2.0f;
        return new float[]{left, left};
    }

    /**
     * Two avatars sit on a diagonal, gap apart on each axis, and offset centres their joint box: c
     * 200 gives side 100, gap 65 and offset 17.5, so (17.5, 17.5) and (82.5, 82.5).
     */
    private static float[] layoutTwo(int i, float c, float[] scales) {
        float side = scales[0] * c;
        float gap = scales[1] * side;
        float offset = ((c - side) - gap) / 2.0f;
        switch (i) {
            case 0:
                return new float[]{0.0f + offset, 0.0f + offset};
            case 1:
                return new float[]{gap + offset, gap + offset};
            default:
                return new float[]{0.0f, 0.0f};
        }
    }

    private static float[] layoutThree(int i, float c, float[] scales) {
        float s = scales[0] * c;
        float r = scales[1] * s;
        // With the table's 0.8 factor r is below s, so lift is negative and raises the whole
        // triangle.
        float lift = 0.8f * (r - s);
        float h = 1.0f * r;
        // x1 mirrors x0 about r, so the lower pair sits symmetrically under the top avatar: c 200
        // gives (55, 4.6), (13.43, 76.6) and (96.57, 76.6).
        float x0 = r - (h / 1.73205f);
        float x1 = (2.0f * r) - x0;
        float yOffset = ((c - s) - h) / 2.0f;
        float xOffset = ((c - s) / 2.0f) - r;
        switch (i) {
            case 0:
                return new float[]{r + xOffset, yOffset + lift};
            case 1:
                return new float[]{x0 + xOffset, h + yOffset + lift};
            case 2:
                return new float[]{x1 + xOffset, h + yOffset + lift};
            default:
                return new float[]{0.0f, 0.0f};
        }
    }

    /**
     * A 2x2 grid stepped by r, ordered top-left, top-right, bottom-right, bottom-left; c 200 gives
     * s 86, r 77.4 and offset 18.3.
     */
    private static float[] layoutFour(int i, float c, float[] scales) {
        float s = scales[0] * c;
        float r = scales[1] * s;
        float offset = ((c - s) - r) / 2.0f;
        switch (i) {
            case 0:
                return new float[]{0.0f + offset, 0.0f + offset};
            case 1:
                return new float[]{r + offset, 0.0f + offset};
            case 2:
                return new float[]{r + offset, r + offset};
            case 3:
                return new float[]{0.0f + offset, r + offset};
            default:
                return new float[]{0.0f, 0.0f};
        }
    }

    private static float[] layoutFive(int i, float c, float[] scales) {
        float x1;
        float x2;
        float x3;
        float x4;
        float y0;
        float y1;
        float y2;
        float y3;
        float y4;
        float s = scales[0] * c;
        // With the table's positive scales r is negative, so avatars 1 and 2 fall left of avatar 0
        // and avatars 3 and 4 fall right; c 200 gives s 76, r -60.8, d0 -15.2 and y0 -76.
        float r = -s * scales[1];
        float d0 = -(s + r);
        y0 = r + d0;
        x1 = (float) (((double) r) * Math.cos(0.3316125578789226d));
        y1 = ((float) (((double) r) * Math.sin(0.3141592653589793d))) + d0;
        x2 = (float) (((double) r) * Math.cos(0.9424777960769379d));
        y2 = ((float) ((-((double) r)) * Math.sin(0.9424777960769379d))) + d0;
        x3 = (float) ((-((double) r)) * Math.cos(0.9424777960769379d));
        y3 = ((float) ((-((double) r)) * Math.sin(0.9424777960769379d))) + d0;
        x4 = (float) ((-((double) r)) * Math.cos(0.3316125578789226d));
        y4 = d0 + ((float) (((double) r) * Math.sin(0.3141592653589793d)));
        float yOffset = (((c - s) - y2) - r) / 2.0f;
        // Avatar 0 has x 0, so this offset alone centres it horizontally: 62 for c 200.
        float xOffset = (c - s) / 2.0f;
        switch (i) {
            case 0:
                return new float[]{0.0f + xOffset, yOffset + y0};
            case 1:
                return new float[]{x1 + xOffset, yOffset + y1};
            case 2:
                return new float[]{x2 + xOffset, yOffset + y2};
            case 3:
                return new float[]{x3 + xOffset, yOffset + y3};
            case 4:
                return new float[]{x4 + xOffset, yOffset + y4};
            default:
                return new float[]{0.0f, 0.0f};
        }
    }
}
