// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {
    private final Appearance appearance = new Appearance();

    Mesh() {
    }

    /**
     * Index ignored, unlike M3G.
     */
    public Appearance getAppearance(int index) {
        return appearance;
    }
}
