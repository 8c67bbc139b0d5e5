// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private final float[] scale = { 1, 1, 1 };
    private final float[] orientation = { 0, 0, 0, 1 };

    public void setScale(float x, float y, float z) {
        scale[0] = x;
        scale[1] = y;
        scale[2] = z;
    }

    /**
     * Zero axis accepted, unlike M3G.
     */
    public void setOrientation(float angle, float x, float y, float z) {
        orientation[0] = angle;
        orientation[1] = x;
        orientation[2] = y;
        orientation[3] = z;
    }
}
