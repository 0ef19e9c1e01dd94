/*
 * Builds a JSON diagnostic report chosen by kind: 0 describes one installed package, 1 lists
 * attached USB devices with their interfaces, and any other value lists entries under
 * /sys/bus/usb/devices plus two fixed system files. For that last report, each entry's contents
 * are delegated to UsbProbeTask or PathTextTask through host.putField. host supplies the Context
 * and the checkCancelled calls made between items. Checked exceptions from any branch leave get
 * unchanged through sneakyThrow.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceInfoTask implements Supplier {
   public final byte kind;
   public final UsbConnection host;

   @Override
   public final Object get() {
      try {
         byte kind = this.kind;
         UsbConnection host = this.host;
         switch (kind) {
            case 0: {
               // If the package is not installed, getPackageInfo throws NameNotFoundException,
               // which leaves get through the catch below.
               PackageInfo packageInfo = host.context.getPackageManager()
                     .getPackageInfo("com.dofun.recorder", 0);
               JSONObject object = new JSONObject().put("packageName", packageInfo.packageName)
                     .put("versionName", packageInfo.versionName)
                     .put("versionCode", packageInfo.getLongVersionCode());
               ApplicationInfo applicationInfo = packageInfo.applicationInfo;
               // When applicationInfo is null, org.json's put with a null value removes the key,
               // so apkPath is absent from the result rather than present as null.
               return object.put("apkPath", applicationInfo != null ? applicationInfo.sourceDir : null);
            }
            case 1: {
               UsbManager usbManager = host.context.getSystemService(UsbManager.class);
               JSONArray array = new JSONArray();
               Collection<UsbDevice> devices = usbManager.getDeviceList().values();
               // Devices pass through CollectionUtils.take with a limit of 32 before iteration.
               for (UsbDevice device : CollectionUtils.take(devices, 32)) {
                  // Called once per device, before any of that device's data is read.
                  host.checkCancelled();
                  JSONObject object = new JSONObject().put("deviceName", device.getDeviceName())
                        .put("vid", device.getVendorId()).put("pid", device.getProductId())
                        .put("usbPermission", usbManager.hasPermission(device));
                  JSONArray interfaces = new JSONArray();
                  int interfaceCount = device.getInterfaceCount();
                  // Caps the interface list, e.g. a device reporting 70 interfaces yields entries
                  // for indexes 0 to 63 only.
                  if (interfaceCount > 64) {
                     interfaceCount = 64;
                  }
                  for (int i = 0; i < interfaceCount; i++) {
                     UsbInterface usbInterface = device.getInterface(i);
                     // The same interface number can appear once per alternate setting, so number
                     // and alternate together distinguish entries.
                     interfaces.put(new JSONObject().put("number", usbInterface.getId())
                           .put("alternate", usbInterface.getAlternateSetting())
                           .put("class", usbInterface.getInterfaceClass())
                           .put("subclass", usbInterface.getInterfaceSubclass())
                           .put("protocol", usbInterface.getInterfaceProtocol()));
                  }
                  array.put(object.put("interfaces", interfaces));
               }
               return array;
            }
            default: {
               JSONArray array = new JSONArray();
               // The list returned by ByteUtils.listOf is cast unchecked to List<String>.
               for (String path : (List<String>) ByteUtils.listOf("/sys/bus/usb/devices")) {
                  host.checkCancelled();
                  JSONObject object = new JSONObject().put("path", path);
                  host.putField(object, "entries", new UsbProbeTask(path, object, host, (byte) 1));
                  array.put(object);
               }
               // Unlike the sysfs loop, this loop makes no checkCancelled call.
               for (String path : (List<String>) Exceptions.listOf(new String[]{"/system/etc/version", "/proc/modules"})) {
                  JSONObject object = new JSONObject().put("path", path);
                  host.putField(object, "text", new PathTextTask(host, path));
                  array.put(object);
               }
               return array;
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable is thrown as-is without
      // wrapping.
      throw (T) thrown;
   }

   public DeviceInfoTask(UsbConnection host, byte kind) {
      this.kind = kind;
      this.host = host;
   }
}
