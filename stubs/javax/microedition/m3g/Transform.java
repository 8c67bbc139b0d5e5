// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
package javax.microedition.m3g;

public class Transform {
    private final float[] matrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

    public void set(float[] m) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void postScale(float x, float y, float z) {
        for (int row = 0; row < 4; row++) {
            matrix[row * 4] *= x;
            matrix[row * 4 + 1] *= y;
            matrix[row * 4 + 2] *= z;
        }
    }
}
