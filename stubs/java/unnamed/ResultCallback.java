// Stand-in for androidx.activity.result ActivityResultCallback and androidx.core Consumer (R8-merged).
package unnamed;

public interface ResultCallback {
    void accept(Object result);
}
