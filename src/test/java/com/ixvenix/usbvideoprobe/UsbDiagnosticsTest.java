/*
 * Tests the app's view of the system USB state: UsbDumpParser.parseUsbState on `dumpsys usb` text,
 * and the USB status line when the ".diagnostics" build starts without the DUMP permission. The
 * parse cases cover a connected host port, a dump with no port manager and a permission denial,
 * which must throw, not parse. The status test runs the activity while the package name reads as
 * ".diagnostics", then restores it. After each test the shared UsbDiagnostics.systemDiagnostics
 * value is reset to null.
 */
package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;
import unnamed.ProbeLogger;
import unnamed.UsbDiagnostics;
import unnamed.UsbDumpParser;
import unnamed.UsbPortState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class UsbDiagnosticsTest {
    // A dump with a connected host port. host_manager's num_connects is 3 while the nested devices
    // block has 99, so a parser that reads the nested value fails hostHistory.
    private static final String HOST_PORT = String.join("\n",
            "USB MANAGER STATE (dumpsys usb):",
            "{",
            "  device_manager={",
            "    handler={",
            "      current_functions=mtp",
            "      connected=false",
            "      host_connected=true",
            "      source_power=true",
            "      sink_power=false",
            "      kernel_state=DISCONNECTED",
            "    }",
            "  }",
            "  host_manager={",
            "    num_connects=3",
            "    devices={",
            "      num_connects=99",
            "    }",
            "  }",
            "  port_manager={",
            "    is_simulation_active=false",
            "    usb_ports={",
            "      port={",
            "        id=port0",
            "        supported_modes=[dual]",
            "      }",
            "      status={",
            "        connected=true",
            "        current_mode=dfp",
            "        power_role=source",
            "        data_role=host",
            "      }",
            "    }",
            "  }",
            "}");

    // Runs after every test, including the one that fails.
    @After
    public void clearStatus() {
        // The status is kept in a static of the app, which later test classes in this sandbox would see.
        UsbDiagnostics.systemDiagnostics.setValue(null);
    }

    /** The parse of `dumpsys usb` text: a connected host port, no port at all, and a permission denial. */
    @Test
    public void dumpsysUsbParse() {
        UsbPortState host = UsbDumpParser.parseUsbState(HOST_PORT);
        // power_role=source, data_role=host and connected=true from the port status give the three
        // parts of the summary.
        assertEquals("USB port: Power source (voltage/current not measured) / Host / connected=true", host.summary());
        // The nested devices block does not hide the host manager's own count.
        assertEquals("3", host.hostHistory);
        // Of the handler's entries, the detail keeps host_connected, source_power, sink_power and
        // kernel_state; current_functions and connected do not appear.
        assertTrue(host.detail, host.detail.startsWith(
                "handler={host_connected=true, source_power=true, sink_power=false, kernel_state=DISCONNECTED}\n"));

        // No port_manager block, and a handler with only connected and data_role.
        UsbPortState none = UsbDumpParser.parseUsbState("USB MANAGER STATE (dumpsys usb):\n{\n  device_manager={\n"
                + "    handler={\n      connected=true\n      data_role=device\n    }\n  }\n}\n");
        assertEquals("USB port: no port status reported", none.summary());
        assertNull(none.hostHistory);
        // Neither of that handler's keys is carried into the detail, so it prints as empty braces.
        assertTrue(none.detail, none.detail.startsWith("handler={}\n"));

        // A denial must throw and not yield an empty state; the pid and uid in it are only sample
        // text.
        try {
            UsbDumpParser.parseUsbState("Permission Denial: can't dump UsbManager from pid=4242, uid=10123"
                    + " due to missing android.permission.DUMP permission");
            fail("a denial parsed as a state");
        } catch (IllegalArgumentException e) {
            assertEquals("OS USB state access denied", e.getMessage());
        }
    }

    /** The .diagnostics build without DUMP says on the USB status line that ADB setup is required. */
    @Test
    public void statusLineWithoutDumpPermission() {
        AppHarness h = new AppHarness("bulk");
        // Taken while the package name is still the real one.
        Intent launch = h.app.getPackageManager().getLaunchIntentForPackage(h.app.getPackageName());
        // The app as its ".diagnostics" build while it starts: installed, and its own package name so.
        String name = h.app.getPackageName();
        PackageInfo build = new PackageInfo();
        build.packageName = name + ".diagnostics";
        build.versionName = "1.0";
        // Makes a package of the ".diagnostics" name with versionName 1.0 known to the package
        // manager.
        shadowOf(h.app.getPackageManager()).installPackage(build);
        Object loadedApk = ReflectionHelpers.getField(h.app.getBaseContext(), "mPackageInfo");
        // Changes the package name the app context reports, by setting mPackageName through
        // reflection on its mPackageInfo object.
        ReflectionHelpers.setField(loadedApk, "mPackageName", build.packageName);
        // The finally puts the real name back even if setup throws, so later code in this sandbox
        // sees the real package.
        try {
            // The new controller is stored in the harness, so h.text below reads this activity.
            h.controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
            shadowMainLooper().idle();
        } finally {
            ReflectionHelpers.setField(loadedApk, "mPackageName", name);
        }
        String status = h.text("usb_status_text");
        assertTrue(status, status.contains("\nUSB port power/host state: diagnostic ADB setup required\n"));
        // The message is checked in ProbeLogger.publicLog's current value.
        String log = (String) ProbeLogger.publicLog.getValue();
        assertTrue(log, log.contains("[SYSTEM_USB] DUMP permission not granted."));
    }
}
