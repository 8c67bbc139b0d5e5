// Stand-in for JSR-184 (M3G), which no registry serves: holds the scene as data, draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    /**
     * Accepts parented children, unlike M3G.
     */
    public void addChild(Node child) {
        children.addElement(child);
        child.parent = this;
    }

    public void removeChild(Node child) {
        if (children.removeElement(child))
            child.parent = null;
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }
}
