package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class DetectionTest {
    private final AppHarness h = new AppHarness();

    @Test
    public void detection() throws Exception {
        h.launch();
        h.answerPermission(true);
        System.out.println("after camera grant, usb prompt=" + h.pendingUsbPrompt());
        if (h.pendingUsbPrompt() != null) h.answerUsb(false);
        System.out.println("after deny usb prompt=" + h.pendingUsbPrompt() + " enabled=" + h.view("start_button").isEnabled() + " shown=" + h.view("start_button").isShown()+ " pend=" + h.activity().model.cameraPermissionPending + " state=" + h.text("progress_text") + h.view("result_panel").isShown() + h.text("result_text"));
        h.tap("start_button");
        System.out.println("perm=" + h.pendingPermission() + " usb=" + h.pendingUsbPrompt());
        h.answerUsb(true);
        System.out.println("progress: " + h.text("progress_text"));
        h.waitUntil("report", 60000, () -> h.view("result_panel").isShown());
        System.out.println("title: " + h.text("result_title"));
        System.out.println("text: " + h.text("result_text"));
        Files.walk(new File(h.app.getFilesDir(), "probes").toPath()).forEach(System.out::println);
    }
}
