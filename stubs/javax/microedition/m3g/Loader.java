// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
// Without an M3G parser, every file that exists loads as one Mesh.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException(name);
        in.close();
        return new Object3D[] { new Mesh() };
    }
}
