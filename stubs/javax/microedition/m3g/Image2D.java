// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGBA = 100;
    private final Object image;

    /**
     * Format goes unchecked, unlike M3G.
     */
    public Image2D(int format, Object image) {
        this.image = image;
    }
}
