/*
 * Holds one vendor control transfer as a value: the setup fields, the outgoing data, the reply
 * length and the expected reply bytes. equals and hashCode compare both byte arrays by content, so
 * two steps built from equal bytes match and collide in hash sets.
 */
package unnamed;

import java.util.Arrays;

/**
 * Profile step that sends one vendor control request; for IN requests (bit 7 of requestType) the reply of
 * length bytes must equal expectedResponse.
 */
public final class ControlStep implements ProfileStep {
    public final int requestType;
    public final int request;
    public final int value;
    public final int index;
    public final byte[] data;
    public final int length;
    public final byte[] expectedResponse;

    public ControlStep(int requestType, int request, int value, int index, byte[] data, int length,
                       byte[] expectedResponse) {
        this.requestType = requestType;
        this.request = request;
        this.value = value;
        this.index = index;
        this.data = data;
        this.length = length;
        this.expectedResponse = expectedResponse;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ControlStep)) {
            return false;
        }
        ControlStep other = (ControlStep) obj;
        // Arrays.equals compares contents, not references; two null arrays count as equal, while a
        // null array never equals a non-null one.
        return this.requestType == other.requestType && this.request == other.request
                && this.value == other.value && this.index == other.index
                && Arrays.equals(this.data, other.data) && this.length == other.length
                && Arrays.equals(this.expectedResponse, other.expectedResponse);
    }

    @Override
    public int hashCode() {
        // Chains every field that equals checks with the multiplier 31, so equal steps always give
        // equal hashes; Arrays.hashCode returns 0 for a null array.
        int hash = ((this.requestType * 31 + this.request) * 31 + this.value) * 31 + this.index;
        hash = (hash * 31 + Arrays.hashCode(this.data)) * 31 + this.length;
        return hash * 31 + Arrays.hashCode(this.expectedResponse);
    }

    @Override
    public String toString() {
        // The byte arrays are left out because arrays print only as identity strings.
        return "ControlStep(requestType=" + this.requestType + ", request=" + this.request + ", value=" + this.value
                + ", index=" + this.index + ", length=" + this.length + ")";
    }
}
