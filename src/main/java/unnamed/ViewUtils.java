/*
 * Combines small Android view helpers with a USB descriptor parser. parseDescriptors walks a raw
 * descriptor blob one length-prefixed descriptor at a time. It keeps interfaces, endpoints and
 * video class descriptors only while inside the configuration whose value was requested. Pending
 * format state is carried from each format descriptor to the frame descriptors that follow it, and
 * one interval is chosen per frame. The result bundles interfaces, frame modes, warnings, the UVC
 * version and a SHA-256 hex digest of the whole blob.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class ViewUtils {
	public abstract void setAppearanceLightNavigationBars(boolean light);

	public abstract void setAppearanceLightStatusBars(boolean light);

	public static void beginTrace(String sectionName) {
		// Trace.beginSection rejects names longer than 127 characters, so longer names are cut to
		// their first 127.
		if (sectionName.length() > 127) {
			sectionName = sectionName.substring(0, 127);
		}
		Trace.beginSection(sectionName);
	}

	// Searches the direct children of a ViewGroup, not the group itself.
	public static View findViewInChildren(View view, int id) {
		// A view that is not a group has no children to search, so the result is null.
		if (!(view instanceof ViewGroup)) {
			return null;
		}
		ViewGroup group = (ViewGroup) view;
		int childCount = group.getChildCount();
		for (int index = 0; index < childCount; index++) {
			// findViewById on each child searches that child and its descendants; the first child
			// in index order that matches wins.
			View found = group.getChildAt(index).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Descriptors before the first configuration descriptor, or inside a non-matching
	 * configuration, are only stepped over by length. NoSuchAlgorithmException arises only when
	 * SHA-256 is unavailable.
	 */
	public static DeviceDescriptor parseDescriptors(int configurationValue, byte[] descriptorBytes)
			throws IOException, NoSuchAlgorithmException {
		ArrayList interfaces = new ArrayList<>();
		ArrayList frames = new ArrayList<>();
		ArrayList warnings = new ArrayList<>();
		LinkedHashMap endpointAddresses = new LinkedHashMap<>();
		// bcdUvc keeps 256 unless a header in a subclass-1 video interface supplies a value.
		int bcdUvc = 256;
		// An empty guid or a zero index means there is no usable format, and frame descriptors
		// seen in that state are dropped.
		String pendingFormatGuid = "";
		int offset = 0;
		boolean inSelectedConfiguration = false;
		InterfaceDescriptor currentInterface = null;
		int pendingFormatIndex = 0;

		// Each pass needs both the length byte and the type byte; a single leftover byte ends the
		// loop and is reported below as an incomplete tail.
		while (offset + 2 <= descriptorBytes.length) {
			int descriptorLength = descriptorBytes[offset] & 0xFF;

			// A length under 2 would stall offset, and one past the end would overrun, so either
			// stops parsing with a warning. Example: offset 40 with 10 bytes left and a length of
			// 12 breaks.
			if (descriptorLength < 2 || descriptorLength > descriptorBytes.length - offset) {
				warnings.add("Invalid descriptor length (offset=" + offset + " / length=" + descriptorLength + ").");
				break;
			}

			int nextOffset = offset + descriptorLength;
			byte[] descriptor = ArrayUtils.copyOfRange(descriptorBytes, offset, nextOffset);

			int descriptorType = descriptor[1] & 0xFF; // bDescriptorType

			// A configuration descriptor shorter than 9 bytes, or whose byte 5 is not
			// configurationValue, turns parsing off until a matching one appears; descriptor types
			// not listed here are skipped by length.
			if (descriptorType == 0x02) {
				// Configuration descriptor: only the requested configuration is parsed.
				inSelectedConfiguration = descriptorLength >= 9 && (descriptor[5] & 0xFF) == configurationValue;
				pendingFormatGuid = "";
				pendingFormatIndex = 0;
				currentInterface = null;
			} else if (descriptorType == 0x04) {
				// Interface descriptor
				if (inSelectedConfiguration && descriptorLength >= 9) {
					currentInterface = new InterfaceDescriptor(
							descriptor[2] & 0xFF,
							descriptor[3] & 0xFF,
							descriptor[5] & 0xFF,
							descriptor[6] & 0xFF,
							descriptor[7] & 0xFF);
					interfaces.add(currentInterface);
					// Format state resets for each interface, so frames never pair with a format
					// from another interface.
					pendingFormatIndex = 0;
					pendingFormatGuid = "";
				}
			} else if (descriptorType == 0x05) {
				// Endpoint descriptor
				if (inSelectedConfiguration && descriptorLength >= 7 && currentInterface != null) {
					// Endpoints attach to the most recent interface; an endpoint that comes before
					// any interface is ignored.
					List endpoints = currentInterface.endpoints;
					int address = descriptor[2] & 0xFF;
					byte attributes = descriptor[3];
					int maxPacketSize = HexFormat.readUInt16(4, descriptor);
					int interval = descriptor[6] & 0xFF;
					// attributes & 3 keeps only the two transfer-type bits.
					endpoints.add(new EndpointInfo(address, attributes & 3, maxPacketSize, interval));
				}
			} else if (descriptorType == 0x24) {
				// Class-specific interface descriptor
				if (inSelectedConfiguration && descriptorLength >= 3 && currentInterface != null) {
					int interfaceSubclass = currentInterface.interfaceSubclass;
					// Only class 0x0E interfaces are examined; class-specific descriptors of any
					// other interface are ignored.
					if (currentInterface.interfaceClass == 0x0E) {
						int subtype = descriptor[2] & 0xFF; // bDescriptorSubtype

						if (interfaceSubclass == 1 && subtype == 0x01 && descriptorLength >= 5) {
							bcdUvc = HexFormat.readUInt16(3, descriptor);
						}
						if (interfaceSubclass == 2) {
							// The input header's byte 6 is stored per interface number and later
							// given to frames as their endpoint address; a later header for the
							// same interface replaces it.
							if (subtype == 0x01) {
								if (descriptorLength >= 7) {
									endpointAddresses.put(currentInterface.interfaceNumber, descriptor[6] & 0xFF);
								}
							} else if (subtype == 0x13 || subtype == 0x15) {
								// Clearing the pending format means frames that follow these
								// descriptors are not listed.
								warnings.add("UVC 1.5 compressed format descriptor found. Dedicated startup negotiation unsupported.");
								pendingFormatGuid = "";
								pendingFormatIndex = 0;
							} else if (subtype == 0x04 || subtype == 0x10) {
								// Byte 3 is the format index and bytes 5-20 are the 16-byte GUID.
								if (descriptorLength >= 21) {
									pendingFormatIndex = descriptor[3] & 0xFF;
									byte[] guidBytes = ArrayUtils.copyOfRange(descriptor, 5, 21);
									// A GUID with this common suffix carries a FourCC in its first four bytes.
									if (Arrays.equals(ArrayUtils.copyOfRange(guidBytes, 4, 16),
											new byte[]{0, 0, 16, 0, -128, 0, 0, -86, 0, 56, -101, 113})) {
										Charset charset = CharsetConstants.UTF8;
										pendingFormatGuid = new String(guidBytes, 0, 4, charset);
									} else {
										// Any other GUID is kept as "GUID:" plus the hex of all 16
										// bytes, so its frames still have a non-empty format name.
										pendingFormatGuid = "GUID:".concat(HexFormat.toHex(guidBytes));
									}
								}
							} else if (subtype == 0x06) {
								if (descriptorLength >= 11) {
									pendingFormatIndex = descriptor[3] & 0xFF;
									pendingFormatGuid = "MJPEG";
								}
							} else if (subtype == 0x05 || subtype == 0x07 || subtype == 0x11) {
								// Frames are listed only after a usable format and only when 26
								// bytes or longer. Subtype 0x11 keeps its interval type at byte 21
								// and its default interval at byte 17; the other two keep them at
								// bytes 25 and 21.
								if (pendingFormatIndex > 0 && pendingFormatGuid.length() > 0 && descriptorLength >= 26) {
									int intervalTypeOffset = subtype == 0x11 ? 21 : 25;
									int frameIntervalOffset = subtype == 0x11 ? 17 : 21;
									int frameIntervalType = descriptor[intervalTypeOffset] & 0xFF;
									long frameInterval = HexFormat.readUInt32(frameIntervalOffset, descriptor);

									if (frameIntervalType == 0 && descriptorLength >= 38) {
										// Continuous interval range: pick the one closest to 1000000.
										long minInterval = HexFormat.readUInt32(26, descriptor);
										long maxInterval = HexFormat.readUInt32(30, descriptor);
										long intervalStep = HexFormat.readUInt32(34, descriptor);

										// The range is used only when min is positive and max >=
										// min; otherwise the default interval stands. Example: min
										// 333333, max 2000000 and step 333333 clamp to 1000000,
										// then round down to 333333 + 2*333333 = 999999.
										if (minInterval > 0L && maxInterval >= minInterval) {
											frameInterval = ByteUtils.coerceIn(1000000L, minInterval, maxInterval);
											if (intervalStep > 0L) {
												frameInterval = minInterval + (((frameInterval - minInterval) / intervalStep) * intervalStep);
											}
										}
									} else if (frameIntervalType > 0 && descriptorLength >= frameIntervalType * 4 + 26) {
										// frameIntervalType counts the 4-byte intervals that start
										// at byte 26, and the length check above guarantees all of
										// them fit.
										IndexRange indexRange = ByteUtils.until(0, frameIntervalType);
										List<Long> intervalOptions = new ArrayList<>(IterableUtils.collectionSizeOrDefault(indexRange));
										Iterator iterator = indexRange.iterator();
										while (true) {
											IntRangeIterator indexIterator = (IntRangeIterator) iterator;
											if (!indexIterator.hasMore) {
												break;
											}
											intervalOptions.add(HexFormat.readUInt32(indexIterator.nextInt() * 4 + 26, descriptor));
										}

										List<Long> positiveIntervals = new ArrayList<>();
										for (long interval : intervalOptions) {
											if (interval > 0L) {
												positiveIntervals.add(interval);
											}
										}

										// Picks the smallest interval of at least 666666, else the
										// largest positive one, else 0. Example: {333333, 666666,
										// 1000000} gives 666666, and {166666, 333333} gives
										// 333333.
										List<Long> preferredIntervals = new ArrayList<>();
										for (long interval : positiveIntervals) {
											if (interval >= 666666L) {
												preferredIntervals.add(interval);
											}
										}

										Long preferredMinimum = null;
										for (long interval : preferredIntervals) {
											if (preferredMinimum == null || interval < preferredMinimum) {
												preferredMinimum = interval;
											}
										}

										if (preferredMinimum != null) {
											frameInterval = preferredMinimum;
										} else {
											Long preferredMaximum = null;
											for (long interval : positiveIntervals) {
												if (preferredMaximum == null || interval > preferredMaximum) {
													preferredMaximum = interval;
												}
											}
											frameInterval = preferredMaximum != null ? preferredMaximum : 0L;
										}
									} else {
										// This also covers a continuous range in a descriptor
										// shorter than 38 bytes; an interval of 0 makes the check
										// below drop the frame.
										warnings.add("Incomplete UVC frame interval descriptor.");
										frameInterval = 0L;
									}

									int width = HexFormat.readUInt16(5, descriptor);
									int height = HexFormat.readUInt16(7, descriptor);
									long sourceFrameSize;
									// For subtype 0x11 the 32-bit value at byte 22 is multiplied
									// by height, as a long; otherwise the value at byte 17 is used
									// as is.
									if (subtype == 0x11) {
										sourceFrameSize = HexFormat.readUInt32(22, descriptor) * height;
									} else {
										sourceFrameSize = HexFormat.readUInt32(17, descriptor);
									}

									// Frames with zero width, height or interval are skipped
									// without a warning.
									if (width > 0 && height > 0 && frameInterval > 0L) {
										int interfaceNumber = currentInterface.interfaceNumber;
										// Uses the input header recorded for this interface, or 0
										// if no header was seen before this frame.
										Integer storedAddress = (Integer) endpointAddresses.get(interfaceNumber);
										int endpointAddress = storedAddress != null ? storedAddress.intValue() : 0;
										int frameIndex = descriptor[3] & 0xFF;
										frames.add(new UvcMode(
												interfaceNumber,
												endpointAddress,
												pendingFormatIndex,
												frameIndex,
												pendingFormatGuid,
												width,
												height,
												frameInterval,
												sourceFrameSize
										));
									}
								}
							}
						}
					}
				}
			} else if (descriptorType == 0x30) {
				// SuperSpeed endpoint companion descriptor
				if (inSelectedConfiguration && descriptorLength >= 6 && currentInterface != null) {
					List endpoints = currentInterface.endpoints;
					// The companion descriptor updates the interface's latest endpoint; if there
					// is no endpoint yet, it is ignored.
					EndpointInfo lastEndpoint = (EndpointInfo) (endpoints.isEmpty() ? null : endpoints.get(endpoints.size() - 1));
					if (lastEndpoint != null) {
						lastEndpoint.bytesPerInterval = HexFormat.readUInt16(4, descriptor);
					}
				}
			}

			// The offset advances even for skipped types, so unknown descriptors are stepped over.
			offset = nextOffset;
		}

		// Added only while warnings is still empty, so any earlier warning, including the
		// bad-length one, suppresses it.
		if (offset != descriptorBytes.length && warnings.isEmpty()) {
			warnings.add("Incomplete descriptor tail.");
		}

		// bcdDevice of a leading device descriptor
		int bcdDevice = descriptorBytes.length >= 14 && (descriptorBytes[1] & 0xFF) == 0x01
				? HexFormat.readUInt16(12, descriptorBytes)
				: 0;
		// The digest covers the whole input, not just the selected configuration.
		byte[] digestBytes = MessageDigest.getInstance("SHA-256").digest(descriptorBytes);
		digestBytes.getClass();
		String str = HexFormat.toHex(digestBytes);
		List frameList = CollectionUtils.toList(frames);
		return new DeviceDescriptor(configurationValue, bcdDevice, bcdUvc, str, interfaces, frameList, warnings);
	}

	public static PorterDuff.Mode getPorterDuffMode(int mode) {
		// Codes 3, 5, 9, 14, 15 and 16 map to named modes; any other code falls back to SRC_IN.
		return switch (mode) {
			case 3 -> PorterDuff.Mode.SRC_OVER;
			case 5 -> PorterDuff.Mode.SRC_IN;
			case 9 -> PorterDuff.Mode.SRC_ATOP;
			case 14 -> PorterDuff.Mode.MULTIPLY;
			case 15 -> PorterDuff.Mode.SCREEN;
			case 16 -> PorterDuff.Mode.ADD;
			default -> PorterDuff.Mode.SRC_IN;
		};
	}
}
