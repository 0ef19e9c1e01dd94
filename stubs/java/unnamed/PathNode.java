// Stand-in for androidx.core PathParser.PathDataNode (R8-renamed).
package unnamed;

public final class PathNode {
    public final char type;
    public final float[] params;

    public PathNode(char type, float[] params) {
        this.type = type;
        this.params = params;
    }
}
