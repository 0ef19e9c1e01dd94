/*
 * Drives the app's self-update through PackageInstaller and tracks it in the "update_install"
 * preferences. installApk verifies the APK, abandons any leftover session, streams the file into a
 * new session, records the session id, a random token, the target version code and a restart flag,
 * and then commits with a broadcast PendingIntent whose data URI ends in the token.
 * handleInstallResult accepts only a broadcast whose token and session match. It then publishes a
 * confirmation intent, records a failure, or passes success to confirmInstalledUpdate, which
 * checks the installed version against the target. Two LiveData fields carry the status text and
 * any pending confirmation intent to observers.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvenix.usbvideoprobe.MainActivity;
import com.ixvenix.usbvideoprobe.R;
import com.ixvenix.usbvideoprobe.update.UpdateInstallReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public abstract class UpdateInstaller {

    /**
     * Latest user-facing update message. It is set with postValue, so it can be written from any
     * thread.
     */
    public static final androidx.lifecycle.MutableLiveData updateStatus = new androidx.lifecycle.MutableLiveData();

    /**
     * Holds the installer's confirmation Intent while user action is pending, and is reset to null
     * when the install fails or is confirmed.
     */
    public static final androidx.lifecycle.MutableLiveData pendingConfirmation = new androidx.lifecycle.MutableLiveData();

    /**
     * Returns without effect unless a positive target was stored and the installed version has
     * reached it. Example: target 42 with installed 41 does nothing, while installed 42 or higher
     * clears the state and reports success. A missing target reads as -1 and also returns.
     */
    public static void confirmInstalledUpdate(Context context) throws PackageManager.NameNotFoundException {
        SharedPreferences sharedPrefs = context.getSharedPreferences("update_install", Context.MODE_PRIVATE);
        long target = sharedPrefs.getLong("target", -1L);
        PackageInfo installedPkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (target <= 0 || installedPkg.getLongVersionCode() < target) return;

        // The restart flag is read here because the edit below removes it.
        boolean wasRestart = sharedPrefs.getBoolean("restart", false);
        String msg = HashCombiner.concat3("Updated to ", installedPkg.versionName, ".");
        ProbeLogger.write("UPDATE", "Replacement confirmed: installed=" + installedPkg.getLongVersionCode() + " target=" + target, null);

        // commit writes synchronously and reports success, so the cleared state and "completed"
        // flag are on disk before observers are told and the app is relaunched.
        boolean committed = sharedPrefs.edit()
                .remove("session")
                .remove("token")
                .remove("target")
                .remove("restart")
                .putBoolean("completed", true)
                .putString("message", msg)
                .commit();

        if (committed) {
            pendingConfirmation.postValue(null);
            updateStatus.postValue(msg);

            // NEW_TASK is required because the context may not be an Activity, for example the
            // receiver's context.
            Intent launchIntent = new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.getClass();
            
            String contentMsg = msg + " Tap to open the updated app.";
            showUpdateNotification(context, "Update installed", contentMsg, launchIntent);

            // installApk stores restart as true, so a confirmed update normally tries to reopen
            // the app. A launch refused by the system is only logged.
            if (wasRestart) {
                ProbeLogger.write("UPDATE", "Requesting reopening after update; Android may restrict background launches", null);
                Object result;
                try {
                    // A launch failure is caught and turned into a result object rather than
                    // thrown, so the already-confirmed update is not undone.
                    context.startActivity(launchIntent);
                    result = MultiCallback.UNIT;
                } catch (Throwable e) {
                    result = new ExecutionFailure(e);
                }
                Throwable ex = ResultUnwrapper.exceptionOrNull(result);
                if (ex != null) {
                    ProbeLogger.write("UPDATE", "Automatic reopening was not allowed", ex);
                }
            }
        } else {
            Errors.failState("Check failed.");
        }
    }

    /**
     * The channel is created on every call before the enabled check. Creating an existing channel
     * again with the same values does nothing.
     */
    public static void showUpdateNotification(Context context, String title, String text, Intent intent) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("app_updates", "App updates", 3));
        // With notifications disabled nothing is posted, and callers carry on without an error.
        if (!nm.areNotificationsEnabled()) return;

        // 20314 is both the request code and, below, the notification id. A later update
        // notification therefore replaces the earlier one, and FLAG_UPDATE_CURRENT swaps in the
        // new intent.
        PendingIntent pi = PendingIntent.getActivity(context, 20314, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        ArrayList actions = new ArrayList();
        ArrayList contextualActions = new ArrayList();
        ArrayList wearActions = new ArrayList();
        
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        ArrayList people = new ArrayList();
        notification.icon = R.drawable.ic_update;

        // Title and text are cut to 5120 characters. Example: a 6000-character text keeps its
        // first 5120.
        CharSequence cTitle = title.length() > 5120 ? title.subSequence(0, 5120) : title;
        CharSequence cText = text.length() > 5120 ? text.subSequence(0, 5120) : text;

        // Auto-cancel makes tapping the notification dismiss it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Bundle extras = new Bundle();
        Notification.Builder builder = new Notification.Builder(context, "app_updates");
        
        builder.setWhen(notification.when)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(cTitle)
                .setContentText(cText)
                .setContentInfo(null)
                .setContentIntent(pi)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0)
                .setProgress(0, 0, false);

        builder.setLargeIcon((Icon) null);
        builder.setSubText(null)
                .setUsesChronometer(false)
                .setPriority(0);

        Iterator actionIter = actions.iterator();
        if (actionIter.hasNext()) {
            actionIter.next().getClass();
            Errors.throwClassCast();
            return;
        }

        builder.setShowWhen(true);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        builder.setCategory(null);
        builder.setColor(0);
        builder.setVisibility(0);
        builder.setPublicVersion(null);
        builder.setSound(notification.sound, notification.audioAttributes);

        if (!people.isEmpty()) {
            Iterator peopleIter = people.iterator();
            while (peopleIter.hasNext()) {
                builder.addPerson((String) peopleIter.next());
            }
        }

        Bundle carExtras = null;
        if (wearActions.size() > 0) {
            carExtras = new Bundle();
            Bundle carBundle = carExtras.getBundle("android.car.EXTENSIONS");
            if (carBundle == null) {
                carBundle = new Bundle();
            }
            Bundle newCarBundle = new Bundle(carBundle);
            Bundle invisibleBundle = new Bundle();
            if (wearActions.size() > 0) {
                Integer.toString(0);
                Object wearAction = wearActions.get(0);
                if (wearAction == null) {
                    new Bundle();
                    throw null;
                }
                Errors.throwClassCast();
                return;
            }
            carBundle.putBundle("invisible_actions", invisibleBundle);
            newCarBundle.putBundle("invisible_actions", invisibleBundle);
            carExtras.putBundle("android.car.EXTENSIONS", carBundle);
            extras.putBundle("android.car.EXTENSIONS", newCarBundle);
        }

        builder.setExtras(carExtras);
        builder.setRemoteInputHistory((CharSequence[]) null);
        builder.setBadgeIconType(0);
        builder.setSettingsText(null);
        builder.setShortcutId(null);
        builder.setTimeoutAfter(0L);
        builder.setGroupAlertBehavior(0);

        // The channel id is a non-empty literal, so this branch clears sound, defaults, lights and
        // vibration on the builder, and the channel's own settings decide how it alerts.
        if (!TextUtils.isEmpty("app_updates")) {
            builder.setSound(null)
                    .setDefaults(0)
                    .setLights(0, 0, 0)
                    .setVibrate(null);
        }

        Iterator contextualIter = contextualActions.iterator();
        if (contextualIter.hasNext()) {
            contextualIter.next().getClass();
            Errors.throwClassCast();
            return;
        }

        builder.setAllowSystemGeneratedContextualActions(true);
        builder.setBubbleMetadata(null);

        // On API 36 and above, further builder setup is delegated to NotificationApi36.
        if (Build.VERSION.SDK_INT >= 36) {
            NotificationApi36.configure(builder);
        }

        Notification builtNotification = builder.build();
        builtNotification.getClass();

        Object notifyRes;
        try {
            // A failure to post is caught and logged rather than thrown, so confirmInstalledUpdate
            // still reaches its relaunch step.
            nm.notify(20314, builtNotification);
            notifyRes = MultiCallback.UNIT;
        } catch (Throwable e) {
            notifyRes = new ExecutionFailure(e);
        }
        Throwable ex = ResultUnwrapper.exceptionOrNull(notifyRes);
        if (ex != null) {
            Logger pl = ProbeLogger.writer;
            ProbeLogger.write("UPDATE", "Unable to show update notification", ex);
        }
    }

    /**
     * Handles the installer's status broadcast for the session that installApk committed.
     */
    public static void handleInstallResult(Context context, Intent intent) throws PackageManager.NameNotFoundException {
        SharedPreferences sharedPrefs = context.getSharedPreferences("update_install", Context.MODE_PRIVATE);
        Uri data = intent.getData();
        // The token is the last path segment of the data URI that installApk built. A broadcast
        // from an older session carries a different token and is ignored.
        String tokenSegment = data != null ? data.getLastPathSegment() : null;
        if (!ByteUtils.areEqual(tokenSegment, sharedPrefs.getString("token", null))) return;

        int sessionId = sharedPrefs.getInt("session", -1);
        // The default of -2 means a missing session extra never equals the stored value, even when
        // nothing is stored and the stored value reads as -1.
        if (intent.getIntExtra("android.content.pm.extra.SESSION_ID", -2) != sessionId) return;

        // A broadcast without a status is treated as a failure.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE);
        ProbeLogger.write("UPDATE", HashCombiner.concatIntsAndStrings("Install result: session=", sharedPrefs.getInt("session", -1), " status=", status), null);

        androidx.lifecycle.MutableLiveData statusValue = updateStatus;
        androidx.lifecycle.MutableLiveData confirmationValue = pendingConfirmation;

        // -1 is PackageInstaller.STATUS_PENDING_USER_ACTION and 0 is STATUS_SUCCESS, and any other
        // value is a failure.
        if (status != -1) {
            if (status != 0) {
                String statusMsg = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                if (statusMsg == null) {
                    // Without a message from the installer, a fallback message is built from the
                    // numeric status.
                    statusMsg = HashCombiner.appendInt(status, "status ");
                }
                String errMsg = HashCombiner.concat3("Update installation did not complete: ", statusMsg, ". Tap Updates to retry.");
                
                // Clearing session and token makes any later broadcast for this session fail the
                // match above, and lets a retry start fresh. apply writes in the background and
                // its result is not checked.
                sharedPrefs.edit()
                        .remove("session")
                        .remove("token")
                        .remove("target")
                        .remove("restart")
                        .putString("message", errMsg)
                        .apply();
                
                confirmationValue.postValue(null);
                statusValue.postValue(errMsg);
                ProbeLogger.write("UPDATE", errMsg, null);
            } else {
                confirmInstalledUpdate(context);
            }
        } else {
            // The installer puts the confirmation screen's Intent in EXTRA_INTENT, and without it
            // there is nothing to show.
            Intent confirmIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
            if (confirmIntent == null) return;

            String confMsg = "Android requires confirmation to install this update.";
            // Session and token are kept so that the final result, which arrives after the user
            // confirms, still matches.
            sharedPrefs.edit().putString("message", confMsg).apply();
            confirmationValue.postValue(confirmIntent);
            statusValue.postValue(confMsg);
            showUpdateNotification(context, "Confirm app update", "Tap to continue installation.", confirmIntent);
        }
    }

    /**
     * Requires that this app may request package installs. The file is verified before any session
     * is created or any stored state is changed.
     */
    public static void installApk(Context context, File apkFile, UpdateInfo updateInfo)
            throws PackageManager.NameNotFoundException, IOException, InterruptedException, NoSuchAlgorithmException {
        apkFile.getClass();
        updateInfo.getClass();
        long target = updateInfo.versionCode;

        if (!context.getPackageManager().canRequestPackageInstalls()) {
            Errors.fail("Allow this app to install updates in Android settings.");
            return;
        }

        CharComparator.verifyUpdatePackage(context, apkFile, updateInfo);
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        installer.getClass();

        SharedPreferences prefs = context.getSharedPreferences("update_install", Context.MODE_PRIVATE);
        // A leftover session is abandoned so that only one session is tracked. Errors are ignored
        // because the old session may already be gone.
        int oldSession = prefs.getInt("session", -1);
        if (oldSession >= 0) {
            try {
                installer.abandonSession(oldSession);
            } catch (Throwable t) {
                // Ignore
            }
        }

        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Naming this app's package makes the install fail if the APK belongs to another package.
        params.setAppPackageName(context.getPackageName());
        params.setSize(apkFile.length());
        params.setInstallReason(PackageManager.INSTALL_REASON_USER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) SessionCompat.configureSession(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) SessionCompatApi33.configureSession(params);

        int sessionId = installer.createSession(params);
        // The random token ties the status broadcast to this session, as handleInstallResult
        // checks.
        String token = UUID.randomUUID().toString();
        token.getClass();

        try {
            PackageInstaller.Session session = installer.openSession(sessionId);
            Throwable innerEx = null;
            
            try {
                OutputStream out = session.openWrite("base.apk", 0L, apkFile.length());
                Throwable outEx = null;
                
                try {
                    FileInputStream fis = new FileInputStream(apkFile);
                    Throwable fisEx = null;
                    
                    try {
                        byte[] buffer = new byte[65536];
                        while (true) {
                            // Interruption is checked before each 64 KiB chunk, so a cancel stops
                            // the copy. The InterruptedException reaches the outer catch, which
                            // abandons the session.
                            if (Thread.currentThread().isInterrupted()) {
                                throw new InterruptedException("Update installation cancelled.");
                            }
                            int read = fis.read(buffer);
                            if (read < 0) break;
                            out.write(buffer, 0, read);
                        }
                        fis.close();
                        // fsync flushes the written bytes to storage before the session is
                        // committed.
                        session.fsync(out);
                    } catch (Throwable e) {
                        fisEx = e;
                        throw e;
                    } finally {
                        CompatHelper.closeWithSuppressed(fis, fisEx);
                    }
                } catch (Throwable e) {
                    outEx = e;
                    throw e;
                } finally {
                    CompatHelper.closeWithSuppressed(out, outEx);
                }

                SharedPreferences.Editor editor = context.getSharedPreferences("update_install", Context.MODE_PRIVATE).edit();
                // State is committed synchronously before session.commit, so a status broadcast
                // arriving at once finds the matching session and token. restart is true so
                // confirmInstalledUpdate reopens the app, and "completed" is removed from any
                // earlier update.
                boolean committed = editor.putInt("session", sessionId)
                        .putString("token", token)
                        .putLong("target", target)
                        .putBoolean("restart", true)
                        .remove("completed")
                        .putString("message", "Installing update " + updateInfo.versionName + "...")
                        .commit();
                
                if (!committed) {
                    throw new IllegalStateException("Check failed.");
                }

                // The installer needs FLAG_MUTABLE in order to add its extras to the intent.
                int innerFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
                // An explicit intent to UpdateInstallReceiver whose data URI ends in the token,
                // which handleInstallResult reads back with getLastPathSegment.
                Intent statusIntent = new Intent(context, UpdateInstallReceiver.class)
                        .setAction(context.getPackageName() + ".UPDATE_STATUS")
                        .setData(Uri.parse("usbvideoprobe-update://install/" + token));
                statusIntent.getClass();
                
                // Using the session id as request code gives each session its own PendingIntent.
                PendingIntent pi = PendingIntent.getBroadcast(context, sessionId, statusIntent, PendingIntent.FLAG_UPDATE_CURRENT | innerFlags);
                session.commit(pi.getIntentSender());
                
                ProbeLogger.write("UPDATE", "Install session committed: session=" + sessionId + " target=" + target, null);
            } catch (Throwable e) {
                innerEx = e;
                throw e;
            } finally {
                CompatHelper.closeWithSuppressed(session, innerEx);
            }
        } catch (Exception e) {
            // On any Exception, including interruption or a failed preference commit, the new
            // session is abandoned, the tracking keys are cleared and the exception is rethrown.
            // "message" and "completed" are left as they are.
            try {
                installer.abandonSession(sessionId);
            } catch (Throwable t) {
                // Ignore
            }
            SharedPreferences.Editor editor = context.getSharedPreferences("update_install", Context.MODE_PRIVATE).edit();
            editor = editor.remove("session");
            editor = editor.remove("token");
            editor = editor.remove("target");
            editor = editor.remove("restart");
            editor.apply();
            throw e;
        }
    }
}
