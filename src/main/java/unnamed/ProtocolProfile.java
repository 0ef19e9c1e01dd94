/*
 * Holds a USB device profile: vid, pid, bcdDevice and a descriptor SHA-256 string, plus interface
 * number, alternate and endpointIn values, and start and stop lists. All fields are final and set
 * once by the constructor. Equality and hashing cover all ten fields, so two profiles match only
 * when every field agrees, with the lists compared element by element in order.
 */
package unnamed;

import java.util.ArrayList;

public final class ProtocolProfile {
	public final String name;
	public final int vid;
	public final int pid;
	public final int bcdDevice;
	public final String descriptorSha256;
	public final int interfaceNumber;
	public final int alternate;
	public final int endpointIn;
	/**
	 * Raw ArrayLists are stored by reference, so later changes to the passed lists show through
	 * this profile and change its hash.
	 */
	public final ArrayList start;
	public final ArrayList stop;

	public ProtocolProfile(String name, int vid, int pid, int bcdDevice, String descriptorSha256,
						   int interfaceNumber, int alternate, int endpointIn, ArrayList start, ArrayList stop) {
		this.name = name;
		this.vid = vid;
		this.pid = pid;
		this.bcdDevice = bcdDevice;
		this.descriptorSha256 = descriptorSha256;
		this.interfaceNumber = interfaceNumber;
		this.alternate = alternate;
		this.endpointIn = endpointIn;
		this.start = start;
		this.stop = stop;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ProtocolProfile)) {
			return false;
		}
		ProtocolProfile protocolProfile = (ProtocolProfile) obj;
		// The ints are compared by value and the other fields by equals; a null name,
		// descriptorSha256, start or stop on this side can throw NullPointerException instead of
		// returning false.
		return this.name.equals(protocolProfile.name) && this.vid == protocolProfile.vid
				&& this.pid == protocolProfile.pid
				&& this.bcdDevice == protocolProfile.bcdDevice
				&& this.descriptorSha256.equals(protocolProfile.descriptorSha256)
				&& this.interfaceNumber == protocolProfile.interfaceNumber
				&& this.alternate == protocolProfile.alternate
				&& this.endpointIn == protocolProfile.endpointIn
				&& this.start.equals(protocolProfile.start)
				&& this.stop.equals(protocolProfile.stop);
	}

	@Override
	public final int hashCode() {
		// Each field is chained in declaration order with multiplier 31: the ints and the SHA-256
		// string go through HashCombiner and the lists through their own hashCode, which keeps the
		// hash in line with equals.
		int nameHash = this.name.hashCode() * 31;
		int vidHash = HashCombiner.hashCombine(this.vid, nameHash, 31);
		int pidHash = HashCombiner.hashCombine(this.pid, vidHash, 31);
		int bcdDeviceHash = HashCombiner.hashCombine(this.bcdDevice, pidHash, 31);
		int sha256Hash = HashCombiner.hashCombineString(this.descriptorSha256, bcdDeviceHash, 31);
		int interfaceNumberHash = HashCombiner.hashCombine(this.interfaceNumber, sha256Hash, 31);
		int alternateHash = HashCombiner.hashCombine(this.alternate, interfaceNumberHash, 31);
		int endpointInHash = HashCombiner.hashCombine(this.endpointIn, alternateHash, 31);
		int startHash = (this.start.hashCode() + endpointInHash) * 31;
		return this.stop.hashCode() + startHash;
	}

	@Override
	public final String toString() {
		return "ProtocolProfile(name=" + this.name + ", vid=" + this.vid + ", pid=" + this.pid
				+ ", bcdDevice=" + this.bcdDevice + ", descriptorSha256=" + this.descriptorSha256
				+ ", interfaceNumber=" + this.interfaceNumber + ", alternate=" + this.alternate
				+ ", endpointIn=" + this.endpointIn + ", start=" + this.start + ", stop=" + this.stop + ")";
	}

}
