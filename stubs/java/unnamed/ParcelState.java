// Stand-in for a Parcelable saved-state class (R8-renamed); only its class literal is used.
package unnamed;

public final class ParcelState {
}
