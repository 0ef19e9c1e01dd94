/*
 * Value record for a batch with an id, a prefix, a parts list and a missingApks list. It gives
 * field-wise equality, a 31-based hash and a readable string form.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class UploadBatch {
	public final String id;

	public final ArrayList parts;

	public final List missingApks;

	public final String prefix;

	public UploadBatch(String id, ArrayList parts, List missingApks, String prefix) {
		// id and prefix must be non-null, since getClass throws otherwise; parts and missingApks
		// are not checked, but equals and hashCode dereference them.
		id.getClass();
		prefix.getClass();

		this.id = id;
		this.parts = parts;
		this.missingApks = missingApks;
		this.prefix = prefix;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UploadBatch)) {
			return false;
		}
		UploadBatch uploadBatch = (UploadBatch) obj;
		return ByteUtils.areEqual(this.id, uploadBatch.id) && this.parts.equals(uploadBatch.parts)
				&& this.missingApks.equals(uploadBatch.missingApks) && ByteUtils.areEqual(
				this.prefix, uploadBatch.prefix);
	}

	@Override
	public final int hashCode() {
		// Hashes id, parts, missingApks and prefix in that order with multiplier 31, the same
		// fields equals compares.
		return this.prefix.hashCode() + ((this.missingApks.hashCode() + ((this.parts.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31);
	}

	@Override
	public final String toString() {
		return "UploadBatch(id=" + this.id + ", parts=" + this.parts + ", missingApks=" + this.missingApks
				+ ", prefix=" + this.prefix + ")";
	}
}
