/*
 * Reports whether RenderCtx can load and cache an image id, and draws square frames from icon
 * sheets, each sheet cached after its first load.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Loading of the resources the loading screen counts, and icons from sheets of square frames.
final class Hud {
    private static final Image[] sheets = new Image[16];

    static boolean loadResource(RenderCtx renderCtx, int id) {
        return renderCtx.getImage(id) != null;
    }

    static void drawIcon(Graphics graphics, int sheet, int frame, int x, int y) {
        if (frame < 0)
            return;
        try {
            if (sheets[sheet] == null)
                sheets[sheet] = Image.createImage("/" + sheet + ".png");
        } catch (IOException e) {
            // A sheet that fails to load draws nothing, and the load is tried again on the next
            // call.
            return;
        }
        // Frames lie side by side and are as wide as the sheet is tall; on a 16-pixel-high sheet,
        // frame 3 starts at x 48.
        int size = sheets[sheet].getHeight();
        graphics.drawRegion(sheets[sheet], frame * size, 0, size, size, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
