/*
 * Produces one value from a directory on demand, and the kind byte fixed at construction chooses
 * what is read. Kind 0 parses head-unit-usb.json into a HeadUnitInfo. Kinds 1 and 2 resolve the
 * driver and driver/module symlinks under the root, and any other kind resolves the root itself.
 * Checked exceptions from parsing or readlink leave get through sneakyThrow.
 */
package unnamed;

import android.system.Os;

import java.io.File;

import org.json.JSONObject;

public final class HeadUnitSource implements Supplier {
    public final byte kind;
    public final File root;

    public HeadUnitSource(File file, byte kind) {
        this.kind = kind;
        this.root = file;
    }

    @Override
    public final Object get() {
        try {
            byte kind = this.kind;
            File root = this.root;
            switch (kind) {
                case 0:
                    File jsonFile = new File(root, "head-unit-usb.json");
                    if (!jsonFile.exists()) {
                        // A missing file yields an empty HeadUnitInfo instead of an error.
                        return new HeadUnitInfo();
                    }
                    long length = jsonFile.length();
                    // Sizes from 1 to 1048576 bytes inclusive pass; an empty file or one of
                    // 1048577 bytes fails the requirement.
                    if (1 > length || length >= 1048577) {
                        Errors.fail("Failed requirement.");
                        return null;
                    }
                    JSONObject json = new JSONObject(FileUtils.readText(jsonFile));
                    JSONObject properties = json.optJSONObject("properties");
                    String fallbackVersion = null;
                    String version = null;
                    if (properties != null) {
                        // The trimmed output of ro.systemtw.version is preferred as the version.
                        JSONObject systemVersion = properties.optJSONObject("ro.systemtw.version");
                        if (systemVersion != null) {
                            String output = systemVersion.optString("output");
                            if (output != null) {
                                version = TextSearch.trim(output).toString();
                            }
                        }
                    }
                    if (version == null) {
                        version = "";
                    }
                    // Falls back to ro.tw.version when the first value is absent or trims to
                    // empty, as with output of only spaces. If neither is present, the version is
                    // the empty string.
                    if (version.length() == 0) {
                        if (properties != null) {
                            JSONObject twVersion = properties.optJSONObject("ro.tw.version");
                            if (twVersion != null) {
                                String output = twVersion.optString("output");
                                if (output != null) {
                                    fallbackVersion = TextSearch.trim(output).toString();
                                }
                            }
                        }
                        version = "";
                        if (fallbackVersion != null) {
                            version = fallbackVersion;
                        }
                    }
                    // optString gives an empty string when fingerprint is absent.
                    String fingerprint = json.optString("fingerprint");
                    return new HeadUnitInfo(version, fingerprint);
                case 1:
                    return Os.readlink(new File(root, "driver").getPath());
                case 2:
                    return Os.readlink(new File(root, "driver/module").getPath());
                default:
                    return Os.readlink(root.getPath());
            }
        } catch (Throwable thrown) {
            // JSON parsing and readlink throw checked exceptions; pass them on unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to the type variable T is erased at run time, so the checked throwable is rethrown
     * without wrapping. The RuntimeException return type lets a caller write throw
     * sneakyThrow(...) to end a branch.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
