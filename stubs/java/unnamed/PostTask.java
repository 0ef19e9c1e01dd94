// Stand-in for androidx.profileinstaller DeviceProfileWriter's result-posting lambda (R8-renamed).
package unnamed;

import java.io.Serializable;

public final class PostTask implements Runnable {
    public final UsbDeviceCapture writer;
    public final int code;
    public final Serializable data;

    public PostTask(UsbDeviceCapture writer, int code, Serializable data) {
        this.writer = writer;
        this.code = code;
        this.data = data;
    }

    @Override
    public void run() {
        ((CompressionFallback) this.writer.usbInterface).onResult(this.code, this.data);
    }
}
