// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * Only clear paints, filling the viewport with the background colour; setCamera and render do
 * nothing here, unlike M3G, which draws the scene.
 */
public class Graphics3D {
    private static final Graphics3D instance = new Graphics3D();
    private Graphics target;
    private int x, y, width, height;

    public static Graphics3D getInstance() {
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void clear(Background background) {
        if (background == null || background.colorClear) {
            target.setColor(background == null ? 0 : background.color);
            target.fillRect(x, y, width, height);
        }
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void render(Node node, Transform transform) {
    }
}
