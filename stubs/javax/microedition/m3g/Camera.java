// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
package javax.microedition.m3g;

public class Camera extends Node {
    private final float[] perspective = new float[4];

    /**
     * No range checks, unlike M3G.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        perspective[0] = fovy;
        perspective[1] = aspectRatio;
        perspective[2] = near;
        perspective[3] = far;
    }
}
