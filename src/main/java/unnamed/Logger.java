package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Logger implements MenuPresenterCallback, MenuBuilderCallback, MenuHoverListener, ContentInfoBuilder, ContentInfoAccess, FontLoader, CompressionFallback {
    public final byte type;
    public Object value;
    public Logger(SideSheetBehavior sideSheetBehavior){
        this.type = 22;
        value=sideSheetBehavior;
        new CheckUpdateTask(this,(byte)11);
    }
    public Logger(BottomSheetBehavior bottomBar){
        this.type = 6;
        value=bottomBar;
        new DisplayUpdateTask(this,(byte)1);
    }

    /**
     * Returns whether the file has the expected size and SHA-256 digest.
     */
    public static boolean verifyApkChecksum(File file, UpdateInfo metadata)
            throws IOException, InterruptedException, NoSuchAlgorithmException {
        if (!file.isFile()
                || file.length() != metadata.sizeBytes) {
            return false;
        }

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Update download cancelled.");
                }
                int read = input.read(buffer);
                if (read < 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
        }

        return ArrayUtils.joinToString(digest.digest(), new Errors((byte) 2))
                .equals(metadata.sha256);
    }

    public Logger(byte type) {
        this.type = type;
        switch (type) {
            case 16:
                // access-ordered map
                this.value = new LinkedHashMap<>(0, 0.75F, true);
                return;
            case 23:
                this.value = new ByteArrayOutputStream(65536);
                return;
            case 24:
                return;
            default:
                this.value = new Errors((byte) 1);
                return;
        }
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        if((menuBuilder instanceof SubMenuBuilder)){
            ((SubMenuBuilder)menuBuilder).parentMenu.getRootMenu().close(false);
        }
        MenuPresenterBase actionMenu = (MenuPresenterBase) value;
        MenuPresenterCallback p = actionMenu.callback;
        if(p != null){
            p.onCloseMenu(menuBuilder,allMenusAreClosing);
        }
    }

    /**
     * A progress line of a detection run (kind 26): logged, then handed to the run's progress
     * Transform in value, which shows it on the screen.
     */
    public void info(String line) {
        ProbeLogger.write("SCAN", line, null);
        ((Transform) value).apply(line);
    }

    public void appendLog(String s) {
        synchronized (Logger.this) {
            if (!((File) value).isDirectory() && !((File) value).mkdirs()) {
                throw new IllegalStateException("Unable to create log directory");
            }
            String safeLine = TextSearch.takeFirst(4000, s).replace('\u0000', '?');

            String message = safeLine + "\n";
            byte[] encoded = message.getBytes(CharsetConstants.UTF8);
            while (encoded.length > 512 * 1024) {
                // Shorten an oversized entry until it fits the size limit
                message = TextSearch.takeFirst(Math.max(message.length() - 2, 0), message) + "\n";
                encoded = message.getBytes(CharsetConstants.UTF8);
            }
            if (encoded.length + new File((File) value, "current.log").length() > 512 * 1024) {
                if (new File((File) value, "previous.log").exists() &&
                        !new File((File) value, "previous.log").delete()) {
                    throw new IllegalStateException("Unable to delete old log");
                }
                if (new File((File) value, "current.log").exists() &&
                        !new File((File) value, "current.log").renameTo(
                                new File((File) value, "previous.log"))) {
                    throw new IllegalStateException("Unable to rotate log");
                }
            }

            try (FileOutputStream output =
                         new FileOutputStream(new File((File) value, "current.log"), true)) {
                output.write(encoded);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }
    }

    public File downloadUpdate(UpdateInfo updateInfo, File updateDir, ProgressListener progress)
            throws IOException, InterruptedException, NoSuchAlgorithmException {
        String fileName = "update-" + updateInfo.versionCode + ".apk";
        updateDir.mkdirs();
        File cachedFile = new File(updateDir, fileName);
        if (verifyApkChecksum(cachedFile, updateInfo)) {
            progress.onProgress(100);
            return cachedFile;
        }

        // Requires about 8 MB of free space beyond the APK size
        if (updateDir.getUsableSpace()
                < updateInfo.sizeBytes + 8000000L) {
            Errors.fail("Not enough storage for the update.");
            return null;
        }

        File partialFile = new File(updateDir, fileName + ".part");
        try {
            fetchUpdateResponse(updateInfo.apkUrl,
                    new UpdateDownloadCallback(updateInfo, partialFile, progress));
            if (!verifyApkChecksum(partialFile, updateInfo)) {
                throw new IllegalArgumentException("Update SHA-256 verification failed.");
            }
            if (cachedFile.exists() && !cachedFile.delete()) {
                throw new IllegalArgumentException("Unable to replace the previous update file.");
            }
            if (!partialFile.renameTo(cachedFile)) {
                throw new IllegalArgumentException("Unable to save the verified update.");
            }

            // Keep only the verified update in the directory
            File[] existingFiles = updateDir.listFiles();
            if (existingFiles != null) {
                ArrayList<File> obsoleteFiles = new ArrayList<>();
                for (File existingFile : existingFiles) {
                    if (!ByteUtils.areEqual(existingFile, cachedFile)) {
                        obsoleteFiles.add(existingFile);
                    }
                }
                for (File obsoleteFile : obsoleteFiles) {
                    obsoleteFile.delete();
                }
            }
        } finally {
            partialFile.delete();
        }
        return cachedFile;
    }

    public Object fetchUpdateResponse(URL url, Transform responseHandler) {
        try {
            HttpURLConnection connection = (HttpURLConnection) ((Transform) value).apply(url);
            ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor();
            // Scheduled to run after eight minutes; cancelled once the request finishes
            Future timeout = watchdog.schedule(new ConnectionTimeoutTask(connection, (byte) 0), 8L, TimeUnit.MINUTES);
            try {
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Cache-Control", "no-cache");
                if (connection.getResponseCode() != 200) {
                    if (connection.getResponseCode() == 404) {
                        throw new IOException("Update information or APK has not been published yet (HTTP 404).");
                    }
                    throw new IOException("Update service returned HTTP " + connection.getResponseCode() + ".");
                }
                return responseHandler.apply(connection);
            } finally {
                timeout.cancel(false);
                watchdog.shutdownNow();
                connection.disconnect();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onMenuChanged(MenuBuilder menuBuilder) {
        ToolbarMenuPresenter p;
        if((p = ((ActionMenuView)value).mMenuBuilderCallback) != null){
            p.onMenuChanged(menuBuilder);
        }
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo) value).getClip();
    }

    @Override
    public ContentInfoWrapper build() {
        return new ContentInfoWrapper(new Logger(((ContentInfo.Builder) value).build()));
    }

    @Override
    public void load(ByteUtils callback) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");

        ThreadPoolExecutor pool = new ThreadPoolExecutor(
                0, 1, 15L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(), threadFactory);
        pool.allowCoreThreadTimeOut(true);
        pool.execute(new BackgroundTask(Logger.this, callback, pool, (byte) 1));
    }

    @Override
    public boolean onItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        MenuBuilderCallback menuCallback = ((ActionMenuView)value).mOnMenuItemClickListener;
        if(menuCallback != null){
            ((ToolbarMenuPresenter)menuCallback).toolbar.menuHostHelper.onMenuItemSelected();
        }
        return false;
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) value).getFlags();
    }

    @Override
    public void onItemHoverExit(MenuBuilder menuBuilder, MenuItem menuItem) {
        CascadingMenuController owner = (CascadingMenuController)this.value;
        owner.handler.removeCallbacksAndMessages(menuBuilder);
    }

    @Override
    public void setExtras(Bundle bundle) {
        PlatformCompat.setExtras((ContentInfo.Builder) value, bundle);
    }

    @Override
    public ContentInfo getWrapped() {
        return (ContentInfo) value;
    }



    @Override
    public void onItemHoverEnter(MenuBuilder menu, MenuItemImpl item) {
        CascadingMenuController owner = (CascadingMenuController) this.value;

        Handler handler = owner.handler;
        handler.removeCallbacksAndMessages(null);

        ArrayList<CascadingMenuEntry> menuInfos = owner.entries;
        int indexOfMenu = -1;
        for (int i = 0, count = menuInfos.size(); i < count; i++) {
            if (menu == menuInfos.get(i).menu) {
                indexOfMenu = i;
                break;
            }
        }

        if (indexOfMenu == -1) {
            return;
        }

        int nextIndex = indexOfMenu + 1;
        final CascadingMenuEntry nextInfo =
                nextIndex < menuInfos.size() ? menuInfos.get(nextIndex) : null;

        handler.postAtTime(new HoverSubmenuRunnable(Logger.this, nextInfo, item, menu),
                menu, SystemClock.uptimeMillis() + 200L);
    }

    public void resetSavedState() {
        FragmentStateController manager = ((FragmentHostHolder)value).manager;
        if(manager.host!=null){
            manager.stateSaved=false;
            manager.stopped=false;
            for(Object fragment:manager.fragmentStore.getActiveFragments()){
                if(fragment==null){
                    continue;
                }
                Errors.throwClassCast();
                return;
            }
        }
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        PlatformCompat.setLinkUri((ContentInfo.Builder) value, linkUri);
    }

    @Override
    public int getSource() {
        return ((ContentInfo) value).getSource();
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        MenuPresenterBase actionMenu = (MenuPresenterBase)value;
        if(menuBuilder != actionMenu.menu){
            SubMenuBuilder subMenuBuilder = ((SubMenuBuilder)menuBuilder);
            MenuItemImpl item = subMenuBuilder.item;
            MenuPresenterCallback p = actionMenu.callback;
            if(p != null){
                return p.onOpenSubMenu(menuBuilder);
            }
        }
        return false;
    }

    @Override
    public void setFlags(int sourceValue) {
        PlatformCompat.setFlags((ContentInfo.Builder) value, sourceValue);
    }

    @Override
    public void onCompressedAsset() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public byte[] toByteArray2() {
        final byte[] byteArray = ((ByteArrayOutputStream)this.value).toByteArray();
        return byteArray;
    }

    @Override
    public void onResult(int resultCode, Object diagnostics) {
        String resultCodeString = "";
        switch (resultCode) {
            case 1:
                resultCodeString = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resultCodeString = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resultCodeString = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resultCodeString = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resultCodeString = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resultCodeString = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resultCodeString = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resultCodeString = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                resultCodeString = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resultCodeString = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                break;
        }
        if (resultCode == 6
                || resultCode == 7
                || resultCode == 8) {
            Log.e("ProfileInstaller", resultCodeString, (Throwable) diagnostics);
        } else {
            Log.d("ProfileInstaller", resultCodeString);
        }
        ((ProfileInstallReceiver)value).setResultCode(resultCode);
    }

    public Logger(Object o, byte b) {
        this.type = b;
        this.value = o;
    }

    @Override
    public String toString()
    {
        switch(type)
        {
        case 9:
            return "ContentInfoCompat{" + (ContentInfo) value + "}";
        default:
            return super.toString();
        }
    }
    public Logger(TextView textView)
    {
        type = 12;
        value = new TextEmojiHelper(textView);
    }

    public Logger(EditText editText)
    {
        type = 11;
        value = new AnimatorHolder(editText, (byte)8);
    }


    public Logger(Context context)
    {
        type = 10;
        value = context.getApplicationContext();
    }

    public Logger(ContentInfo contentinfo)
    {
        type = 9;
        value = contentinfo;
    }

    public Logger(ClipData clipData, int flag)
    {
        type = 8;
        value = PlatformCompat.createContentInfoBuilder(clipData, flag);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
