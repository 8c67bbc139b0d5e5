// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    private final Image2D image;

    /**
     * Accepts null, unlike M3G.
     */
    public Texture2D(Image2D image) {
        this.image = image;
    }
}
