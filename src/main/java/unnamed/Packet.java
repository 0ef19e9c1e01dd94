/*
 * Value holder for a byte payload with an optional detail, command and parameter. It gives
 * field-wise equality, a 31-based hash and a readable string form.
 */
package unnamed;

import java.util.Arrays;

public final class Packet {
	public final byte[] video;
	public final String detail;
	public final Integer command;
	public final Integer parameter;

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Packet)) {
			return false;
		}
		Packet packet = (Packet) other;
		if (!ByteUtils.areEqual(this.video, packet.video)) {
			return false;
		}
		if (!ByteUtils.areEqual(this.detail, packet.detail)) {
			return false;
		}
		if (!ByteUtils.areEqual(this.command, packet.command)) {
			return false;
		}
		if (!ByteUtils.areEqual(this.parameter, packet.parameter)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// The hash folds video, detail, command and parameter in that order, using multiplier 31;
		// the array is hashed by its contents, and a null command or parameter adds 0.
		int videoHash = Arrays.hashCode(this.video) * 31;
		int detailHash = HashCombiner.hashCombineString(this.detail, videoHash, 31);
		Integer command = this.command;
		int commandHash = (detailHash + (command == null ? 0 : command.hashCode())) * 31;
		Integer parameter = this.parameter;
		return commandHash + (parameter != null ? parameter.hashCode() : 0);
	}

	@Override
	public final String toString() {
		return "Packet(video=" + Arrays.toString(this.video) + ", detail=" + this.detail
				+ ", command=" + this.command
				+ ", parameter=" + this.parameter + ")";
	}

	public Packet(byte[] video, String detail, Integer command, Integer parameter) {
		// video must be non-null; getClass throws NullPointerException before any field is set.
		video.getClass();

		this.video = video;
		this.detail = detail;
		this.command = command;
		this.parameter = parameter;
	}

	// Bits 1, 4 and 8 of defaults replace video, command and parameter with their default values.
	public Packet(byte[] video,
				  String detail, Integer command, Integer parameter, int defaults) {
		// Example: defaults 5 (bits 1 and 4) gives an empty array and a null command, while detail
		// and parameter are kept.
		this((defaults & 1) != 0 ? new byte[0] : video, detail, (defaults & 4) != 0 ? null : command, (defaults & 8) != 0 ? null : parameter);
	}
}
