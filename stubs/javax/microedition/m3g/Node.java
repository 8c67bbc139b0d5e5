// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    private boolean rendering = true;

    public void setRenderingEnable(boolean enable) {
        rendering = enable;
    }

    public boolean isRenderingEnabled() {
        return rendering;
    }

    public Node getParent() {
        return parent;
    }
}
