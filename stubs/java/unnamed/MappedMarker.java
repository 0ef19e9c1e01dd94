// Stand-in for kotlin.jvm.internal.markers.KMappedMarker (R8-renamed).
package unnamed;

public interface MappedMarker {
}
