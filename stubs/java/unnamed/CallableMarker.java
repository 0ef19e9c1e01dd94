// Stand-in for kotlin.reflect.KCallable, a marker (R8-renamed).
package unnamed;

public interface CallableMarker {
}
