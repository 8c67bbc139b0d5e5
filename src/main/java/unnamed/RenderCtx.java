/*
 * Caches objects in a 2048-slot table indexed by resource id: PNGs as RGBA Image2D, and M3G files
 * as their first root object, tagged with a group. unload clears by group. A failed load leaves
 * the slot null, so it is tried again on the next request.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;

// Loaded resources by id: images from /<id>.png, scene parts from /<id>.m3g, each in a group.
final class RenderCtx {
    private final Object[] objects = new Object[2048];

    private final byte[] groups = new byte[2048];

    final Image2D getImage(int id) {
        if (this.objects[id] == null) {
            try {
                this.objects[id] = new Image2D(Image2D.RGBA, Image.createImage("/" + id + ".png"));
            } catch (IOException e) {
            }
        }
        return (Image2D) this.objects[id];
    }

    final void preload(int id, int group) {
        if (this.objects[id] == null) {
            try {
                // loadNode casts this object, so the file's first root must be a Node.
                this.objects[id] = Loader.load("/" + id + ".m3g")[0];
                this.groups[id] = (byte) group;
            } catch (IOException e) {
            }
        }
    }

    final Node loadNode(int id) {
        preload(id, 0);
        return (Node) this.objects[id];
    }

    final Mesh loadMesh(int id) {
        return (Mesh) loadNode(id);
    }

    /**
     * getImage never sets a group, so images keep group 0 and unload(0) drops them as well.
     */
    final void unload(int group) {
        for (int n = 0; n < this.objects.length; n++) {
            if (this.groups[n] == group)
                this.objects[n] = null;
        }
    }
}
