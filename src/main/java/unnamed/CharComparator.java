package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixvenix.usbvideoprobe.R;
import com.google.android.material.appbar.MaterialToolbar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class CharComparator {

    /**
     * Row-major 3x3 matrix. Multiplying it by an XYZ column vector gives the three cone-response
     * (LMS) components, one per row.
     */
    public static final float[][] XYZ_TO_LMS = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };

    /**
     * Row-major 3x3 matrix that maps LMS components back to XYZ, taking the opposite direction to
     * XYZ_TO_LMS.
     */
    public static final float[][] LMS_TO_XYZ = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.0158415f, -0.03412294f, 1.0499644f}
    };

    /**
     * Reference white in XYZ, scaled so that Y is 100. argbFromL multiplies its normalised x, y
     * and z by these three entries.
     */
    public static final float[] D65_WHITE_POINT = {95.047f, 100.0f, 108.883f};

    /**
     * Row-major matrix from linear sRGB to XYZ. The middle row holds the luminance weights 0.2126,
     * 0.7152 and 0.0722, so channels put through linearizeChannel (range 0 to 100) give a Y in
     * that same range.
     */
    public static final float[][] SRGB_TO_XYZ = {
            {0.41233894f, 0.35762063f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.9503448f}
    };

    /**
     * One LayoutMeasure instance shared by all callers. The resolve methods in this class do not
     * use it; each of their measure calls allocates a fresh LayoutMeasure.
     */
    public static final LayoutMeasure SHARED_MEASURE = new LayoutMeasure();

    /**
     * wrapWithTheme reads both entries. A non-zero resource id at index 0 wins, and index 1 is
     * used only when index 0 is zero.
     */
    public static final int[] THEME_ATTRS = new int[] {
            android.R.attr.theme,
            R.attr.theme
    };

    /**
     * A single attribute. Its resource id decides whether wrapWithTheme creates a wrapper at all:
     * zero means the context is returned as is.
     */
    public static final int[] OVERLAY_ATTRS = new int[] {
            R.attr.materialThemeOverlay
    };

    /**
     * Keys into the CreationExtras map. createSavedStateHandle looks up the registry owner, the
     * store owner and the default arguments under the three keys below.
     */
    public static final ExtrasKey CREATION_EXTRAS_KEY = new ExtrasKey((byte) 13);
    public static final ExtrasKey SAVED_STATE_REGISTRY_OWNER_KEY = new ExtrasKey((byte) 20);
    public static final ExtrasKey VIEW_MODEL_STORE_OWNER_KEY = new ExtrasKey((byte) 21);
    public static final ExtrasKey DEFAULT_ARGS_KEY = new ExtrasKey((byte) 19);
    public static final TaggedObject TAGGED_OBJECT = new TaggedObject((byte) 7);
    public static final CompressionFallback defaultFlags = new MultiCallback((byte) 13);

    public CharComparator(CharComparator original) {
        new Rect();
    }

    /**
     * Positions every widget whose left or right edge is attached to this widget, then recurses
     * into each one it placed. The horizontalResolved flag makes the method a no-op on repeat
     * calls, and level only grows by one per recursion step. Left-anchor dependents are processed
     * first, then right-anchor dependents, and both passes apply the same per-child rules.
     */
    public static void resolveHorizontal(int level, Measurer measurer, Widget widget, boolean optimize) {
        if (!widget.horizontalResolved) {
            // Containers are excluded here. A leaf widget is measured only when it needs it and
            // its size can actually be determined, so that the anchor values read next reflect its
            // current size.
            if (!(widget instanceof WidgetContainer) && widget.needsMeasure() && hasKnownDimensions(widget)) {
                WidgetContainer.measure(widget, measurer, new LayoutMeasure());
            }
            Anchor left = widget.getAnchor(2);
            Anchor right = widget.getAnchor(4);
            // Both edge values are read once, before any child moves, and every child in the loops
            // below is offset from these snapshots.
            int leftValue = left.getValue();
            int rightValue = right.getValue();
            HashSet leftDependents = left.dependents;
            // An anchor that is not yet resolved has no final value, so its dependents are left
            // for a later call that finds it resolved.
            if (leftDependents != null && left.resolved) {
                for (Anchor anchor : (HashSet<Anchor>) leftDependents) {
                    Widget child = anchor.owner;
                    int nextLevel = level + 1;
                    boolean canMeasure = hasKnownDimensions(child);
                    Anchor childLeft = child.leftAnchor;
                    Anchor childRight = child.rightAnchor;
                    // The child is measured before any decision is made, so that the getWidth
                    // calls below use its measured size rather than a stale one.
                    if (child.needsMeasure() && canMeasure) {
                        WidgetContainer.measure(child, measurer, new LayoutMeasure());
                    }
                    // True when the opposite side of the child is already resolved.
                    boolean bothSidesResolved;
                    Anchor opposite;
                    // Worked cases: the child is attached by its left edge and its right target is
                    // resolved gives true; attached by its right edge and its left target is
                    // resolved gives true; any other combination gives false.
                    if (anchor != childLeft || (opposite = childRight.target) == null || !opposite.resolved) {
                        if (anchor == childRight) {
                            Anchor leftTarget = childLeft.target;
                            bothSidesResolved = leftTarget != null && leftTarget.resolved;
                        } else {
                            bothSidesResolved = false;
                        }
                    } else {
                        bothSidesResolved = true;
                    }
                    int behavior = child.dimensionBehaviors[0];
                    // Behaviour 3 with an unmeasurable size is the match-constraint path. The
                    // child is placed only when its min and max are non-negative, it is gone or
                    // uses mode 0 without a ratio, it is not in a chain and both sides are
                    // resolved; in every other case it is still skipped.
                    if (behavior == 3 && !canMeasure) {
                        if (child.maxWidth >= 0 && child.minWidth >= 0
                                && (child.visibility == 8 || child.horizontalMatchConstraint == 0 && child.dimensionRatio == 0.0F)
                                && !child.inHorizontalChain() && bothSidesResolved) {
                            resolveHorizontalMatchConstraint(nextLevel, widget, measurer, child, optimize);
                        }
                        continue;
                    }
                    // A child that still needs measuring has no reliable width, so placing it now
                    // would use a wrong size.
                    if (child.needsMeasure()) {
                        continue;
                    }
                    // Attached only by its left edge: for example a leftValue of 100, a margin of
                    // 8 and a width of 50 place the child from 108 to 158.
                    if (anchor == childLeft && childRight.target == null) {
                        int position = childLeft.getMargin() + leftValue;
                        child.setHorizontalPosition(position, child.getWidth() + position);
                        resolveHorizontal(nextLevel, measurer, child, optimize);
                        continue;
                    }
                    // A child's right edge attached to this widget's left edge sits a margin
                    // before it: with a leftValue of 100, a margin of 8 and a width of 50 the
                    // child spans 42 to 92.
                    if (anchor == childRight && childLeft.target == null) {
                        int position = leftValue - childRight.getMargin();
                        child.setHorizontalPosition(position - child.getWidth(), position);
                        resolveHorizontal(nextLevel, measurer, child, optimize);
                        continue;
                    }
                    // Children attached on both sides are centred by bias. Chained children are
                    // not positioned here.
                    if (bothSidesResolved && !child.inHorizontalChain()) {
                        resolveHorizontalCentered(nextLevel, measurer, child, optimize);
                    }
                }
            }
            // For a GuideWidget only the left-anchor dependents are propagated, and
            // horizontalResolved stays false, so a later call walks the guide again.
            if (!(widget instanceof GuideWidget)) {
                HashSet rightDependents = right.dependents;
                if (rightDependents != null && right.resolved) {
                    for (Anchor anchor : (HashSet<Anchor>) rightDependents) {
                        Widget child = anchor.owner;
                        int nextLevel = level + 1;
                        boolean canMeasure = hasKnownDimensions(child);
                        Anchor childLeft = child.leftAnchor;
                        Anchor childRight = child.rightAnchor;
                        if (child.needsMeasure() && canMeasure) {
                            WidgetContainer.measure(child, measurer, new LayoutMeasure());
                        }
                        boolean bothSidesResolved;
                        Anchor opposite;
                        if (anchor != childLeft || (opposite = childRight.target) == null || !opposite.resolved) {
                            if (anchor == childRight) {
                                Anchor leftTarget = childLeft.target;
                                bothSidesResolved = leftTarget != null && leftTarget.resolved;
                            } else {
                                bothSidesResolved = false;
                            }
                        } else {
                            bothSidesResolved = true;
                        }
                        int behavior = child.dimensionBehaviors[0];
                        if (behavior == 3 && !canMeasure) {
                            if (child.maxWidth >= 0 && child.minWidth >= 0
                                    && (child.visibility == 8 || child.horizontalMatchConstraint == 0 && child.dimensionRatio == 0.0F)
                                    && !child.inHorizontalChain() && bothSidesResolved) {
                                resolveHorizontalMatchConstraint(nextLevel, widget, measurer, child, optimize);
                            }
                            continue;
                        }
                        if (child.needsMeasure()) {
                            continue;
                        }
                        // Same one-sided placement as in the left pass, but measured from this
                        // widget's right edge value.
                        if (anchor == childLeft && childRight.target == null) {
                            int position = childLeft.getMargin() + rightValue;
                            child.setHorizontalPosition(position, child.getWidth() + position);
                            resolveHorizontal(nextLevel, measurer, child, optimize);
                            continue;
                        }
                        if (anchor == childRight && childLeft.target == null) {
                            int position = rightValue - childRight.getMargin();
                            child.setHorizontalPosition(position - child.getWidth(), position);
                            resolveHorizontal(nextLevel, measurer, child, optimize);
                            continue;
                        }
                        if (bothSidesResolved && !child.inHorizontalChain()) {
                            resolveHorizontalCentered(nextLevel, measurer, child, optimize);
                        }
                    }
                }
                // Set only after both passes have finished. Any later call for this widget returns
                // at once.
                widget.horizontalResolved = true;
            }
        }
    }

    /**
     * Summarises an APK's identity as package name, long version code, version name, minimum SDK
     * and the set of signer certificate digests. A missing signingInfo or signer array gives an
     * empty digest set, and a null versionName becomes an empty string. Without applicationInfo no
     * summary is built.
     */
    public static PackageSummary buildPackageSummary(PackageInfo packageInfo) throws IOException, NoSuchAlgorithmException {
        SigningInfo signingInfo = packageInfo.signingInfo;
        Signature[] signatures;
        if (signingInfo != null) {
            signatures = signingInfo.getApkContentsSigners();
        } else {
            signatures = null;
        }

        if (signatures == null) {
            signatures = new Signature[0];
        }

        ArrayList certificateDigests = new ArrayList(signatures.length);
        for (Signature signature : signatures) {
            // A fresh SHA-256 digest object per signature, so no digest state carries over between
            // certificates. The input is the certificate's encoded bytes.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            digest.getClass();

            // Each 32-byte digest becomes a string through ArrayUtils.joinToString with the
            // Errors((byte) 0) element transform.
            String certificateDigest = ArrayUtils.joinToString(digest, new Errors((byte) 0));
            certificateDigests.add(certificateDigest);
        }

        // A set makes the later signer comparison in verifyUpdatePackage independent of
        // certificate order and of duplicate signers.
        Set certificateDigestSet = CollectionUtils.toSet(certificateDigests);

        String a = packageInfo.packageName;
        // requireNonNull throws a NullPointerException with the message "packageName" here.
        if (a == null) {
            requireNonNull(a, "packageName");
        }

        // getLongVersionCode folds the major version into the high bits, so versions are compared
        // as one long.
        long b = packageInfo.getLongVersionCode();
        String c = packageInfo.versionName;
        if (c == null) {
            c = "";
        }

        ApplicationInfo appInfo = packageInfo.applicationInfo;
        int d;
        if (appInfo != null) {
            d = appInfo.minSdkVersion;
        } else {
            // The minimum SDK is needed for the compatibility check in verifyUpdatePackage, so a
            // package without application info is reported as unreadable.
            Errors.failState("Unable to read the APK's minimum Android version.");
            return null;
        }

        return new PackageSummary(a, b, c, d, certificateDigestSet);
    }

    /**
     * Converts a CIE L* lightness into an opaque grey ARGB colour. Because a grey has a* and b* of
     * zero, x, y and z all derive from the same fy. Worked example for L* = 50: fy = 66/116 ≈
     * 0.5690, its cube ≈ 0.1842, so the XYZ values passed on are about 17.51, 18.42 and 20.06.
     */
    public static int argbFromL(float lStar) {
        // Values outside 1 to 99 are clamped to pure black or pure white instead of being
        // converted.
        if (lStar < 1f) {
            return 0xff000000;
        }
        if (lStar > 99f) {
            return 0xffffffff;
        }
        float fy = (lStar + 16f) / 116f;
        final float y = lStar > 8f ? fy * fy * fy : lStar / 903.2963f;
        final float cube = fy * fy * fy;
        // 0.008856452 is the cube threshold matching the L* = 8 cut. Below it, x and z also use
        // the linear segment.
        final boolean cubeExceedEpsilon = cube > 0.008856452f;
        final float x = cubeExceedEpsilon ? cube : (fy * 116f - 16f) / 903.2963f;
        final float z = !cubeExceedEpsilon ? (fy * 116f - 16f) / 903.2963f : cube;

        // Scale by the D65 white point to get CIE XYZ.
        final float[] whitePoint = D65_WHITE_POINT;
        return ColorMath.argbFromXyz(x * whitePoint[0], y * whitePoint[1], z * whitePoint[2]);
    }

    /**
     * Pulls one JPEG out of the region that starts at capture and spans length bytes. A zero
     * length returns an idle packet with code 13. On success the packet carries the bytes from the
     * start marker through the end marker, tagged with code 12. Worked example: with capture 16,
     * the marker at offset 1 and an end of 1017, bytes 17 to 1016 are copied and the detail
     * reports 1000 bytes.
     */
    public static Packet extractJpeg(byte[] bytes, int capture, int length, String name) {
        if (length == 0) {
            return new Packet(null, name.concat(" idle"), null, null, 13);
        }

        // The declared region must lie inside the array. The subtraction form avoids overflowing
        // capture + length.
        if (capture < 0 || length > bytes.length - capture) {
            Errors.fail("Failed requirement.");
            return null;
        }

        // The JPEG start marker may begin at one of the first three offsets.
        Integer jpegStart = null;
        IntRangeIterator progression = (IntRangeIterator) new IndexRange(0, 2, 1).iterator();
        while (progression.hasMore) {
            int start = ((Number) progression.next()).intValue();
            // start + 1 < length keeps both bytes of the marker inside the declared region, not
            // just inside the array.
            if (start + 1 < length && HexFormat.readUInt16(start + capture, bytes) == 55551) {
                jpegStart = start;
                break;
            }
        }

        if (jpegStart == null) {
            // No marker at any tried offset is reported through ParseResultHolder.mismatch under
            // this name, not as an error.
            return new ParseResultHolder().mismatch(name);
        }

        int jpegStartOffset = capture + jpegStart.intValue();
        ValuePair jpegEnd = findJpegMarkers(jpegStartOffset, bytes);
        if (jpegEnd == null) {
            Errors.fail(name.concat(" JPEG incomplete."));
            return null;
        }

        int jpegEndExclusive = ((Number) jpegEnd.first).intValue();
        // findJpegMarkers may run past the declared region into later bytes, so an end beyond
        // capture + length is rejected.
        if (jpegEndExclusive > capture + length) {
            Errors.throwIllegalArg(name.concat(" JPEG exceeds declared video length."));
            return null;
        }

        return new Packet(ArrayUtils.copyOfRange(bytes, jpegStartOffset, jpegEndExclusive),
                name + " JPEG bytes=" + (jpegEndExclusive - capture - jpegStart), null, null, 12);
    }

    /**
     * Walks JPEG marker segments from the start marker at start. It returns a pair of the offset
     * just past the end marker and the (width, height) from the last SOF0, SOF1 or SOF2 frame
     * header. It returns null for a bad start offset, a truncated buffer, a nested start marker,
     * stray bytes outside the scan, a bad segment length, or an end marker reached before any scan
     * or with a zero dimension.
     */
    public static ValuePair findJpegMarkers(int start, byte[] bytes) {
        boolean inScan = false;
        Integer zero = 0;
        if (start < 0) {
            return null;
        }
        // index starts just past the two start-marker bytes, at the first segment marker.
        int index = start + 2;
        // 55551 is the start of image marker 0xFFD8.
        if (index > bytes.length || HexFormat.readUInt16(start, bytes) != 55551) {
            return null;
        }

        ValuePair sof = new ValuePair(zero, zero);
        while (true) {
            int next = index + 1;
            // Every step looks at index and index + 1, so running out of room here means the image
            // is truncated.
            if (next >= bytes.length) {
                return null;
            }
            if ((bytes[index] & 0xff) != 0xff) {
                // Bytes other than 0xFF are legal only inside entropy-coded scan data. Before a
                // scan they mean the stream is malformed.
                if (!inScan) {
                    return null;
                }
                index = next;
                continue;
            }

            // Skip padding 0xFF bytes.
            while (next < bytes.length && (bytes[next] & 0xff) == 0xff) {
                next++;
            }
            if (next >= bytes.length) {
                return null;
            }

            int marker = bytes[next] & 0xff;
            index = next + 1;
            // Inside entropy-coded data, stuffed zero bytes and restart markers are skipped.
            if (inScan && (marker == 0x00 || 0xd0 <= marker && marker < 0xd8)) {
                continue;
            }

            if (marker == 0xd9) {
                if (inScan && ((Number) sof.first).intValue() > 0 && ((Number) sof.second).intValue() > 0) {
                    Integer end = index;
                    return new ValuePair(end, sof);
                }
                return null;
            }

            // A second start marker means a new image before this one ended. next + 3 > length
            // means the two length bytes at index and index + 1 are missing.
            if (marker == 0xd8 || next + 3 > bytes.length) {
                return null;
            }

            // Marker 0x01 has no length field, so only the marker bytes are consumed.
            if (marker != 0x01) {
                int segmentLength = (bytes[index] & 0xff) << 8 | bytes[next + 2] & 0xff;
                // The length counts its own two bytes, so anything under 2 is malformed, and a
                // length larger than what remains after index means the segment is truncated.
                if (segmentLength < 2 || segmentLength > bytes.length - index) {
                    return null;
                }
                // In a frame header the length sits at next+1..next+2 and the precision at next+3,
                // followed by height and width. A length of at least 8 guarantees those bytes
                // belong to the segment.
                if (Exceptions.listOf(new Integer[]{192, 193, 194}).contains(marker) && segmentLength >= 8) {
                    Integer w = (bytes[next + 6] & 0xff) << 8 | bytes[next + 7] & 0xff;
                    Integer h = (bytes[next + 4] & 0xff) << 8 | bytes[next + 5] & 0xff;
                    sof = new ValuePair(w, h);
                }

                // Start of scan.
                if (marker == 0xda) {
                    // After the start of scan, the scan header is skipped by its length. The
                    // non-0xFF branch at the top then steps through the entropy-coded bytes one at
                    // a time.
                    inScan = true;
                }

                // index pointed at the length field, so adding the length lands exactly on the
                // next marker. For example, a segment of length 67 whose length field is at offset
                // 20 is followed by a marker at 87.
                index += segmentLength;
            }
        }
    }

    /**
     * Applies the inverse sRGB transfer curve to an 8-bit channel and scales the result to 0 to
     * 100. For example, 10 gives 10/255 = 0.0392, which is at or below 0.04045, so the result is
     * 0.0392/12.92 × 100 ≈ 0.30. 128 takes the power branch and gives about 21.6.
     */
    public static float linearizeChannel(int channel) {
        final float r = channel / 255f;
        final float a = (r <= 0.04045f) ? r / 12.92f : (float) Math.pow((r + 0.055f) / 1.055f, 2.4f);
        return a * 100f;
    }

    /**
     * Returns true only for one exact USB device: fixed product id, index, bcdDevice and
     * configuration, plus a case-insensitive match of the descriptor digest string. The shape
     * checks that follow are described in the comment below.
     */
    public static boolean isSpecificProfile(int productId, int index, DeviceDescriptor deviceDescriptor) {
        // Matches one mass-storage interface (class 8, subclass 6, protocol 0x50) with two
        // bulk endpoints of 512 bytes at 0x81 and 0x01.
        ArrayList<InterfaceDescriptor> interfaces = deviceDescriptor.interfaces;
        if (productId != 0x0EFF || index != 0x0001 || deviceDescriptor.bcdDevice != 0x0409
                || deviceDescriptor.configurationId != 1
                || !deviceDescriptor.descriptorSha256.equalsIgnoreCase("1649eed551c013bd846859bc8b6133f5d74eb928180f9dac65653bac9845e5ef")) {
            return false;
        }

        // Exactly one interface is required, so a composite device with extra interfaces does not
        // match.
        if (interfaces.size() != 1) {
            return false;
        }

        InterfaceDescriptor interfaceDesc = CollectionUtils.first(interfaces);
        int interfaceId = interfaceDesc.interfaceNumber;
        int alt = interfaceDesc.alternateSetting;
        int interfaceClass = interfaceDesc.interfaceClass;
        int interfaceSubClass = interfaceDesc.interfaceSubclass;
        int interfaceProtocol = interfaceDesc.interfaceProtocol;
        List<EndpointInfo> endpoints = interfaceDesc.endpoints;
        if (interfaceId != 0x00 || alt != 0x00 || interfaceClass != 0x08 || interfaceSubClass != 0x06
                || interfaceProtocol != 0x50 || endpoints.size() != 2) {
            return false;
        }

        for (EndpointInfo endpoint : endpoints) {
            // Every endpoint must be bulk (type 2) with a 512-byte maximum packet size.
            if (endpoint.type != 0x02 || endpoint.maxPacket != 0x0200) {
                return false;
            }
        }

        // Addresses are compared as a set, so endpoint order does not matter. With exactly two
        // endpoints, duplicated addresses collapse to a one-element set and fail the equality.
        ArrayList<Integer> endpointAddresses = new ArrayList<>(IterableUtils.collectionSizeOrDefault(endpoints));
        Iterator<EndpointInfo> endpointIterator = endpoints.iterator();
        while (endpointIterator.hasNext()) {
            EndpointInfo endpoint = endpointIterator.next();
            endpointAddresses.add(endpoint.address);
        }

        return CollectionUtils.toSet(endpointAddresses).equals(CompatHelper.setOf(new Integer[]{0x81, 0x01}));
    }

    /**
     * Records packageInfo.lastUpdateTime as an 8-byte big-endian long in the marker file,
     * replacing any earlier content. installProfile reads it back with readLong to decide whether
     * a non-synchronous run can be skipped.
     */
    public static void writeInstallMarker(PackageInfo packageInfo, File filesDir) {
        File profileInstallerWriteProf = new File(filesDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
        try (DataOutputStream os = new DataOutputStream(new FileOutputStream(profileInstallerWriteProf))) {
            os.writeLong(packageInfo.lastUpdateTime);
        } catch (IOException e) {
            // The marker is only an optimisation; failing to write it is ignored.
        }
    }

    /**
     * Returns how many bytes a whole response occupies, given at least its first 10 bytes. A
     * command response is its 10-byte header plus the 16-bit payload length at offset 6. TUESDAY
     * responses are a fixed 200704 bytes. Otherwise a 32-bit length is added to the header size,
     * and the total may not exceed 262144. For example, a SUNDAY length of 1000 gives 1032, and a
     * MONDAY length of 1000 gives 1016.
     */
    public static int expectedResponseLength(byte[] bytes, FileDay day) {
        if (bytes.length < 10) {
            Errors.fail("Failed requirement.");
            return 0;
        }
        if (HexFormat.readUInt16(0, bytes) == 43605) {
            return HexFormat.readUInt16(6, bytes) + 10;
        }
        if (day == FileDay.TUESDAY) {
            return 200704;
        }
        // SUNDAY keeps its length at offset 0 behind a 32-byte header. Every other day keeps it at
        // offset 4 behind a 16-byte header.
        int headerSize = day == FileDay.SUNDAY ? 32 : 16;
        long length = HexFormat.readUInt32(day == FileDay.SUNDAY ? 0 : 4, bytes);
        // The comparison is done on the long before casting, so a huge unsigned length cannot wrap
        // into a small int.
        if (length <= 262144 - headerSize) {
            return (int) length + headerSize;
        }
        Errors.failWithLong("MONDAY response length exceeds limit: ", length);
        return 0;
    }

    /**
     * Reads a font-family resource. If both the authority and the provider package attributes are
     * set, the family is a downloadable provider family; otherwise it is a list of font file
     * entries. Attributes are copied out of the TypedArray before it is recycled, and child
     * elements other than font or fallback are skipped whole.
     */
    public static FontFamilyEntry parseFontFamily(XmlResourceParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        int next;
        // Event 2 is START_TAG and 1 is END_DOCUMENT. Text and processing events before the root
        // element are ignored.
        do {
            next = parser.next();
        } while (next != 2 && next != 1);
        if (next != 2) {
            throw new XmlPullParserException("No start tag found");
        }
        parser.require(2, null, "font-family");
        if (!parser.getName().equals("font-family")) {
            skipTag(parser);
            return null;
        }

        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), FontStyleable.FONT_FAMILY_ATTRS);
        String authority = array.getString(0);
        String providerPackage = array.getString(5);
        String query = array.getString(6);
        String secondaryQuery = array.getString(2);
        int certificatesId = array.getResourceId(1, 0);
        int fetchStrategy = array.getInteger(3, 1);
        int fetchTimeout = array.getInteger(4, 500);
        String familyName = array.getString(7);
        array.recycle();

        if (authority != null && providerPackage != null) {
            // Downloadable font family served by a font provider.
            List certificates = readCertificateArrays(resources, certificatesId);
            ArrayList requests = new ArrayList<>();
            // Event 3 is END_TAG. The loop ends at the closing font-family tag, and only start
            // tags of direct children are acted on.
            while (parser.next() != 3) {
                if (parser.getEventType() != 2) {
                    continue;
                }
                if (parser.getName().equals("fallback")) {
                    TypedArray fallbackArray =
                            resources.obtainAttributes(Xml.asAttributeSet(parser), FontStyleable.FALLBACK_ATTRS);
                    ProviderFontRequest request;
                    try {
                        String fallbackQuery = fallbackArray.getString(0);
                        String fallbackPrimary = fallbackArray.getString(1);
                        String fallbackSecondary = fallbackArray.getString(2);
                        if (fallbackQuery == null) {
                            throw new XmlPullParserException("query attribute must be set in fallback element");
                        }
                        // Consumes the fallback element through its own end tag, so the outer loop
                        // resumes at sibling level.
                        while (parser.next() != 3) {
                            skipTag(parser);
                        }
                        request = new ProviderFontRequest(authority, providerPackage, fallbackQuery, certificates,
                                fallbackPrimary, fallbackSecondary);
                    } finally {
                        fallbackArray.recycle();
                    }
                    requests.add(request);
                } else {
                    skipTag(parser);
                }
            }
            // Fallback children take precedence: when any exist, the family's own query attributes
            // are ignored.
            if (!requests.isEmpty()) {
                return new ProviderFontFamily(requests, fetchStrategy, fetchTimeout, familyName);
            }
            // The primary query is added first and the optional secondary query second, so request
            // order follows attribute priority.
            if (query != null) {
                requests.add(new ProviderFontRequest(authority, providerPackage, query, certificates, null, null));
                if (secondaryQuery != null) {
                    requests.add(new ProviderFontRequest(authority, providerPackage, secondaryQuery, certificates, null, null));
                }
                return new ProviderFontFamily(requests, fetchStrategy, fetchTimeout, familyName);
            }
            Errors.fail("The provider font XML requires query attribute or fallback children.");
            return null;
        }

        // Font family made of font file entries.
        ArrayList fonts = new ArrayList<>();
        while (parser.next() != 3) {
            if (parser.getEventType() != 2) {
                continue;
            }
            if (parser.getName().equals("font")) {
                TypedArray fontArray = resources.obtainAttributes(Xml.asAttributeSet(parser), FontStyleable.FONT_ATTRS);
                // Each font attribute has two possible indices, and the first is used when
                // present. Weight defaults to 400, and italic is set only when the style value
                // equals 1.
                int weightIndex = 8;
                if (!fontArray.hasValue(8)) {
                    weightIndex = 1;
                }
                int weight = fontArray.getInt(weightIndex, 400);
                boolean italic = 1 == fontArray.getInt(fontArray.hasValue(6) ? 6 : 2, 0);
                int ttcIndexIndex = 9;
                if (!fontArray.hasValue(9)) {
                    ttcIndexIndex = 3;
                }
                String variationSettings = fontArray.getString(fontArray.hasValue(7) ? 7 : 4);
                int ttcIndex = fontArray.getInt(ttcIndexIndex, 0);
                int fontIndex;
                if (fontArray.hasValue(5)) {
                    fontIndex = 5;
                } else {
                    fontIndex = 0;
                }
                int fontResourceId = fontArray.getResourceId(fontIndex, 0);
                fontArray.getString(fontIndex);
                fontArray.recycle();
                // Consumes everything inside the font element so the outer loop continues with the
                // next sibling.
                while (parser.next() != 3) {
                    skipTag(parser);
                }
                fonts.add(new FontFileEntry(weight, italic, variationSettings, ttcIndex, fontResourceId));
                continue;
            }
            skipTag(parser);
        }
        // A family with no font children gives null, not an empty family.
        if (fonts.isEmpty()) {
            return null;
        }
        return new FontFileFamily((FontFileEntry[]) fonts.toArray(new FontFileEntry[0]));
    }

    /**
     * Decodes one complete response according to its file day. A command response becomes a packet
     * with command, parameter and code 1. SUNDAY holds a length-prefixed JPEG. TUESDAY is a fixed
     * block with an optional embedded command and a stream A JPEG. MONDAY holds either a JPEG or
     * H.264 subrecords. Packets carrying video use code 12, and idle or non-video results use code
     * 13.
     */
    public static Packet parseResponse(byte[] bytes, FileDay day) {
        if (bytes.length < 10) {
            Errors.fail("Failed requirement.");
            return null;
        }

        int combinedOffset = 0;
        if (HexFormat.readUInt16(0, bytes) == 43605) {
            // Command response: bytes 2-3 command, 4-5 param, 6-7 payload length.
            if (HexFormat.readUInt16(6, bytes) + 10 > bytes.length) {
                Errors.fail("Failed requirement.");
                return null;
            }

            return new Packet(
                    null,
                    "Response cmd=0x" + HexFormat.toHex(HexFormat.readUInt16(2, bytes), 4)
                            + " param=0x" + HexFormat.toHex(HexFormat.readUInt16(4, bytes), 4)
                            + " bytes=" + HexFormat.readUInt16(6, bytes),
                    Integer.valueOf(HexFormat.readUInt16(2, bytes)),
                    Integer.valueOf(HexFormat.readUInt16(4, bytes)),
                    1
            );
        }

        if (day == FileDay.SUNDAY) {
            long jpegLength = HexFormat.readUInt32(0, bytes);
            // 262112 is 262144 minus the 32-byte header, the same ceiling as
            // expectedResponseLength. The frame must also be fully present: 32 + jpegLength bytes.
            if (jpegLength > 262112L || 32L + jpegLength > bytes.length) {
                Errors.fail("Incomplete SUNDAY frame.");
                return null;
            }

            // The JPEG is searched from offset 16, and extractJpeg checks it against the declared
            // length.
            return extractJpeg(bytes, 16, (int) jpegLength, "SUNDAY");
        }

        if (day == FileDay.TUESDAY) {
            // Shorter buffers cannot hold the fixed layout, whose stream A data starts at 0xA820.
            if (bytes.length < 200704) {
                Errors.fail("Incomplete TUESDAY fixed response.");
                return null;
            }

            long streamALength = HexFormat.readUInt32(0x2C04, bytes);
            int commandOffset = 0x2C08;
            Packet commandPacket;
            if (HexFormat.readUInt16(commandOffset, bytes) == 43605) {
                // An embedded command response follows the stream length.
                int commandEnd = HexFormat.readUInt16(0x2C0E, bytes) + 11282;
                if (commandEnd > bytes.length) {
                    Errors.fail("Failed requirement.");
                    return null;
                }

                // The slice begins with the command magic, so the recursive call takes the
                // command-response branch whatever day is passed.
                commandPacket = parseResponse(
                        ArrayUtils.copyOfRange(bytes, commandOffset, commandEnd),
                        FileDay.MONDAY
                );
            } else {
                commandPacket = null;
            }

            // A zero stream length means no video. The embedded command, if there is one, is
            // returned by itself.
            if (streamALength == 0L) {
                if (commandPacket == null) {
                    return new Packet(null, "TUESDAY idle", null, null, 13);
                }
                return commandPacket;
            }

            // Stream A must be between 513 and 147455 bytes and fit in the block. For example, a
            // length of 4000 needs at least 0xA820 + 4000 = 47072 bytes.
            if (513L <= streamALength && streamALength < 147456L && 0xA820 + streamALength <= bytes.length) {
                Packet streamPacket = extractJpeg(bytes, 0xA820, (int) streamALength, "TUESDAY stream A");
                // The combined detail joins the stream and command details with "; ", and the
                // command fields are carried over when a command was present.
                String summary = streamPacket.detail + (commandPacket != null ? "; " + commandPacket.detail : "");
                Integer command = commandPacket != null ? commandPacket.command : null;
                Integer param = commandPacket != null ? commandPacket.parameter : null;
                byte[] data = streamPacket.video;
                data.getClass();
                return new Packet(data, summary, command, param);
            }
            Errors.failWithLong("TUESDAY JPEG length out of bounds: ", streamALength);
            return null;
        }

        // MONDAY: 16-bit width and height, four-byte length at byte 4, then the payload.
        long length = HexFormat.readUInt32(4, bytes);
        // 262128 is 262144 minus 16. The whole payload after the 8 header bytes must be present.
        if (length > 262128L || 8L + length > bytes.length) {
            Errors.fail("Incomplete MONDAY frame.");
            return null;
        }

        // The top bit of each 16-bit field is masked off before the size test, so flag bits do not
        // change the reported dimensions.
        int width = HexFormat.readUInt16(0, bytes) & 0x7fff;
        int height = HexFormat.readUInt16(2, bytes) & 0x7fff;
        // Only 1280x720 with a non-zero payload counts as video. Any other size is reported as a
        // non-video response.
        if (width != 1280 || height != 720 || length == 0L) {
            return new Packet(
                    null,
                    "Non-video MONDAY response " + width + "x" + height + " bytes=" + length,
                    null, null, 13
            );
        }

        byte[] frame = ArrayUtils.copyOfRange(bytes, 8, (int) length + 8);
        // The high bit of the height field selects H.264 subrecords instead of a JPEG payload.
        boolean jpegPayload = (HexFormat.readUInt16(2, bytes) & 0x8000) == 0;

        if (jpegPayload) {
            // The JPEG start marker may sit at one of the first payload offsets, and the copy
            // starts there.
            IntRangeIterator progression = (IntRangeIterator) new IndexRange(0, 2, 1).iterator();
            while (progression.hasMore) {
                int start = ((Number) progression.next()).intValue();
                if (start + 1 < frame.length && HexFormat.readUInt16(start, frame) == 55551) {
                    return new Packet(
                            ArrayUtils.copyOfRange(frame, start, frame.length),
                            "MONDAY JPEG payload=" + frame.length + " headerSize=8",
                            null, null, 12
                    );
                }
            }
            return new Packet(null, "MONDAY JPEG header mismatch", null, null, 13);
        }

        // Each subrecord: 24-bit length, flag byte (high bit set = not video), then data.
        ArrayList<byte[]> h264 = new ArrayList<>();
        int subrecordOffset = 0;
        while (subrecordOffset < frame.length) {
            if (frame.length - subrecordOffset < 4) {
                Errors.fail("Incomplete H264 subrecord header.");
                return null;
            }

            // The length is 24-bit: the 16-bit value at the offset plus the third byte shifted
            // into bits 16 to 23.
            int subrecordLength = HexFormat.readUInt16(subrecordOffset, frame) | (frame[subrecordOffset + 2] & 0xff) << 16;
            // A length must be 1 to 262144 bytes and fit after its 4-byte header. For example, a
            // frame of 1004 bytes holds exactly one subrecord of length 1000.
            if (subrecordLength < 1 || subrecordLength >= 262145
                    || subrecordLength > frame.length - subrecordOffset - 4) {
                Errors.fail("Invalid H264 subrecord length.");
                return null;
            }

            // Subrecords with the high flag bit set are skipped but still advance the offset.
            boolean video = (frame[subrecordOffset + 3] & 0x80) == 0;
            if (video) {
                int dataStart = subrecordOffset + 4;
                h264.add(ArrayUtils.copyOfRange(frame, dataStart, dataStart + subrecordLength));
            }
            // The offset moves past the 4-byte header and the data, so the next header follows
            // directly.
            subrecordOffset += subrecordLength + 4;
        }

        // The total is computed first so the output array is allocated once, and the chunks are
        // copied in arrival order.
        int videoBytes = 0;
        for (byte[] chunk : h264) {
            videoBytes += chunk.length;
        }
        byte[] combined = new byte[videoBytes];
        for (byte[] chunk : h264) {
            ArrayUtils.copyInto(chunk, combined, combinedOffset, 12);
            combinedOffset += chunk.length;
        }

        String summary = HashCombiner.concatIntsAndStrings(
                "MONDAY H264 chunks=",
                h264.size(),
                " videoBytes=",
                videoBytes
        );
        return new Packet(
                combined,
                summary,
                null,
                null,
                12
        );
    }

    /**
     * Validates the whole database JSON and returns one DatabaseEntry per device, in array order.
     * The first rule broken stops parsing through Errors.fail, and a missing key surfaces as a
     * JSONException. Streams of type camera2 pass without checks and are not added to the entry's
     * stream list.
     */
    public static ArrayList parseDatabase(JSONObject root) throws JSONException {
        if (root.getInt("schemaVersion") != 1) {
            Errors.fail("Unsupported Dashcam database schema.");
            return null;
        }

        JSONArray devices = root.getJSONArray("devices");
        // At most 256 devices, and later at most 64 streams per device.
        if (devices.length() > 256) {
            Errors.fail("Failed requirement.");
            return null;
        }

        IndexRange deviceIndices = ByteUtils.until(0, devices.length());
        ArrayList deviceEntries = new ArrayList(IterableUtils.collectionSizeOrDefault(deviceIndices));
        Iterator deviceIterator = deviceIndices.iterator();

        while (((IntRangeIterator) deviceIterator).hasMore) {
            int deviceIndex = ((IntRangeIterator) deviceIterator).nextInt();
            JSONObject deviceJson = devices.getJSONObject(deviceIndex);

            String deviceId = deviceJson.getString("id");
            deviceId.getClass();
            Pattern identifierPattern = Pattern.compile("[A-Za-z0-9._-]{1,100}");
            identifierPattern.getClass();
            // Identifiers are 1 to 100 characters from letters, digits, dot, underscore and
            // hyphen.
            if (!identifierPattern.matcher(deviceId).matches()) {
                Errors.fail("Failed requirement.");
                return null;
            }

            JSONObject usb = deviceJson.getJSONObject("usb");
            int vendorId = usb.getInt("vendorId");
            // Vendor id, product id and bcdDevice must each fit in 16 unsigned bits.
            if (vendorId < 0 || vendorId >= 65536) {
                Errors.fail("Failed requirement.");
                return null;
            }

            int productId = usb.getInt("productId");
            if (productId < 0 || productId >= 65536) {
                Errors.fail("Failed requirement.");
                return null;
            }

            int deviceVersion = usb.getInt("bcdDevice");
            if (deviceVersion < 0 || deviceVersion >= 65536) {
                Errors.fail("Failed requirement.");
                return null;
            }

            String descriptorSha = usb.getString("descriptorSha256");
            descriptorSha.getClass();
            Pattern shaPattern = Pattern.compile("[a-fA-F0-9]{64}");
            shaPattern.getClass();
            // The descriptor digest must be exactly 64 hexadecimal characters, either case.
            if (!shaPattern.matcher(descriptorSha).matches()) {
                Errors.fail("Failed requirement.");
                return null;
            }

            // Only the number of product names is checked (1 to 16), not their contents.
            int productNameCount = usb.getJSONArray("productNames").length();
            if (productNameCount < 1 || productNameCount >= 17) {
                Errors.fail("Failed requirement.");
                return null;
            }

            JSONArray streams = deviceJson.getJSONArray("streams");
            if (streams.length() > 64) {
                Errors.fail("Failed requirement.");
                return null;
            }

            IndexRange streamIndices = ByteUtils.until(0, streams.length());
            ArrayList streamList = new ArrayList();
            Iterator streamIterator = streamIndices.iterator();

            while (((IntRangeIterator) streamIterator).hasMore) {
                int streamIndex = ((IntRangeIterator) streamIterator).nextInt();
                CaptureSource stream = new CaptureSource(deviceId, Objects.requireNonNull(streams.getJSONObject(streamIndex)));
                if (!stream.getType().equals("camera2")) {
                    // Any non-camera2 type must be listed in DeviceDatabase.knownInterfaces. A
                    // listed type without a case in the switch below passes with only the common
                    // transport checks.
                    if (!DeviceDatabase.knownInterfaces.contains(stream.getType())) {
                        Errors.fail("Failed requirement.");
                        return null;
                    }

                    String streamId = stream.getId();
                    Pattern streamIdPattern = Pattern.compile("[A-Za-z0-9._-]{1,100}");
                    streamIdPattern.getClass();
                    if (!streamIdPattern.matcher(streamId).matches()) {
                        Errors.fail("Failed requirement.");
                        return null;
                    }

                    JSONObject streamTransport = stream.getParameters();

                    int config = streamTransport.getInt("configuration");
                    if (1 > config || config >= 256) {
                        Errors.fail("Failed requirement.");
                        return null;
                    }

                    int iface = streamTransport.getInt("interface");
                    if (iface < 0 || iface >= 256) {
                        Errors.fail("Failed requirement.");
                        return null;
                    }

                    int alt = streamTransport.getInt("alternate");
                    if (alt < 0 || alt >= 256) {
                        Errors.fail("Failed requirement.");
                        return null;
                    }

                    int endpointIn = streamTransport.getInt("endpointIn");
                    // 129 to 143 is 0x81 to 0x8F: an IN endpoint with the direction bit set,
                    // numbers 1 to 15.
                    if (129 > endpointIn || endpointIn >= 144) {
                        Errors.fail("Failed requirement.");
                        return null;
                    }

                    String transport = stream.getType();
                    // Switching on hashCode and then calling equals is a string switch, so a hash
                    // collision with another name falls through to break without extra checks.
                    switch (transport.hashCode()) {
                        case -1539246990:
                            if (transport.equals("dofun_bot_mjpeg")) {
                                CompatHelper.checkDoFunConfig(streamTransport);
                            }
                            break;
                        case 116194:
                            if (transport.equals("uvc")) {
                                if (!Exceptions.listOf(new String[]{"MJPEG", "H264", "HEVC", "YUY2", "NV12"})
                                        .contains(streamTransport.getString("format"))) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                int width = streamTransport.getInt("width");
                                if (1 > width || width >= 1921) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                int height = streamTransport.getInt("height");
                                if (1 > height || height >= 1081) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                int formatIndex = streamTransport.getInt("formatIndex");
                                if (1 > formatIndex || formatIndex >= 256) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                int frameIndex = streamTransport.getInt("frameIndex");
                                if (1 > frameIndex || frameIndex >= 256) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                // Frame interval in 100 ns units, kept within 32 unsigned bits.
                                // For example, 333333 corresponds to about 30 frames per second.
                                long interval100ns = streamTransport.getLong("interval100ns");
                                if (1L > interval100ns || interval100ns >= 4294967296L) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                long payload = streamTransport.getLong("payloadBytes");
                                // The payload size is limited to 1 to 1048576 bytes.
                                if (1L > payload || payload >= 1048577L) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }
                            }
                            break;
                        case 537318526:
                            if (transport.equals("scsi_communication_file")) {
                                String fileName = streamTransport.getString("fileName");
                                fileName.getClass();

                                // The file name must map to a FileDay, which is also needed for
                                // the family check below.
                                if (FileDay.fileDayForName(fileName) == null) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                boolean hasValidInit = Exceptions.listOf(new String[]{"sdk_verified_io_0x31", "none"})
                                        .contains(streamTransport.getString("initialisation"));
                                if (!hasValidInit) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                long fileLen = streamTransport.getLong("fileLength");
                                // File length must be 512 to 10485760 bytes and a whole number of
                                // 512-byte blocks. For example, 200704 = 392 × 512 passes.
                                if (512L > fileLen || fileLen >= 10485761L) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                boolean star = streamTransport.getLong("fileLength") % 512L == 0L;
                                if (!star) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                int endpointOut = streamTransport.getInt("endpointOut");
                                // The OUT endpoint is a bare number from 1 to 15, without the 0x80
                                // direction bit that the IN endpoint carries.
                                if (1 > endpointOut || endpointOut >= 16) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }

                                String family = streamTransport.getString("family");
                                String s = streamTransport.getString("fileName");
                                s.getClass();

                                FileDay fileDay = FileDay.fileDayForName(s);
                                // The declared family must equal the name of the FileDay that the
                                // file name maps to, so the two fields cannot disagree.
                                if (!ByteUtils.areEqual(family, fileDay != null ? fileDay.name() : null)) {
                                    Errors.fail("Failed requirement.");
                                    return null;
                                }
                            }
                            break;
                    }

                    streamList.add(stream);
                }
            }

            // The entry keeps the usb JSONObject itself, and buildDatabaseJson writes that same
            // object back out.
            DatabaseEntry entry = new DatabaseEntry(deviceId, Objects.requireNonNull(deviceJson.getString("name")),
                    usb, streamList);
            deviceEntries.add(entry);
        }

        return deviceEntries;
    }

    /**
     * Reads certificates for a font provider request as a list of sets, each set being a list of
     * decoded byte arrays. A zero id or an empty array gives an empty list. Base64.decode throws
     * IllegalArgumentException on malformed input.
     */
    public static List readCertificateArrays(Resources resources, int certificatesId) {
        if (certificatesId == 0) {
            return Collections.emptyList();
        }

        TypedArray typedArray = resources.obtainTypedArray(certificatesId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }

            List result = new ArrayList();
            List currentSetResult;
            // Type 1 is a resource reference.
            if (typedArray.getType(0) == 1) {
                // Certificates are specified in an array embedded in arrays.
                // And each array represents one set of certificates.
                for (int i = 0; i < typedArray.length(); ++i) {
                    int arrayId = typedArray.getResourceId(i, 0);
                    // A zero entry in a nested array is skipped, so that set contributes nothing
                    // and no empty set is added.
                    if (arrayId == 0) {
                        continue;
                    }

                    String[] certificateArray = resources.getStringArray(arrayId);

                    currentSetResult = new ArrayList();

                    // For each base64 encoded certificate, read a byte array of it.
                    for (String certificateEntry : certificateArray) {
                        byte[] bytes = Base64.decode(certificateEntry, Base64.DEFAULT);
                        currentSetResult.add(bytes);
                    }

                    // All certificates of a set has been processed.
                    // Append a set of certificates to the output result.
                    result.add(currentSetResult);
                }
            } else {
                // Certificates are specified in a flat array, which indicates that there is
                // only one set of certificates.
                String[] certArray = resources.getStringArray(certificatesId);

                currentSetResult = new ArrayList();

                // For each base64 encoded certificate, read a byte array of it.
                for (String certificateEntry : certArray) {
                    byte[] bytes = Base64.decode(certificateEntry, Base64.DEFAULT);
                    currentSetResult.add(bytes);
                }

                // All certificates has been processed.
                // Append a set of certificates to the output result.
                result.add(currentSetResult);
            }

            return result;
        } finally {
            // Clean up the typed array.
            typedArray.recycle();
        }
    }

    /**
     * Stores the text before the cursor and the selection bounds in the EditorInfo extras under
     * the compat keys, creating the extras bundle if it is absent. The text is copied into a
     * SpannableStringBuilder, so later edits to the caller's text are not reflected. Null text is
     * stored as a null entry.
     */
    public static void putSurroundingText(
            EditorInfo editorInfo, CharSequence textBeforeCursor, int selectionStart, int selectionEnd) {
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT",
                textBeforeCursor != null
                        ? new SpannableStringBuilder(textBeforeCursor)
                        : null
        );
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionStart);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
    }

    /**
     * The caller must be positioned on a START_TAG. Depth counts nesting until the matching
     * END_TAG is consumed. For example, starting on <a> in <a><b/></a>: b opens (depth 2), b
     * closes (1), a closes (0), and the method returns.
     */
    public static void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int next = parser.next();
            if (next == 2) {
                depth++;
            } else if (next == 3) {
                depth--;
            }
        }
    }

    /**
     * Places a widget whose left and right targets are both resolved, splitting the free space by
     * horizontalBias. Worked example: targets 0 and 200, margins 10, width 80, bias 0.5 give start
     * 10, end 190 and space 100; the offset is 50.5, truncated to 50, so the widget spans 60 to
     * 140.
     */
    public static void resolveHorizontalCentered(int level, Measurer measurer, Widget widget, boolean optimize) {
        float bias = widget.horizontalBias;
        Anchor left = widget.leftAnchor;
        int start = left.target.getValue();
        Anchor right = widget.rightAnchor;
        int end = right.target.getValue();
        int startWithMargin = left.getMargin() + start;
        int endWithMargin = end - right.getMargin();
        // Coinciding targets ignore the margins and force centring.
        if (start == end) {
            bias = 0.5F;
        } else {
            start = startWithMargin;
            end = endWithMargin;
        }
        int width = widget.getWidth();
        int space = end - start - width;
        // start > end means the targets are reversed. The free space is measured the other way,
        // the offset is taken from start leftwards, and the other edge is placed left of position.
        if (start > end) {
            space = start - end - width;
        }
        // Adding 0.5 rounds only a positive space. A negative space truncates toward zero, so an
        // oversized widget overflows both sides evenly.
        int offset = (int) (space > 0 ? bias * space + 0.5F : bias * space);
        int position = start > end ? start - offset : start + offset;
        widget.setHorizontalPosition(position, start > end ? position - width : position + width);
        // The position is now fixed, so the widget's own dependents can be placed.
        resolveHorizontal(level + 1, measurer, widget, optimize);
    }

    /**
     * Sizes and places a match-constraint widget between two resolved targets. Nothing happens
     * when the end is before the start after margins. A gone widget keeps its current width.
     * Otherwise mode 2 takes horizontalBias × 0.5 × the container width (for bias 0.5 and width
     * 400 that is 100), and mode 0 fills the gap. The width is then raised to minWidth and, if
     * maxWidth is positive, capped at it.
     */
    public static void resolveHorizontalMatchConstraint(int level, Widget parent, Measurer measurer, Widget widget,
            boolean optimize) {
        float bias = widget.horizontalBias;
        Anchor left = widget.leftAnchor;
        int start = left.target.getValue();
        int startWithMargin = left.getMargin() + start;
        Anchor right = widget.rightAnchor;
        int endWithMargin = right.target.getValue() - right.getMargin();
        if (endWithMargin >= startWithMargin) {
            int width = widget.getWidth();
            if (widget.visibility != 8) {
                int mode = widget.horizontalMatchConstraint;
                if (mode == 2) {
                    // When the parent is not a container, the parent's own parent supplies the
                    // width.
                    int parentWidth = parent instanceof WidgetContainer ? parent.getWidth() : parent.parent.getWidth();
                    width = (int) (widget.horizontalBias * 0.5F * parentWidth);
                } else if (mode == 0) {
                    width = endWithMargin - startWithMargin;
                }
                width = Math.max(widget.minWidth, width);
                int maxWidth = widget.maxWidth;
                if (maxWidth > 0) {
                    width = Math.min(maxWidth, width);
                }
            }
            // The leftover space is split by bias with rounding. For example, start 10, end 190
            // and width 100 with bias 0.5 give 10 + 40 = 50.
            int position = startWithMargin + (int) (bias * (endWithMargin - startWithMargin - width) + 0.5F);
            widget.setHorizontalPosition(position, width + position);
            resolveHorizontal(level + 1, measurer, widget, optimize);
        }
    }

    /**
     * Vertical counterpart of resolveHorizontalCentered. When the targets are reversed, the top is
     * placed offset above start and the bottom lies height above it. For example, start 300, end
     * 100, height 50 and bias 0.5 give space 150, offset 75, top 225 and bottom 175.
     */
    public static void resolveVerticalCentered(int level, Measurer measurer, Widget widget) {
        float bias = widget.verticalBias;
        Anchor top = widget.topAnchor;
        int start = top.target.getValue();
        Anchor bottom = widget.bottomAnchor;
        int end = bottom.target.getValue();
        int startWithMargin = top.getMargin() + start;
        int endWithMargin = end - bottom.getMargin();
        if (start == end) {
            bias = 0.5F;
        } else {
            start = startWithMargin;
            end = endWithMargin;
        }
        int height = widget.getHeight();
        int space = end - start - height;
        if (start > end) {
            space = start - end - height;
        }
        int offset = (int) (space > 0 ? bias * space + 0.5F : bias * space);
        int topPosition = start + offset;
        int bottomPosition = topPosition + height;
        if (start > end) {
            topPosition = start - offset;
            bottomPosition = topPosition - height;
        }
        widget.setVerticalPosition(topPosition, bottomPosition);
        resolveVertical(level + 1, measurer, widget);
    }

    /**
     * Vertical counterpart of resolveHorizontalMatchConstraint. Mode 2 uses verticalBias × 0.5 ×
     * the container height, mode 0 fills the gap, and the result is clamped by minHeight and a
     * positive maxHeight. A gone widget keeps its height.
     */
    public static void resolveVerticalMatchConstraint(int level, Widget parent, Measurer measurer, Widget widget) {
        float bias = widget.verticalBias;
        Anchor top = widget.topAnchor;
        int start = top.target.getValue();
        int startWithMargin = top.getMargin() + start;
        Anchor bottom = widget.bottomAnchor;
        int endWithMargin = bottom.target.getValue() - bottom.getMargin();
        if (endWithMargin >= startWithMargin) {
            int height = widget.getHeight();
            if (widget.visibility != 8) {
                int mode = widget.verticalMatchConstraint;
                if (mode == 2) {
                    height = (int) (bias * 0.5F * (parent instanceof WidgetContainer ? parent.getHeight() : parent.parent.getHeight()));
                } else if (mode == 0) {
                    height = endWithMargin - startWithMargin;
                }
                height = Math.max(widget.minHeight, height);
                int maxHeight = widget.maxHeight;
                if (maxHeight > 0) {
                    height = Math.min(maxHeight, height);
                }
            }
            int position = startWithMargin + (int) (bias * (endWithMargin - startWithMargin - height) + 0.5F);
            widget.setVerticalPosition(position, height + position);
            resolveVertical(level + 1, measurer, widget);
        }
    }

    /**
     * Always throws a ClassCastException whose message reads "<value class or null> cannot be cast
     * to <type>". The exception's stack trace is passed to ByteUtils.filterStackTrace with this
     * class's name before the throw.
     */
    public static void throwClassCast(Object value, String type) {
        String classCastMessage =
                HashCombiner.concat3(
                        value == null ? "null" : value.getClass().getName(), " cannot be cast to ", type);
        ClassCastException exception = new ClassCastException(classCastMessage);
        ByteUtils.filterStackTrace(exception, CharComparator.class.getName());
        throw exception;
    }

    /**
     * Accepts only sizes from 1 to 8192 on each side with an area of at most 16777216 pixels, and
     * returns them as (width, height). For example, 8192x2048 = 16777216 passes, while 8192x2049
     * fails the area check.
     */
    public static ValuePair validSize(int width, int height) {
        if (width < 1 || width >= 8193 || height < 1 || height >= 8193) {
            Errors.fail("Failed requirement.");
            return null;
        }

        // Both factors are widened to long so that the product cannot overflow int.
        if ((long) width * (long) height > 16777216L) {
            Errors.fail("Failed requirement.");
            return null;
        }

        return new ValuePair(width, height);
    }

    /**
     * Checks, in order, that the downloaded APK is the same app, exactly the expected newer
     * version, compatible with this device, and signed by the same certificate set as the
     * installed app. It returns normally only when every check passes; each failure goes through
     * Errors.fail or Errors.failState with its own message.
     */
    public static void verifyUpdatePackage(Context context, File updatedApk, UpdateInfo expectedAppUpdateInfo)
            throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        if (updatedApk == null) {
            requireNonNull(updatedApk, "updatedApk");
        }
        if (expectedAppUpdateInfo == null) {
            requireNonNull(expectedAppUpdateInfo, "expectedAppUpdateInfo");
        }
        // GET_SIGNING_CERTIFICATES fills in signingInfo. Without that flag buildPackageSummary
        // would produce an empty signer set and the final check would reject the update.
        final PackageInfo installedPackage = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        final PackageInfo pendingPackage = context.getPackageManager().getPackageArchiveInfo(updatedApk.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES);
        // getPackageArchiveInfo gives null when the file cannot be parsed as a package.
        if (pendingPackage == null) {
            Errors.failState("Unable to read the downloaded APK.");
            return;
        }

        installedPackage.getClass();
        final PackageSummary installed = buildPackageSummary(installedPackage);
        final PackageSummary pending = buildPackageSummary(pendingPackage);
        final int sdkInt = Build.VERSION.SDK_INT;
        final Collection installedCerts = installed.signerDigests;

        // The expected name is compared null-tolerantly with the installed one, and the APK's name
        // must equal the installed one too.
        if (!ByteUtils.areEqual(expectedAppUpdateInfo.packageName, installed.packageName)
                || !pending.packageName.equals(installed.packageName)) {
            Errors.fail("The APK is for a different app.");
            return;
        }

        final long providedVersion = expectedAppUpdateInfo.versionCode;
        final long pendingVersion = pending.versionCode;
        final long installedVersion = installed.versionCode;
        // Version code and name must both match the update info, and the code must be strictly
        // higher. For example, installed 41 with expected and APK 42 passes; an APK of 41 fails.
        if (pendingVersion != providedVersion
                || !pending.versionName.equals(expectedAppUpdateInfo.versionName)
                || pendingVersion <= installedVersion) {
            Errors.fail("The APK version does not match the update or is not newer.");
            return;
        }

        // The minimum SDK must equal the advertised one and must not exceed the running SDK_INT.
        if (pending.minSdkVersion != expectedAppUpdateInfo.minSdkVersion || pending.minSdkVersion > sdkInt) {
            Errors.fail("The APK is incompatible with this Android version.");
            return;
        }

        // Two empty sets would compare equal, so an installed app without readable signers is
        // rejected explicitly.
        if (installedCerts.isEmpty() || !pending.signerDigests.equals(installedCerts)) {
            Errors.fail("The APK signing certificate does not match the installed app.");
            return;
        }
    }

    /**
     * Vertical counterpart of resolveHorizontal, walking the top (3) and bottom (5) anchors and,
     * for non-guides, also the baseline anchor (6). Its per-child rules mirror the horizontal
     * ones, using heights, verticalMatchConstraint and vertical chains.
     */
    public static void resolveVertical(int level, Measurer measurer, Widget widget) {
        if (!widget.verticalResolved) {
            if (!(widget instanceof WidgetContainer) && widget.needsMeasure() && hasKnownDimensions(widget)) {
                WidgetContainer.measure(widget, measurer, new LayoutMeasure());
            }
            Anchor top = widget.getAnchor(3);
            Anchor bottom = widget.getAnchor(5);
            int topValue = top.getValue();
            int bottomValue = bottom.getValue();
            HashSet topDependents = top.dependents;
            if (topDependents != null && top.resolved) {
                for (Anchor anchor : (HashSet<Anchor>) topDependents) {
                    Widget child = anchor.owner;
                    int nextLevel = level + 1;
                    boolean canMeasure = hasKnownDimensions(child);
                    Anchor childTop = child.topAnchor;
                    Anchor childBottom = child.bottomAnchor;
                    if (child.needsMeasure() && canMeasure) {
                        WidgetContainer.measure(child, measurer, new LayoutMeasure());
                    }
                    // True when the opposite side of the child is already resolved.
                    boolean bothSidesResolved;
                    Anchor opposite;
                    if (anchor != childTop || (opposite = childBottom.target) == null || !opposite.resolved) {
                        if (anchor == childBottom) {
                            Anchor topTarget = childTop.target;
                            bothSidesResolved = topTarget != null && topTarget.resolved;
                        } else {
                            bothSidesResolved = false;
                        }
                    } else {
                        bothSidesResolved = true;
                    }
                    int behavior = child.dimensionBehaviors[1];
                    if (behavior == 3 && !canMeasure) {
                        if (child.maxHeight >= 0 && child.minHeight >= 0
                                && (child.visibility == 8 || child.verticalMatchConstraint == 0 && child.dimensionRatio == 0.0F)
                                && !child.inVerticalChain() && bothSidesResolved) {
                            resolveVerticalMatchConstraint(nextLevel, widget, measurer, child);
                        }
                        continue;
                    }
                    if (child.needsMeasure()) {
                        continue;
                    }
                    if (anchor == childTop && childBottom.target == null) {
                        // Attached only at the top: with a topValue of 40, a margin of 4 and a
                        // height of 20 the child spans 44 to 64.
                        int position = childTop.getMargin() + topValue;
                        child.setVerticalPosition(position, child.getHeight() + position);
                        resolveVertical(nextLevel, measurer, child);
                        continue;
                    }
                    if (anchor == childBottom && childTop.target == null) {
                        int position = topValue - childBottom.getMargin();
                        child.setVerticalPosition(position - child.getHeight(), position);
                        resolveVertical(nextLevel, measurer, child);
                        continue;
                    }
                    if (bothSidesResolved && !child.inVerticalChain()) {
                        resolveVerticalCentered(nextLevel, measurer, child);
                    }
                }
            }
            if (!(widget instanceof GuideWidget)) {
                HashSet bottomDependents = bottom.dependents;
                if (bottomDependents != null && bottom.resolved) {
                    for (Anchor anchor : (HashSet<Anchor>) bottomDependents) {
                        Widget child = anchor.owner;
                        int nextLevel = level + 1;
                        boolean canMeasure = hasKnownDimensions(child);
                        Anchor childTop = child.topAnchor;
                        Anchor childBottom = child.bottomAnchor;
                        if (child.needsMeasure() && canMeasure) {
                            WidgetContainer.measure(child, measurer, new LayoutMeasure());
                        }
                        boolean bothSidesResolved;
                        Anchor opposite;
                        if (anchor != childTop || (opposite = childBottom.target) == null || !opposite.resolved) {
                            if (anchor == childBottom) {
                                Anchor topTarget = childTop.target;
                                bothSidesResolved = topTarget != null && topTarget.resolved;
                            } else {
                                bothSidesResolved = false;
                            }
                        } else {
                            bothSidesResolved = true;
                        }
                        int behavior = child.dimensionBehaviors[1];
                        if (behavior == 3 && !canMeasure) {
                            if (child.maxHeight >= 0 && child.minHeight >= 0
                                    && (child.visibility == 8 || child.verticalMatchConstraint == 0 && child.dimensionRatio == 0.0F)
                                    && !child.inVerticalChain() && bothSidesResolved) {
                                resolveVerticalMatchConstraint(nextLevel, widget, measurer, child);
                            }
                            continue;
                        }
                        if (child.needsMeasure()) {
                            continue;
                        }
                        if (anchor == childTop && childBottom.target == null) {
                            int position = childTop.getMargin() + bottomValue;
                            child.setVerticalPosition(position, child.getHeight() + position);
                            resolveVertical(nextLevel, measurer, child);
                            continue;
                        }
                        if (anchor == childBottom && childTop.target == null) {
                            int position = bottomValue - childBottom.getMargin();
                            child.setVerticalPosition(position - child.getHeight(), position);
                            resolveVertical(nextLevel, measurer, child);
                            continue;
                        }
                        if (bothSidesResolved && !child.inVerticalChain()) {
                            resolveVerticalCentered(nextLevel, measurer, child);
                        }
                    }
                }
                // Widgets attached to the baseline follow it.
                Anchor baseline = widget.getAnchor(6);
                if (baseline.dependents != null && baseline.resolved) {
                    int baselineValue = baseline.getValue();
                    for (Anchor anchor : (HashSet<Anchor>) baseline.dependents) {
                        Widget child = anchor.owner;
                        int nextLevel = level + 1;
                        boolean canMeasure = hasKnownDimensions(child);
                        Anchor childBaseline = child.baselineAnchor;
                        if (child.needsMeasure() && canMeasure) {
                            WidgetContainer.measure(child, measurer, new LayoutMeasure());
                        }
                        // Baseline children are skipped if their height cannot be known, if they
                        // still need measuring, or if the dependent anchor is not their baseline.
                        if (child.dimensionBehaviors[1] == 3 && !canMeasure || child.needsMeasure() || anchor != childBaseline) {
                            continue;
                        }
                        int position = anchor.getMargin() + baselineValue;
                        // The baseline fixes the whole vertical span. For example, a baseline at
                        // 200 with a baselineDistance of 30 and a rawHeight of 50 gives top 170
                        // and bottom 220. A child without a baseline is not moved but is still
                        // recursed into.
                        if (child.hasBaseline) {
                            int topPosition = position - child.baselineDistance;
                            int bottomPosition = child.rawHeight + topPosition;
                            child.topPosition = topPosition;
                            child.topAnchor.setValue(topPosition);
                            child.bottomAnchor.setValue(bottomPosition);
                            childBaseline.setValue(position);
                            child.resolvedVertically = true;
                        }
                        resolveVertical(nextLevel, measurer, child);
                    }
                }
                widget.verticalResolved = true;
            }
        }
    }

    /**
     * Same as the full overload with no extra style attributes.
     */
    public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return wrapWithTheme(context, attrs, defStyleAttr, defStyleRes, new int[0]);
    }

    /**
     * Returns the context unchanged when no materialThemeOverlay is set or when it is already a
     * ThemeContextWrapper for that overlay, which prevents double wrapping. Otherwise it wraps the
     * context with the overlay, then applies each non-zero style from styleable, then the view's
     * theme attribute. Every applyStyle forces, so later styles override earlier ones.
     */
    public static Context wrapWithTheme(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int[] styleable) {
        int[] a;
        int themeOverlayId;
        boolean alreadyWrapped;
        TypedArray typedArray;
        Context wrappedContext;
        int themeId;
        int id;
        a = new int[1];
        typedArray = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        a[0] = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        themeOverlayId = a[0];
        // The same overlay id on an existing wrapper means that wrapping again would only stack an
        // identical theme.
        alreadyWrapped = context instanceof ThemeContextWrapper && ((ThemeContextWrapper) context).themeResId == themeOverlayId;
        if (themeOverlayId == 0 || alreadyWrapped) {
            wrappedContext = context;
        } else {
            wrappedContext = new ThemeContextWrapper(context, themeOverlayId);
            // Style ids are read from the original context's attributes, before any are applied to
            // the wrapper's theme.
            int[] k = new int[styleable.length];
            if (styleable.length > 0) {
                typedArray =
                        context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
                for (int i = 0; i < styleable.length; i++) {
                    k[i] = typedArray.getResourceId(i, 0);
                }
                typedArray.recycle();
            }
            for (int i = 0; i < k.length; i++) {
                id = k[i];
                if (id != 0) {
                    wrappedContext.getTheme().applyStyle(id, true);
                }
            }
            // The view's own theme attribute is applied last, so it wins over the overlay and the
            // styleable styles.
            typedArray = context.obtainStyledAttributes(attrs, THEME_ATTRS);
            themeId = typedArray.getResourceId(0, 0);
            int appThemeId = typedArray.getResourceId(1, 0);
            typedArray.recycle();
            if (themeId == 0) {
                themeId = appThemeId;
            }
            if (themeId != 0) {
                wrappedContext.getTheme().applyStyle(themeId, true);
            }
        }

        return wrappedContext;
    }

    /**
     * Installs the APK's baseline profile into the system profile directory. Unless synchronous is
     * set, a matching update-time marker skips the work. Otherwise it checks the destination file,
     * reads dexopt/baseline.prof, merges dexopt/baseline.profm on Android 12 and newer, transcodes
     * to the device's profile version, writes under a file lock, and then records the marker.
     * Outcomes go to compressionFallback or installer.postEvent as numeric codes, and any
     * Throwable is rethrown unchecked.
     */
    public static void installProfile(Context context, Executor executorService, CompressionFallback compressionFallback, boolean synchronous) {
        try {
            Context appContext = context.getApplicationContext();
            String packageName = appContext.getPackageName();
            ApplicationInfo applicationInfo = appContext.getApplicationInfo();
            AssetManager assetManager = appContext.getAssets();
            String apkName = new File(applicationInfo.sourceDir).getName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                compressionFallback.onResult(7, e);
                ProfileCompletion.complete(context, false);
                return;
            }
            File filesDir = context.getFilesDir();
            // The skip check applies only to non-synchronous runs. A synchronous call always
            // attempts a fresh write.
            if (!synchronous) {
                File profileWrittenMarkerFile = new File(filesDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
                boolean alreadyWritten = false;
                if (profileWrittenMarkerFile.exists()) {
                    try (DataInputStream is = new DataInputStream(new FileInputStream(profileWrittenMarkerFile))) {
                        // The marker counts only if it holds the current lastUpdateTime, so an app
                        // update forces reinstallation.
                        alreadyWritten = is.readLong() == packageInfo.lastUpdateTime;
                    } catch (IOException e) {
                        alreadyWritten = false;
                    }
                    if (alreadyWritten) {
                        compressionFallback.onResult(2, null);
                    }
                }
                if (alreadyWritten) {
                    Log.d("ProfileInstaller", "Skipping profile installation for " + context.getPackageName());
                    ProfileCompletion.complete(context, false);
                    return;
                }
            }
            Log.d("ProfileInstaller", "Installing profile for " + context.getPackageName());
            byte[] profileMagic = CompatHelper.PROFILE_MAGIC;
            // The destination is primary.prof inside the package's directory under
            // /data/misc/profiles/cur/0.
            File destFile = new File(new File("/data/misc/profiles/cur/0", packageName), "primary.prof");
            UsbDeviceCapture installer = new UsbDeviceCapture(assetManager, executorService, compressionFallback, apkName, destFile);
            byte[] desiredVersion = (byte[]) installer.lockStrategy;
            // Without target version bytes nothing can be transcoded, so the install stops and
            // reports the SDK level.
            if (desiredVersion == null) {
                installer.postEvent(3, Build.VERSION.SDK_INT);
                ProfileCompletion.complete(context, false);
                return;
            }
            // An existing destination must be writable, and a missing one must be creatable.
            // Either failure is reported with the same event and ends the run.
            if (destFile.exists()) {
                if (!destFile.canWrite()) {
                    installer.postEvent(4, null);
                    ProfileCompletion.complete(context, false);
                    return;
                }
            } else {
                boolean created;
                try {
                    created = destFile.createNewFile();
                } catch (IOException e) {
                    created = false;
                }
                if (!created) {
                    installer.postEvent(4, null);
                    ProfileCompletion.complete(context, false);
                    return;
                }
            }
            // active marks that the destination passed the checks. The transcode and write steps
            // below refuse to run without it.
            installer.active = true;

            // Read the baseline profile shipped in the APK assets.
            FileInputStream profileStream;
            try {
                profileStream = installer.openAssetStream(assetManager, "dexopt/baseline.prof");
            } catch (FileNotFoundException e) {
                compressionFallback.onResult(6, e);
                profileStream = null;
            } catch (IOException e) {
                compressionFallback.onResult(7, e);
                profileStream = null;
            }
            if (profileStream != null) {
                ProfileEntry[] entries;
                try {
                    // The asset starts with 4 magic bytes and then 4 version bytes, and
                    // readProfileFile parses the rest using that version.
                    if (!Arrays.equals(profileMagic, ByteUtils.readBytes(profileStream, 4))) {
                        throw new IllegalStateException("Invalid magic");
                    }
                    entries = CompatHelper.readProfileFile(profileStream, ByteUtils.readBytes(profileStream, 4), (String) installer.logger);
                } catch (IOException e) {
                    compressionFallback.onResult(7, e);
                    entries = null;
                } catch (IllegalStateException e) {
                    compressionFallback.onResult(8, e);
                    entries = null;
                } finally {
                    try {
                        profileStream.close();
                    } catch (IOException e) {
                        compressionFallback.onResult(7, e);
                    }
                }
                installer.session = entries;
            }

            // Merge the profile metadata when the platform supports it.
            ProfileEntry[] profile = (ProfileEntry[]) installer.session;
            // The metadata file is merged only on Android 12 (S) and newer, and only when the
            // profile itself was read.
            if (profile != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                UsbDeviceCapture withMetadata = null;
                try (FileInputStream metadataStream = installer.openAssetStream(assetManager, "dexopt/baseline.profm")) {
                    if (metadataStream != null) {
                        if (!Arrays.equals(CompatHelper.METADATA_MAGIC, ByteUtils.readBytes(metadataStream, 4))) {
                            throw new IllegalStateException("Invalid magic");
                        }
                        installer.session = CompatHelper.readProfileMetadata(metadataStream, ByteUtils.readBytes(metadataStream, 4), desiredVersion, profile);
                        withMetadata = installer;
                    }
                } catch (FileNotFoundException e) {
                    compressionFallback.onResult(9, e);
                    withMetadata = null;
                } catch (IOException e) {
                    compressionFallback.onResult(7, e);
                    withMetadata = null;
                } catch (IllegalStateException e) {
                    // A bad metadata magic also discards the profile read earlier, so nothing is
                    // transcoded or written.
                    installer.session = null;
                    compressionFallback.onResult(8, e);
                    withMetadata = null;
                }
                if (withMetadata != null) {
                    installer = withMetadata;
                }
            }

            // Transcode the profile for the device's profile version.
            CompressionFallback reporter = (CompressionFallback) installer.usbInterface;
            ProfileEntry[] profileEntries = (ProfileEntry[]) installer.session;
            byte[] version = (byte[]) installer.lockStrategy;
            // Transcoding writes the magic, then the target version, then the entries re-encoded
            // for that version. A false result from writeProfile leaves nothing to write.
            if (profileEntries != null && version != null) {
                if (!installer.active) {
                    Errors.failState("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
                    return;
                }
                try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                    os.write(profileMagic);
                    os.write(version);
                    if (CompatHelper.writeProfile(os, version, profileEntries)) {
                        installer.cancelCheck = os.toByteArray();
                    } else {
                        reporter.onResult(5, null);
                    }
                } catch (IOException e) {
                    reporter.onResult(7, e);
                } catch (IllegalStateException e) {
                    reporter.onResult(8, e);
                }
                // Parsed entries are released once transcoding has been attempted. Only the
                // transcoded bytes in cancelCheck go on to the write step.
                installer.session = null;
            }

            // Write the transcoded profile to the destination under a file lock.
            byte[] transcoded = (byte[]) installer.cancelCheck;
            boolean shouldWriteFiles;
            if (transcoded == null) {
                shouldWriteFiles = false;
            } else {
                if (!installer.active) {
                    Errors.failState("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
                    return;
                }
                try {
                    try (InputStream bis = new ByteArrayInputStream(transcoded);
                         FileOutputStream os = new FileOutputStream((File) installer.progressReporter);
                         FileChannel channel = os.getChannel();
                         FileLock lock = channel.tryLock()) {
                        // FileChannel.tryLock returns null when another program holds an
                        // overlapping lock. That case is turned into an IOException so it is
                        // reported like any other write failure.
                        if (lock == null || !lock.isValid()) {
                            throw new IOException("Unable to acquire a lock on the underlying file channel.");
                        }
                        // The bytes are copied in 512-byte chunks until the in-memory stream is
                        // exhausted.
                        byte[] buffer = new byte[512];
                        while (true) {
                            int read = bis.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            os.write(buffer, 0, read);
                        }
                        installer.postEvent(1, null);
                    }
                    shouldWriteFiles = true;
                } catch (FileNotFoundException e) {
                    installer.postEvent(6, e);
                    shouldWriteFiles = false;
                } catch (IOException e) {
                    installer.postEvent(7, e);
                    shouldWriteFiles = false;
                } finally {
                    // The transcoded bytes and the session are cleared whether the write succeeded
                    // or failed.
                    installer.cancelCheck = null;
                    installer.session = null;
                }
            }

            // The marker is written only after a successful profile write, so a failed run is
            // retried next time.
            if (shouldWriteFiles) {
                writeInstallMarker(packageInfo, filesDir);
            }
            // The completion flag is true only when the profile was written during a synchronous
            // run.
            ProfileCompletion.complete(context, shouldWriteFiles && synchronous);
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions without declaring them, so callers see the
            // original Throwable type.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Attaches exception as suppressed on target. A throwable is never added to itself, since
     * Throwable.addSuppressed rejects self-suppression. When the recorded API level is known and
     * below 19, the call goes through the reflected method, and it is dropped if that method is
     * unavailable.
     */
    public static void addSuppressedSafe(Throwable target, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        target.getClass();
        exception.getClass();
        if (target != exception) {
            Integer sdkInt = ReflectedType.apiVersion;
            if (sdkInt == null || sdkInt >= 19) {
                target.addSuppressed(exception);
            } else {
                Method addSuppressed = ConfigDescriptor.addSuppressedMethod;
                if (addSuppressed != null) {
                    addSuppressed.invoke(target, exception);
                }
            }
        }
    }

    /**
     * Returns ((50 + 16) / 116)^3 × 100 ≈ 18.42, the relative luminance Y that argbFromL derives
     * for L* = 50.
     */
    public static float computeEpsilon() {
        return (float) Math.pow(0.5689655172413793, 3.0) * 100.0F;
    }

    /**
     * Classifies raw capture bytes by structural evidence, testing in this order: two or more JPEG
     * images, H.264, H.265, MPEG-TS, a single JPEG, then unknown. Each result carries a label, a
     * description, dimensions where known, a unit count, the matched ranges or NAL units, and a
     * fixed numeric tag. At most 32 JPEGs and 8192 start codes are collected, which keeps large
     * buffers bounded.
     */
    public static StreamEvidence parseAnnexB(byte[] bytes) {
        ArrayList mjpegRanges = new ArrayList<>();
        Integer zero = 0;
        ValuePair mjpegDimensions = new ValuePair(zero, zero);

        // Look for complete JPEG images starting with 0xFF 0xD8.
        int index = 0;
        // After a valid JPEG the scan jumps to its end, so no bytes inside it are rescanned, and
        // the reported dimensions come from the last JPEG found.
        while (index + 3 < bytes.length && mjpegRanges.size() < 32) {
            if ((bytes[index] & 0xff) == 255 && (bytes[index + 1] & 0xff) == 216) {
                ValuePair meta = findJpegMarkers(index, bytes);
                if (meta != null) {
                    Number end = (Number) meta.first;
                    mjpegRanges.add(ByteUtils.until(index, end.intValue()));
                    mjpegDimensions = (ValuePair) meta.second;
                    index = end.intValue();
                    continue;
                }
            }
            index++;
        }

        if (mjpegRanges.size() >= 2) {
            return new StreamEvidence(
                    "MJPEG",
                    "Found " + mjpegRanges.size() +
                            " structurally valid JPEG images. " +
                            "Decoding is checked separately.",
                    ((Number) mjpegDimensions.first).intValue(),
                    ((Number) mjpegDimensions.second).intValue(),
                    mjpegRanges.size(),
                    mjpegRanges,
                    null,
                    64
            );
        }

        // Annex-B start codes (three or four bytes), stored as (start code position, payload start).
        ArrayList annexBRanges = new ArrayList<>();
        index = 0;
        while (index + 3 < bytes.length && annexBRanges.size() < 8192) {
            int first = bytes[index] & 0xff;
            int startCodeLength = 3;
            // The three-byte code 00 00 01 is tested first. At a four-byte code 00 00 00 01 that
            // test fails on the third byte, so the four-byte branch applies. For example, 00 00 00
            // 01 67 at index 0 gives a start code at 0 and a payload at 4.
            if (first != 0 || (bytes[index + 1] & 0xff) != 0 || (bytes[index + 2] & 0xff) != 1) {
                if (index + 4 < bytes.length && first == 0 && (bytes[index + 1] & 0xff) == 0
                        && (bytes[index + 2] & 0xff) == 0 && (bytes[index + 3] & 0xff) == 1) {
                    startCodeLength = 4;
                } else {
                    startCodeLength = 0;
                }
            }

            if (startCodeLength > 0) {
                Integer nalStart = index;
                index += startCodeLength;
                Integer payloadStart = index;
                annexBRanges.add(new ValuePair(nalStart, payloadStart));
                continue;
            }
            index++;
        }

        // Each NAL unit runs from one start code to the next.
        Iterator rangeIterator = annexBRanges.iterator();
        Iterable annexBNalUnits;
        if (!rangeIterator.hasNext()) {
            annexBNalUnits = EmptyItems.INSTANCE;
        } else {
            ArrayList pairs = new ArrayList<>();
            annexBNalUnits = pairs;
            Object previous = rangeIterator.next();
            while (rangeIterator.hasNext()) {
                Object current = rangeIterator.next();
                ValuePair currentRange = (ValuePair) current;
                ValuePair previousRange = (ValuePair) previous;
                pairs.add(new NalUnit(((Number) previousRange.first).intValue(), ((Number) previousRange.second).intValue(),
                        ((Number) currentRange.first).intValue()));
                previous = current;
            }
        }

        ArrayList avcNalUnits = new ArrayList<>();
        for (Object nalUnit : annexBNalUnits) {
            byte headerByte = bytes[((NalUnit) nalUnit).payload];
            // An H.264 header needs the forbidden bit clear and a type from 1 to 23 in its low
            // five bits.
            if ((headerByte & 0x80) == 0) {
                int nalType = headerByte & 0x1f;
                if (1 <= nalType && nalType < 24) {
                    avcNalUnits.add(nalUnit);
                }
            }
        }

        NalUnit spsUnit = null;
        for (int i = 0; i < avcNalUnits.size(); i++) {
            NalUnit nal = (NalUnit) avcNalUnits.get(i);
            // The first type 7 (sequence parameter set) is used. Its payload is parsed from one
            // byte past the header.
            if ((bytes[nal.payload] & 0x1f) == 7) {
                spsUnit = nal;
                break;
            }
        }

        ValuePair sps;
        if (spsUnit != null) {
            Object parsed;
            try {
                parsed = parseAvcSps(ArrayUtils.copyOfRange(bytes, spsUnit.payload + 1, spsUnit.end));
            } catch (Throwable e) {
                parsed = new ExecutionFailure(e);
            }
            sps = (ValuePair) (parsed instanceof ExecutionFailure ? null : parsed);
        } else {
            sps = null;
        }

        int avcPps = 0;
        for (int i = 0; i < avcNalUnits.size(); i++) {
            NalUnit nal = (NalUnit) avcNalUnits.get(i);
            // Type 8 units are picture parameter sets. At least one is required.
            if ((bytes[nal.payload] & 0x1f) == 8) {
                if (avcPps == Integer.MAX_VALUE) {
                    Exceptions.throwIndexOverflow();
                    return null;
                }
                avcPps += 1;
            }
        }

        int avcVideo = 0;
        for (int i = 0; i < avcNalUnits.size(); i++) {
            NalUnit nal = (NalUnit) avcNalUnits.get(i);
            // Types 1 and 5 are coded slices. At least two are required for the stream to count as
            // video.
            if (Exceptions.listOf(new Integer[]{1, 5}).contains(bytes[nal.payload] & 0x1f)) {
                if (avcVideo == Integer.MAX_VALUE) {
                    Exceptions.throwIndexOverflow();
                    return null;
                }
                avcVideo += 1;
            }
        }

        if (sps != null
                && avcPps > 0
                && avcVideo >= 2) {
            return new StreamEvidence(
                    "H.264",
                    "Found Annex-B, SPS structure, PPS and " +
                            avcVideo +
                            " video NAL units.",
                    ((Number) sps.first).intValue(),
                    ((Number) sps.second).intValue(),
                    avcVideo,
                    null,
                    avcNalUnits,
                    32
            );
        }

        ArrayList hevcNalUnits = new ArrayList<>();
        for (Object unit : annexBNalUnits) {
            NalUnit nalUnit = (NalUnit) unit;
            int end = nalUnit.end;
            int start = nalUnit.payload;
            if (end - start >= 3) {
                byte headerByte = bytes[start];
                if ((headerByte & 0x80) == 0) {
                    // An H.265 header is two bytes: the type sits in bits 1 to 6 of the first
                    // byte, and the low three bits of the second byte must be non-zero. Types
                    // above 40 are rejected, and units shorter than three bytes are ignored.
                    if ((bytes[start + 1] & 7) != 0 && ((headerByte & 0xff) >>> 1 & 0x3f) <= 40) {
                        hevcNalUnits.add(unit);
                    }
                }
            }
        }

        NalUnit hevcSpsUnit = null;
        for (int i = 0; i < hevcNalUnits.size(); i++) {
            NalUnit nal = (NalUnit) hevcNalUnits.get(i);
            // Type 33 is the H.265 sequence parameter set. Its two header bytes are skipped before
            // parsing.
            if (((bytes[nal.payload] & 0xff) >>> 1 & 0x3f) == 33) {
                hevcSpsUnit = nal;
                break;
            }
        }

        ValuePair spsSize;
        if (hevcSpsUnit != null) {
            Object parsed;
            try {
                parsed = parseHevcSps(ArrayUtils.copyOfRange(bytes, hevcSpsUnit.payload + 2, hevcSpsUnit.end));
            } catch (Throwable e) {
                parsed = new ExecutionFailure(e);
            }
            spsSize = (ValuePair) (parsed instanceof ExecutionFailure ? null : parsed);
        } else {
            spsSize = null;
        }

        int hevcVclNalCount = 0;
        for (int i = 0; i < hevcNalUnits.size(); i++) {
            NalUnit nal = (NalUnit) hevcNalUnits.get(i);
            // Types 0 to 31 are coded-slice (VCL) units.
            if (((bytes[nal.payload] & 0xff) >>> 1 & 0x3f) <= 31) {
                if (hevcVclNalCount == Integer.MAX_VALUE) {
                    Exceptions.throwIndexOverflow();
                    return null;
                }
                hevcVclNalCount += 1;
            }
        }

        // Besides a parsed SPS and at least two slices, at least one type 32 (VPS) and one type 34
        // (PPS) are required.
        if (spsSize != null
                && countNalType(hevcNalUnits, bytes, 32) > 0
                && countNalType(hevcNalUnits, bytes, 34) > 0
                && hevcVclNalCount >= 2) {
            return new StreamEvidence(
                    "H.265",
                    "Found Annex-B, VPS, SPS structure, PPS and " +
                            hevcVclNalCount +
                            " video NAL units.",
                    ((Number) spsSize.first).intValue(),
                    ((Number) spsSize.second).intValue(),
                    hevcVclNalCount,
                    null,
                    hevcNalUnits,
                    32
            );
        }

        // MPEG-TS: synchronization byte 0x47 at intervals 188, 192, or 204.
        for (Number packetSize : (List<Number>) Exceptions.listOf(new Integer[]{188, 192, 204})) {
            int interval = packetSize.intValue();
            int searchLimit = Math.min(interval, bytes.length);
            for (int start = 0; start < searchLimit; start++) {
                int syncCount = 0;
                // Counts consecutive packets from start, stopping at the first one without the
                // sync byte 0x47 or with zero in the 0x30 bits of its fourth byte. For example,
                // five packets of 188 bytes need sync bytes at 0, 188, 376, 564 and 752, so at
                // least 756 bytes.
                for (int pos = start; pos + 4 <= bytes.length
                        && (bytes[pos] & 0xff) == 71 && (bytes[pos + 3] & 0x30) != 0; pos += interval) {
                    syncCount++;
                }

                if (syncCount >= 5) {
                    return new StreamEvidence(
                            "MPEG-TS",
                            "Found " + syncCount
                                    + " sync/packet headers at " + interval
                                    + " byte intervals. Inner codec and decoding unverified.",
                            0,
                            0,
                            syncCount,
                            null,
                            null,
                            108
                    );
                }
            }
        }

        // A single JPEG is reported only after every stream test has failed.
        if (mjpegRanges.size() == 1) {
            return new StreamEvidence(
                    "JPEG image",
                    "One structurally valid JPEG image found. " +
                            "Continuous video reception unverified.",
                    ((Number) mjpegDimensions.first).intValue(),
                    ((Number) mjpegDimensions.second).intValue(),
                    1,
                    mjpegRanges,
                    null,
                    64
            );
        }

        return new StreamEvidence(
                null,
                "Analyzed " + bytes.length + " bytes; format unknown. " +
                        "May contain proprietary headers, length-prefixed NAL units or response data.",
                0,
                0,
                0,
                null,
                null,
                125
        );
    }

    /**
     * Counts H.265 units whose type, taken from bits 1 to 6 of the first payload byte, equals
     * type.
     */
    public static final int countNalType(ArrayList nalUnits, byte[] bytes, int type) {
        int count = 0;

        for (int i = 0; i < nalUnits.size(); i++) {
            NalUnit nal = (NalUnit) nalUnits.get(i);
            int nalUnitType = (bytes[nal.payload] & 0xff) >>> 1 & 0x3f;

            if (nalUnitType == type) {
                if (count == Integer.MAX_VALUE) {
                    Exceptions.throwIndexOverflow();
                    return count;
                }
                count += 1;
            }
        }

        return count;
    }

    /**
     * Decides whether a widget's size can be computed without a full measure pass. Each axis
     * counts as known if it is fixed (behaviour 1), behaviour 2, has a fixed size, is mode-0
     * match-constraint without a ratio and resolvable, or is mode-1 match-constraint resolvable
     * with its current size. With a positive dimensionRatio one known axis suffices; otherwise
     * both must be known.
     */
    public static boolean hasKnownDimensions(Widget widget) {
        int[] behaviors = widget.dimensionBehaviors;
        int horizontal = behaviors[0];
        int vertical = behaviors[1];
        Widget parent = widget.parent;
        if (parent != null) {
            int parentHorizontal = parent.dimensionBehaviors[0];
            int parentVertical = parent.dimensionBehaviors[1];
        }
        boolean horizontalKnown = horizontal == 1 || widget.hasFixedWidth() || horizontal == 2
                || horizontal == 3 && widget.horizontalMatchConstraint == 0 && widget.dimensionRatio == 0.0F && widget.isResolvable(0)
                || horizontal == 3 && widget.horizontalMatchConstraint == 1 && widget.isResolvableWithSize(0, widget.getWidth());
        boolean verticalKnown = vertical == 1 || widget.hasFixedHeight() || vertical == 2
                || vertical == 3 && widget.verticalMatchConstraint == 0 && widget.dimensionRatio == 0.0F && widget.isResolvable(1)
                || vertical == 3 && widget.verticalMatchConstraint == 1 && widget.isResolvableWithSize(1, widget.getHeight());
        return widget.dimensionRatio > 0.0F && (horizontalKnown || verticalKnown) || horizontalKnown && verticalKnown;
    }

    /**
     * Builds "{...}" text from the object's keys in natural sorted order, so the output does not
     * depend on JSONObject iteration order. Elements are separated by commas, and each key is
     * turned into text by a SwitchFunction built over the same JSONObject. For example, keys b and
     * a produce "{" + f(a) + "," + f(b) + "}".
     */
    public static String joinKeys(JSONObject json) {
        Iterator<String> iterator = json.keys();
        iterator.getClass();
        Iterator keys = new KeySequence(new KeyIterator(iterator)).iterator();
        Collection collected;
        if (!keys.hasNext()) {
            collected = EmptyItems.INSTANCE;
        } else {
            Object first = keys.next();
            if (!keys.hasNext()) {
                collected = ByteUtils.listOf(first);
            } else {
                ArrayList list = new ArrayList<>();
                list.add(first);
                while (keys.hasNext()) {
                    list.add(keys.next());
                }
                collected = list;
            }
        }
        // Keys are joined in sorted order.
        List sorted;
        if (collected.size() <= 1) {
            sorted = CollectionUtils.toList(collected);
        } else {
            // Keys are sorted as Comparable, so they must be mutually comparable strings.
            Object[] sortedKeys = collected.toArray(new Comparable[0]);
            if (sortedKeys.length > 1) {
                Arrays.sort(sortedKeys);
            }
            sorted = Arrays.asList(sortedKeys);
        }
        return CollectionUtils.joinToString(sorted, ",", "{", "}", new SwitchFunction(json, (byte) 3), 24);
    }

    /**
     * Throws a NullPointerException carrying message as its text when value is null. Callers pass
     * the parameter name.
     */
    public static void requireNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Accepts radix 2 to 36 inclusive. Anything else throws IllegalArgumentException naming the
     * valid range.
     */
    public static void checkRadix(int radix) {
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IndexRange(2, 36, 1));
        }
    }

    /**
     * Orders null before any non-null value. The same reference, including two nulls, compares
     * equal without calling compareTo.
     */
    public static int compareNullable(Comparable first, Comparable second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }

    /**
     * toIndex equal to size is allowed, as for an exclusive end index.
     */
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    /**
     * Orientations 0 and 1 both yield a CopyingComparator wrapping original. Any other value
     * fails.
     */
    public static CharComparator forOrientation(CharComparator original, int orientation) {
        if (orientation != 0) {
            if (orientation == 1) {
                return new CopyingComparator(original);
            }
            Errors.fail("invalid orientation");
            return null;
        }
        return new CopyingComparator(original);
    }

    /**
     * Returns the SavedStateHandle for this ViewModel key, creating it on first use. The registry
     * owner, store owner and ViewModel key must all be present in extras, and the registry's
     * provider must be a HandlesProvider. A new handle takes this key's restored bundle once,
     * removing it from the provider, and falls back to the default arguments. It is then cached in
     * the store's SavedStateHandlesVM, so later calls return the same handle.
     */
    public static final StateHandle createSavedStateHandle(ExtrasMap extras) {
        LinkedHashMap map = extras.map;
        RegistryOwner registryOwner = (RegistryOwner) map.get(SAVED_STATE_REGISTRY_OWNER_KEY);
        if (registryOwner == null) {
            Errors.fail("CreationExtras must have a value by `SAVED_STATE_REGISTRY_OWNER_KEY`");
            return null;
        }
        StoreOwner storeOwner = (StoreOwner) map.get(VIEW_MODEL_STORE_OWNER_KEY);
        if (storeOwner == null) {
            Errors.fail("CreationExtras must have a value by `VIEW_MODEL_STORE_OWNER_KEY`");
            return null;
        }
        Bundle defaultArgs = (Bundle) map.get(DEFAULT_ARGS_KEY);
        String key = (String) map.get(ExtrasKey.VIEW_MODEL_KEY);
        if (key == null) {
            Errors.fail("CreationExtras must have a value by `VIEW_MODEL_KEY`");
            return null;
        }
        StateProvider provider = registryOwner.getRegistry().getProvider();
        HandlesProvider handlesProvider;
        if (provider instanceof HandlesProvider) {
            handlesProvider = (HandlesProvider) provider;
        } else {
            handlesProvider = null;
        }
        if (handlesProvider == null) {
            Errors.failState("enableSavedStateHandles() wasn't called prior to createSavedStateHandle() call");
            return null;
        }
        LinkedHashMap handles = getSavedStateHandlesVM(storeOwner).map;
        StateHandle existing = (StateHandle) handles.get(key);
        if (existing != null) {
            return existing;
        }
        // restore() is called before the restored state is read, so that the state is available on
        // the first lookup.
        handlesProvider.restore();
        Bundle restored = handlesProvider.restoredState;
        Bundle restoredState = restored != null ? restored.getBundle(key) : null;
        if (handlesProvider.restoredState != null) {
            handlesProvider.restoredState.remove(key);
        }
        // Once every key has taken its restored bundle, the provider drops the empty bundle.
        if (handlesProvider.restoredState != null && handlesProvider.restoredState.isEmpty()) {
            handlesProvider.restoredState = null;
        }
        StateHandle handle = ByteUtils.createHandle(restoredState, defaultArgs);
        handles.put(key, handle);
        return handle;
    }

    /**
     * Writes the database in the layout parseDatabase reads: schemaVersion 1, a databaseVersion
     * label, and each device's id, name, usb object and stream JSON objects, in list order.
     */
    public static JSONObject buildDatabaseJson(List devices) throws JSONException {
        devices.getClass();

        JSONObject root = new JSONObject()
                .put("schemaVersion", 1)
                .put("databaseVersion", "observations");

        ArrayList devicesJson = new ArrayList(IterableUtils.collectionSizeOrDefault(devices));
        Iterator deviceIterator = devices.iterator();

        while (deviceIterator.hasNext()) {
            Object deviceObj = deviceIterator.next();
            deviceObj.getClass();
            DatabaseEntry device = (DatabaseEntry) deviceObj;

            JSONObject deviceJson = new JSONObject()
                    .put("id", device.id)
                    .put("name", device.name)
                    .put("usb", device.usb);

            ArrayList streamsJson = new ArrayList(IterableUtils.collectionSizeOrDefault(device.streams));
            Iterator streamIterator = device.streams.iterator();

            while (streamIterator.hasNext()) {
                CaptureSource stream = (CaptureSource) streamIterator.next();
                streamsJson.add(stream.json);
            }

            deviceJson.put("streams", new JSONArray(streamsJson));
            devicesJson.add(deviceJson);
        }

        root.put("devices", new JSONArray(devicesJson));
        return root;
    }

    /**
     * Matches equal characters at once. Otherwise, only when ignoring case, compares their
     * upper-case forms and then the lower-case forms of those, which also matches letters whose
     * case mappings are not symmetric. For example, 'a' and 'A' both map to 'A'.
     */
    public static final boolean equalsChar(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperFirst = Character.toUpperCase(first);
        char upperSecond = Character.toUpperCase(second);
        return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
    }

    /**
     * A resource id is first resolved through CompatHelper.loadColorStateList. If there is no id
     * or that load gives null, the TypedArray's own getColorStateList is used.
     */
    public static ColorStateList readColorStateList(Context context, TypedArray a, int index) {
        int preloadCP;
        if (a.hasValue(index)) {
            preloadCP = a.getResourceId(index, 0);
            if (preloadCP != 0) {
                ColorStateList value;
                value = CompatHelper.loadColorStateList(context, preloadCP);
                if (value != null) {
                    return value;
                }
            }
        }

        return a.getColorStateList(index);
    }

    /**
     * Calls the platform EmojiConsistency API through reflection, so it also works where that
     * class is absent. Returns an empty set when the class or method is missing, the call fails,
     * the result is null, or any element is not an int array.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Class<?> emojiConsistencyClass = Class.forName("android.text.EmojiConsistency");
            Method method = emojiConsistencyClass.getMethod("getEmojiConsistencySet");
            Object set = method.invoke(null);
            if (set == null) {
                return Collections.emptySet();
            }
            Set emojiConsistencySet = (Set) set;
            Iterator iterator = emojiConsistencySet.iterator();
            do {
                if (!iterator.hasNext()) {
                    return emojiConsistencySet;
                }
            } while (iterator.next() instanceof int[]);

            return Collections.emptySet();
        } catch (Throwable e) {
            return Collections.emptySet();
        }
    }

    /**
     * On API 34 and later the lookup goes through BundleApi34. Earlier, the value is fetched
     * untyped and returned only if it is a ParcelState instance, otherwise null.
     */
    public static Object getParcelableCompat(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return BundleApi34.getParcelable(bundle, key);
        }
        Class<ParcelState> type = ParcelState.class;
        Parcelable parcelable = bundle.getParcelable(key);
        if (type.isInstance(parcelable)) {
            return parcelable;
        }
        return null;
    }

    /**
     * Prefers the intent the activity supplies itself, then the parent named in the manifest. A
     * parent that itself has a parent gets a plain component intent; a top-level parent gets a
     * main-activity intent. A lookup failure for the activity becomes IllegalArgumentException,
     * while one for the parent is logged and gives null.
     */
    public static Intent getParentActivityIntent(ComponentActivityBase activity) {
        final Intent result = activity.getParentActivityIntent();
        if (result != null) {
            return result;
        }
        String parentName;
        try {
            parentName = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            return null;
        }
        final ComponentName target = new ComponentName(activity, parentName);
        try {
            String grandparentName = getParentActivityName(activity, target);
            if (grandparentName == null) {
                return Intent.makeMainActivity(target);
            } else {
                return new Intent().setComponent(target);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName
                    + "' in manifest");
            return null;
        }
    }

    /**
     * Same parent resolution as getParentActivityIntent but for any component, and lookup failures
     * propagate to the caller.
     */
    public static Intent parentIntentFor(ComponentActivityBase activity, ComponentName componentName) throws PackageManager.NameNotFoundException {
        String parentActivity = getParentActivityName(activity, componentName);
        if (parentActivity == null) {
            return null;
        }
        ComponentName target = new ComponentName(componentName.getPackageName(), parentActivity);
        String grandparentActivity = getParentActivityName(activity, target);
        if (grandparentActivity == null) {
            return Intent.makeMainActivity(target);
        } else {
            return new Intent().setComponent(target);
        }
    }

    /**
     * Reads the manifest parentActivityName and falls back to the PARENT_ACTIVITY meta-data entry.
     * A meta-data value starting with '.' is relative, so the package name is prepended:
     * ".MainActivity" becomes "<package>.MainActivity".
     */
    public static String getParentActivityName(Context context, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo =
                context.getPackageManager()
                        .getActivityInfo(componentName, 269222528);
        String parentActivity = activityInfo.parentActivityName;
        if (parentActivity != null) {
            return parentActivity;
        }
        BaseBundle metaData = activityInfo.metaData;
        if (metaData == null) {
            return null;
        }
        String parentClassName = metaData.getString("android.support.PARENT_ACTIVITY");
        if (parentClassName == null) {
            return null;
        }
        if (parentClassName.charAt(0) == '.') {
            parentClassName = context.getPackageName() + parentClassName;
        }
        return parentClassName;
    }

    /**
     * Reads orientation, span count, reverse layout and stack-from-end from the styled attributes.
     * The defaults are 1, 1, false and false, and the array is recycled before returning.
     */
    public static DecoderFlags readOnAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        DecoderFlags on = new DecoderFlags();
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, ActivityStyleable.ATTRS, defStyleAttr, defStyleRes);

        on.orientation = a.getInt(0, 1);
        on.spanCount = a.getInt(10, 1);
        on.reverseLayout = a.getBoolean(9, false);
        on.stackFromEnd = a.getBoolean(11, false);

        a.recycle();
        return on;
    }

    /**
     * Only on Android 12 (S) and later, and only when the display reports a corner at position.
     * Otherwise returns null. The four platform positions map one-to-one onto 0 to 3, and any
     * other value fails.
     */
    public static RoundedCornerInfo getRoundedCornerInfo(Display display, int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RoundedCorner roundedCorner = display.getRoundedCorner(position);
            if (roundedCorner != null) {
                int cornerPosition = roundedCorner.getPosition();
                int cornerType;
                switch (cornerPosition) {
                    case 0:
                        cornerType = 0;
                        break;
                    case 1:
                        cornerType = 1;
                        break;
                    case 2:
                        cornerType = 2;
                        break;

                    case 3:
                        cornerType = 3;
                        break;

                    default:
                        Errors.fail(HashCombiner.appendInt(cornerPosition, "Invalid position: "));
                        return null;
                }

                int radius = roundedCorner.getRadius();
                Point p = roundedCorner.getCenter();
                return new RoundedCornerInfo(cornerType, radius, p);
            }
        }

        return null;
    }

    /**
     * Fetches the ViewModel stored under the fixed SavedStateHandlesVM key in the owner's store.
     * The initializer factory creates an OrderedMapHolder only when none exists, so every call for
     * the same store shares one handle map.
     */
    public static final OrderedMapHolder getSavedStateHandlesVM(StoreOwner owner) {
        ArrayList initializerList = new ArrayList<>();
        TypeFactory.INSTANCE.getClass();
        TypeReference type = new JavaTypeReference(OrderedMapHolder.class);
        initializerList.add(new ModelInitializer(Objects.requireNonNull(type.resolve())));
        ModelInitializer[] initializers = (ModelInitializer[]) initializerList.toArray(new ModelInitializer[0]);
        InitializerFactory factory = new InitializerFactory(Arrays.copyOf(initializers, initializers.length));
        return (OrderedMapHolder) new ModelProvider(owner.getStore(), factory, ModelProvider.defaultExtrasFor(owner))
                .getModel("androidx.lifecycle.internal.SavedStateHandlesVM", OrderedMapHolder.class);
    }

    /**
     * Checks direct children of the toolbar only, not nested views. TextUtils.equals compares text
     * contents and treats two nulls as equal.
     */
    public static ArrayList findTextViews(MaterialToolbar toolbar, CharSequence text) {
        ArrayList result = new ArrayList();

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child;
            child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView childTextView = (TextView) child;
                if (TextUtils.equals(childTextView.getText(), text)) {
                    result.add(childTextView);
                }
            }
        }

        return result;
    }

    /**
     * Reads an H.264 sequence parameter set, with the NAL header already stripped, and returns the
     * cropped (width, height) through validSize. Only the high profiles in the list carry chroma
     * format and scaling lists; the others default to 4:2:0. Worked example: 120 macroblocks wide
     * gives 1920; 68 map units with frame_mbs_only = 1 give 1088; a 4:2:0 bottom crop of 4 removes
     * 4 × 2 = 8 rows, giving 1920x1080.
     */
    public static ValuePair parseAvcSps(byte[] rbsp) {
        NalParser reader = new NalParser(rbsp);

        int profileIdc = reader.readBits(Byte.SIZE);
        reader.skipBits(16); // constraints + level
        reader.readUnsignedExpGolomb(); // seq_parameter_set_id

        int chromaFormatIdc;
        int separateColourPlane;
        if (Exceptions.listOf(new Integer[]{100, 110, 122, 244, 44, 83, 86, 118, 128, 138, 139, 134, 135})
                .contains(profileIdc)) {
            chromaFormatIdc = reader.readUnsignedExpGolomb();
            if (chromaFormatIdc > 3) {
                Errors.fail("Failed requirement.");
                return null;
            }

            separateColourPlane = chromaFormatIdc == 3 ? reader.readBits(1) : 0;

            reader.readUnsignedExpGolomb(); // bit_depth_luma_minus8
            reader.readUnsignedExpGolomb(); // bit_depth_chroma_minus8
            reader.skipBits(1); // qpprime_y_zero_transform_bypass_flag
            boolean scalingMatrixPresent = reader.readBits(1) != 0;

            // Scaling lists are skipped, not stored: 6 lists of 16 entries, then 2 or 6 of 64.
            // Reading of deltas stops once a list's next value becomes 0.
            if (scalingMatrixPresent) {
                int scalingLists = (chromaFormatIdc == 3) ? 12 : 8;
                for (int i = 0; i < scalingLists; i++) {
                    boolean listPresent = reader.readBits(1) != 0;
                    if (!listPresent) continue;
                    int size = (i < 6) ? 16 : 64;
                    int last = 8;
                    int next = 8;
                    for (int j = 0; j < size; j++) {
                        if (next != 0) {
                            int delta = reader.readSignedExpGolomb();
                            next = (last + delta + 256) % 256;
                        }
                        last = (next == 0) ? last : next;
                    }
                }
            }
        } else {
            chromaFormatIdc = 1;
            separateColourPlane = 0;
        }

        reader.readUnsignedExpGolomb(); // log2_max_frame_num_minus4
        int picOrderCntType = reader.readUnsignedExpGolomb();
        if (picOrderCntType == 0) {
            reader.readUnsignedExpGolomb(); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            reader.skipBits(1); // delta_pic_order_always_zero_flag
            reader.readSignedExpGolomb(); // offset_for_non_ref_pic
            reader.readSignedExpGolomb(); // offset_for_top_to_bottom_field
            int cycle = reader.readUnsignedExpGolomb();
            // The cycle count is bounded at 256 so corrupt data cannot drive a huge loop.
            if (cycle > 256) {
                Errors.fail("Failed requirement.");
                return null;
            }

            for (int i = 0; i < cycle; i++) {
                reader.readSignedExpGolomb(); // offset_for_ref_frame
            }
        } else if (picOrderCntType != 2) {
            Errors.failState("invalid POC");
            return null;
        }

        reader.readUnsignedExpGolomb(); // max_num_ref_frames
        reader.skipBits(1); // gaps_in_frame_num_value_allowed_flag

        // Width comes in 16-pixel macroblocks, while height comes in map units that are doubled
        // for field-coded streams through fieldFactor.
        int width = (reader.readUnsignedExpGolomb() + 1) * 16;
        int heightInMapUnits = reader.readUnsignedExpGolomb() + 1;

        int frameMbsOnlyFlag = reader.readBits(1); // frame_mbs_only_flag
        if (frameMbsOnlyFlag == 0) {
            reader.skipBits(1); // mb_adaptive_frame_field_flag
        }

        reader.skipBits(1); // direct_8x8_inference_flag

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        if (reader.readBits(1) != 0) { // frame_cropping_flag
            left = reader.readUnsignedExpGolomb(); // frame_crop_left_offset
            right = reader.readUnsignedExpGolomb(); // frame_crop_right_offset
            top = reader.readUnsignedExpGolomb(); // frame_crop_top_offset
            bottom = reader.readUnsignedExpGolomb(); // frame_crop_bottom_offset
        }

        // With separate colour planes the chroma array type is 0.
        int chromaArrayType = separateColourPlane != 1 ? chromaFormatIdc : 0;
        int fieldFactor = 2 - frameMbsOnlyFlag;
        int cropUnitX = chromaArrayType == 1 || chromaArrayType == 2 ? 2 : 1;
        // In 4:2:0 the vertical crop unit is 2 per field. For example, with interlaced 4:2:0 each
        // crop step removes 4 rows.
        int cropUnitY = (chromaArrayType == 1 ? 2 : 1) * fieldFactor;

        return validSize(width - (left + right) * cropUnitX,
                heightInMapUnits * 16 * fieldFactor - (top + bottom) * cropUnitY);
    }

    /**
     * Reads an H.265 sequence parameter set, with the two header bytes removed, and returns the
     * conformance-cropped (width, height) through validSize. Luma width and height are read
     * directly in samples. For example, 1920x1088 with a 4:2:0 bottom offset of 4 gives 1920x1080.
     */
    public static ValuePair parseHevcSps(byte[] rbsp) {
        NalParser reader = new NalParser(rbsp);

        reader.skipBits(4); // sps_video_parameter_set_id
        int maxSubLayersMinus1 = reader.readBits(3); // sps_max_sub_layers_minus1

        reader.skipBits(1); // sps_temporal_id_nesting_flag
        // The general profile, tier and level part takes a fixed 96 bits.
        reader.skipBits(96); // profile_tier_level fixed part

        boolean[] subLayerProfilePresentFlags = new boolean[maxSubLayersMinus1];
        boolean[] subLayerLevelPresentFlags = new boolean[maxSubLayersMinus1];

        for (int i = 0; i < maxSubLayersMinus1; i++) {
            subLayerProfilePresentFlags[i] = reader.readBits(1) != 0;
            subLayerLevelPresentFlags[i] = reader.readBits(1) != 0;
        }

        if (maxSubLayersMinus1 > 0) {
            // The sub-layer flags are padded to eight pairs. For example, 3 sub-layers read 6 flag
            // bits and then skip (8 − 3) × 2 = 10 bits.
            reader.skipBits((8 - maxSubLayersMinus1) * 2);
        }

        for (int i = 0; i < maxSubLayersMinus1; i++) {
            if (subLayerProfilePresentFlags[i]) {
                // Each present sub-layer profile takes 88 bits and each present level 8 bits. Both
                // are skipped because only the size is needed.
                reader.skipBits(88);
            }
            if (subLayerLevelPresentFlags[i]) {
                reader.skipBits(8);
            }
        }

        reader.readUnsignedExpGolomb(); // sps_seq_parameter_set_id
        int chromaFormatIdc = reader.readUnsignedExpGolomb(); // chroma_format_idc

        if (chromaFormatIdc > 3) {
            Errors.fail("Failed requirement.");
            return null;
        }

        int separateColourPlane = chromaFormatIdc == 3 ? reader.readBits(1) : 0;

        int width = reader.readUnsignedExpGolomb();
        int height = reader.readUnsignedExpGolomb();

        if (reader.readBits(1) != 0) { // conformance_window_flag
            int left = reader.readUnsignedExpGolomb(); // conf_win_left_offset
            int right = reader.readUnsignedExpGolomb(); // conf_win_right_offset
            int top = reader.readUnsignedExpGolomb(); // conf_win_top_offset
            int bottom = reader.readUnsignedExpGolomb(); // conf_win_bottom_offset
            int chromaArrayType = separateColourPlane != 1 ? chromaFormatIdc : 0;
            width -= (left + right) * (chromaArrayType == 1 || chromaArrayType == 2 ? 2 : 1);
            height -= (top + bottom) * (chromaArrayType == 1 ? 2 : 1);
        }

        return validSize(width, height);
    }

    /**
     * Hashes the UTF-8 bytes of source with SHA-256 and joins the 32 digest bytes into a string
     * through ArrayUtils.joinToString with the Errors((byte) 3) element transform.
     */
    public static String sha256Hex(String source) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hashBytes = digest.digest(source.getBytes(CharsetConstants.UTF8));
        return ArrayUtils.joinToString(hashBytes, new Errors((byte) 3));
    }

    public CharComparator() {
    }

    public CharComparator(int unused) {
    }

    /**
     * The generic cast is erased, so any Throwable, checked or not, is rethrown as is. The
     * RuntimeException return type lets callers write "throw sneakyThrow(t)" to end their control
     * flow.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
