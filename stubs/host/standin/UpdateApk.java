// Stand-in for the app's release build: packages this app with a higher version code and signs it (APK Signature Scheme v2).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** Built with aapt from the app's manifest and resources, as the build's own aapt step does. */
public final class UpdateApk {
    static final File DIR = new File("target/host");
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final int RSA_PKCS1_SHA256 = 0x0103;
    private static final int CHUNK = 1 << 20;

    private UpdateApk() {
    }

    /** The test certificate the installed app and every update are signed with (made by the build's keytool step). */
    public static X509Certificate certificate() throws IOException, GeneralSecurityException {
        return (X509Certificate) keys().getCertificate("app");
    }

    static KeyStore keys() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(DIR, "keys.p12"))) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    static char[] password() {
        return PASSWORD.clone();
    }

    /** Packages the app as versionCode/versionName and returns the signed APK's bytes. */
    public static byte[] build(long versionCode, String versionName) throws IOException, GeneralSecurityException, InterruptedException {
        File apk = new File(DIR, "update-" + versionCode + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "--replace-version", "--version-code", Long.toString(versionCode),
                "--version-name", versionName, "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", "-A", "src/main/assets",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes());
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed: " + output);
        }
        byte[] signed = sign(Files.readAllBytes(apk.toPath()));
        Files.write(apk.toPath(), signed);
        return signed;
    }

    /** Inserts an APK Signing Block with one v2 signer before the central directory. */
    static byte[] sign(byte[] zip) throws IOException, GeneralSecurityException {
        // Only a v2 block is written. The archive gets no v1 JAR signature and no v3 block, so
        // Android versions before 7.0, which verify only v1, reject this APK.
        int eocd = zip.length - 22;
        while (eocd >= 0 && le32(zip, eocd) != 0x06054b50) {
            eocd--;
        }
        if (eocd < 0) {
            throw new IOException("Not a ZIP archive.");
        }
        int cdOffset = le32(zip, eocd + 16);
        // Digest of the entries, the central directory and the end record, in 1 MiB chunks.
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        int count = 0;
        for (int[] section : new int[][] {{0, cdOffset}, {cdOffset, eocd}, {eocd, zip.length}}) {
            for (int at = section[0]; at < section[1]; at += CHUNK, count++) {
                int length = Math.min(CHUNK, section[1] - at);
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update((byte) 0xa5);
                sha.update(le(length));
                sha.update(zip, at, length);
                chunks.write(sha.digest());
            }
        }
        MessageDigest top = MessageDigest.getInstance("SHA-256");
        top.update((byte) 0x5a);
        top.update(le(count));
        byte[] digest = top.digest(chunks.toByteArray());

        KeyStore store = keys();
        X509Certificate cert = (X509Certificate) store.getCertificate("app");
        byte[] signedData = concat(
                prefixed(prefixed(concat(le(RSA_PKCS1_SHA256), prefixed(digest)))),
                prefixed(prefixed(cert.getEncoded())),
                prefixed(new byte[0]));
        java.security.Signature rsa = java.security.Signature.getInstance("SHA256withRSA");
        rsa.initSign((PrivateKey) store.getKey("app", PASSWORD));
        rsa.update(signedData);
        byte[] signer = concat(prefixed(signedData),
                prefixed(prefixed(concat(le(RSA_PKCS1_SHA256), prefixed(rsa.sign())))),
                prefixed(cert.getPublicKey().getEncoded()));
        byte[] value = prefixed(prefixed(signer));
        ByteBuffer block = ByteBuffer.allocate(8 + 8 + 4 + value.length + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
        long size = block.capacity() - 8;
        block.putLong(size).putLong(4 + value.length).putInt(0x7109871a).put(value).putLong(size)
                .put("APK Sig Block 42".getBytes());

        ByteArrayOutputStream out = new ByteArrayOutputStream(zip.length + block.capacity());
        out.write(zip, 0, cdOffset);
        out.write(block.array());
        out.write(zip, cdOffset, zip.length - cdOffset);
        byte[] apk = out.toByteArray();
        // The end record now points past the signing block to the moved central directory.
        ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN).putInt(eocd + block.capacity() + 16, cdOffset + block.capacity());
        return apk;
    }

    private static int le32(byte[] b, int at) {
        return ByteBuffer.wrap(b, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static byte[] prefixed(byte[] data) {
        return concat(le(data.length), data);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
