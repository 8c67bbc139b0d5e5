// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
package javax.microedition.m3g;

public class Background extends Object3D {
    int color;
    boolean colorClear = true;

    public void setColor(int argb) {
        color = argb;
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    /**
     * Ignored in this stub, unlike M3G.
     */
    public void setDepthClearEnable(boolean enable) {
    }
}
