// Stand-in for androidx.profileinstaller ProfileInstaller.DiagnosticsCallback (R8-renamed).
package unnamed;

public interface CompressionFallback {
    void onCompressedAsset();

    void onResult(int code, Object data);
}
