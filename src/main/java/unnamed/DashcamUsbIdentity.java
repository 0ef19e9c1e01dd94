/*
 * Immutable description of a USB device by vendor id, product id, product name, bcdDevice and a
 * descriptor SHA-256 string. It offers value equality over all five fields and a JSON form for
 * export.
 */
package unnamed;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DashcamUsbIdentity {
    public final int vendorId;

    public final int productId;

    public final String productName;

    public final int bcdDevice;

    public final String descriptorSha256;

    public DashcamUsbIdentity(int vendorId, int productId, String productName, int bcdDevice, String descriptorSha256) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.productName = productName;
        this.bcdDevice = bcdDevice;
        this.descriptorSha256 = descriptorSha256;
    }

    /**
     * The product name goes through TextSearch.trim and ByteUtils.listOf into a productNames
     * array, and the hash is lower-cased with Locale.ROOT so the output does not vary with the
     * device locale; productName and descriptorSha256 must be non-null here.
     */
    public final JSONObject toJson() throws JSONException {
        return new JSONObject().put("vendorId", this.vendorId).put("productId", this.productId).put("productNames", new JSONArray(ByteUtils.listOf(TextSearch.trim(this.productName).toString()))).put("bcdDevice", this.bcdDevice).put("descriptorSha256", this.descriptorSha256.toLowerCase(Locale.ROOT));
    }

    /**
     * The hash strings are compared case-sensitively, so two identities whose hashes differ only
     * in letter case are unequal even though toJson writes both in lower case.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof DashcamUsbIdentity) && this.vendorId == ((DashcamUsbIdentity) obj).vendorId && this.productId == ((DashcamUsbIdentity) obj).productId && this.productName.equals(((DashcamUsbIdentity) obj).productName) && this.bcdDevice == ((DashcamUsbIdentity) obj).bcdDevice && this.descriptorSha256.equals(((DashcamUsbIdentity) obj).descriptorSha256);
        }
        return true;
    }

    public final int hashCode() {
        // Folds vendorId, productId, productName and bcdDevice in that order through HashCombiner
        // with multiplier 31, then adds the hash string's hashCode, covering the same fields that
        // equals compares.
        return this.descriptorSha256.hashCode() + HashCombiner.hashCombine(this.bcdDevice, HashCombiner.hashCombineString(this.productName, HashCombiner.hashCombine(this.productId, Integer.hashCode(this.vendorId) * 31, 31), 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("DashcamUsbIdentity(vendorId=");
        sb.append(this.vendorId);
        sb.append(", productId=");
        sb.append(this.productId);
        sb.append(", productName=");
        sb.append(this.productName);
        sb.append(", bcdDevice=");
        sb.append(this.bcdDevice);
        sb.append(", descriptorSha256=");
        sb.append(this.descriptorSha256);
        sb.append(")");
        return sb.toString();
    }
}
