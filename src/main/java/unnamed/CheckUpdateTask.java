/*
 * Packs several small jobs into one Runnable. The constructor stores a kind byte and a target
 * object, and run switches on the kind, casts the target to the type that job needs and performs
 * one job. The jobs include stepping spring animations for one frame, checking a published update
 * against the installed version, loading emoji font metadata, decoding queued JPEG preview frames,
 * appending or exporting log files and dispatching delayed lifecycle events. A caller must pair
 * each kind with a matching target type, or the cast fails with ClassCastException at run time.
 * The longer jobs for kinds 7 and 9 live in the two private helpers.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.Choreographer;

import com.ixvenix.usbvideoprobe.MainActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

public final class CheckUpdateTask implements Runnable {
    /**
     * Selects the branch in run: values 0 to 10 have their own case, and every other value falls
     * to the side-sheet default.
     */
    public final byte kind;
    /**
     * Job-specific object whose expected type depends on kind; both private helpers read it too.
     */
    public final Object target;

    public CheckUpdateTask(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 9 concatenates previous.log and then current.log from the logger's directory into the
     * target file, creating missing parent directories first. The whole copy holds the logger's
     * monitor, so it cannot overlap other code that locks the same object.
     */
    private final void saveLogFiles() {
        try {
            File file = (File) this.target;
            Logger logger = ProbeLogger.writer;
            // A missing writer aborts the job before any output file is created.
            if (logger == null) {
                ByteUtils.throwUninitialized("store");
                throw null;
            }
            synchronized (logger) {
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    // The result of mkdirs is ignored; if the directory still cannot be made, the
                    // FileOutputStream constructor fails instead.
                    parentFile.mkdirs();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);
                try {
                    // The older file is listed first so the output keeps the files in that order;
                    // logger.value is used as the directory holding both.
                    Iterable logFiles = Exceptions.listOf(new File[]{new File((File) logger.value, "previous.log"), new File((File) logger.value, "current.log")});
                    ArrayList arrayList = new ArrayList();
                    for (Object obj : logFiles) {
                        File candidate = (File) obj;
                        // Absent files are skipped, so an export where neither exists produces an
                        // empty output file.
                        if (candidate.isFile()) {
                            arrayList.add(obj);
                        }
                    }
                    int size = arrayList.size();
                    for (int index = 0; index < size; index++) {
                        File logFile = (File) arrayList.get(index);
                        FileInputStream fileInputStream = new FileInputStream(logFile);
                        try {
                            // Copies through a 16 KB buffer into the 8 KB buffered output. On
                            // failure the input is closed with the original error kept, then the
                            // error is rethrown.
                            CompatHelper.copyStream(fileInputStream, bufferedOutputStream, 16384);
                        } catch (Throwable copyError) {
                            try {
                                throw copyError;
                            } catch (Throwable rethrown) {
                                CompatHelper.closeWithSuppressed(fileInputStream, copyError);
                                throw rethrown;
                            }
                        }
                        fileInputStream.close();
                    }
                } catch (Throwable writeError) {
                    try {
                        throw writeError;
                    } catch (Throwable rethrown) {
                        // The same close-then-rethrow pattern applies to the output, so the file
                        // handle is released even when copying fails partway.
                        CompatHelper.closeWithSuppressed(bufferedOutputStream, writeError);
                        throw rethrown;
                    }
                }
                bufferedOutputStream.close();
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions such as IOException unchanged, since run cannot declare
            // them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kind 7 is the decode loop for MJPEG preview frames, throttled to one decode per 100 ms,
     * which is about 10 fps. Each pass takes only the newest frame from the shared slot, so frames
     * that arrive in between are replaced rather than queued. The loop exits when stopped is set,
     * when the slot is empty, or on an error.
     */
    private final void decodePreviewFrames() {
        JpegPreviewDecoder jpegPreviewDecoder = (JpegPreviewDecoder) this.target;
        try {
            while (!jpegPreviewDecoder.stopped.get()) {
                // Sleeps for the rest of the 100 ms interval since the previous decode. If
                // startTime was 30 ms ago it sleeps 70 ms; if it was 150 ms ago it does not sleep.
                long uptimeMillis = 100 - (SystemClock.elapsedRealtime() - jpegPreviewDecoder.startTime);
                if (uptimeMillis > 0) {
                    Thread.sleep(uptimeMillis);
                }
                FrameSlot displayFrame = jpegPreviewDecoder.displayFrame;
                Object pendingFrame;
                // Take the latest frame and clear the slot atomically
                synchronized (displayFrame) {
                    pendingFrame = displayFrame.frame;
                    displayFrame.frame = null;
                }
                byte[] takeFrame = (byte[]) pendingFrame;
                if (takeFrame == null) {
                    // An empty slot ends the loop; the finally block restarts decoding if a frame
                    // arrived after this point.
                    break;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the header dimensions, so oversized or corrupt images
                // are rejected before any pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(takeFrame, 0, takeFrame.length, options);
                int width = options.outWidth;
                // Accepts sides of 1 to 8192 and at most 16,777,216 pixels, such as 4096×4096. The
                // long multiply avoids int overflow. Anything outside these limits, including a
                // header that failed to decode, is counted as an error further down.
                if (1 <= width && width < 8193) {
                    int height = options.outHeight;
                    if (1 <= height && height < 8193 && (long) width * height <= 16777216) {
                        int sampleSize = 1;
                        // Doubles the sample size until the longer side is at most 640 ×
                        // sampleSize. For 1920×1080: 1920 > 640 gives 2, 1920 > 1280 gives 4, and
                        // 1920 ≤ 2560 stops the loop, so the bitmap is roughly 480×270.
                        while (Math.max(options.outWidth, options.outHeight) > sampleSize * 640) {
                            sampleSize *= 2;
                        }
                        int sourceWidth = options.outWidth;
                        int sourceHeight = options.outHeight;
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = sampleSize;
                        // RGB_565 uses half the memory of ARGB_8888, and JPEG frames carry no
                        // alpha.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(takeFrame, 0, takeFrame.length, options);
                        // startTime is reset after every full decode attempt, including a null
                        // result, so the 100 ms throttle counts from the end of the last decode.
                        jpegPreviewDecoder.startTime = SystemClock.elapsedRealtime();
                        if (decodeByteArray == null) {
                            jpegPreviewDecoder.errorCount++;
                        } else {
                            // A stop may have been requested while decoding; the bitmap is then
                            // recycled instead of being handed on.
                            if (jpegPreviewDecoder.stopped.get()) {
                                decodeByteArray.recycle();
                                break;
                            }
                            jpegPreviewDecoder.lastFrameTime = jpegPreviewDecoder.startTime;
                            jpegPreviewDecoder.decodedCount++;
                            // Hands on the bitmap, a caption and the decode time; the caption's 10
                            // fps matches the 100 ms throttle.
                            jpegPreviewDecoder.enqueueFrame(new DecodedFrame(decodeByteArray, "MJPEG " + sourceWidth + "×" + sourceHeight + " / " + jpegPreviewDecoder.decodedCount + " frames decoded / display up to 10 fps", jpegPreviewDecoder.startTime));
                            // Diagnostics are logged for the first decoded frame and then at most
                            // once every 5 s. endTime records when the last log line was written.
                            if (jpegPreviewDecoder.decodedCount != 1 && jpegPreviewDecoder.startTime - jpegPreviewDecoder.endTime < 5000) {
                                continue;
                            } else {
                                ProbeLogger.write("PREVIEW", "MJPEG source=" + sourceWidth + "x" + sourceHeight + " bitmap=" + decodeByteArray.getWidth() + "x" + decodeByteArray.getHeight() + " decoded=" + jpegPreviewDecoder.decodedCount + " replaced=" + jpegPreviewDecoder.displayFrame.replacedCount + " invalid=" + jpegPreviewDecoder.jpegParser.invalidCount + " errors=" + jpegPreviewDecoder.errorCount, null);
                                jpegPreviewDecoder.endTime = jpegPreviewDecoder.startTime;
                            }
                        }
                        continue;
                    }
                }
                // Reached only when the bounds check rejects the frame.
                jpegPreviewDecoder.errorCount++;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see it.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure is counted and logged, then ends the loop.
            jpegPreviewDecoder.errorCount++;
            ProbeLogger.write("PREVIEW", "Image decoding failed", e);
        } finally {
            // The flag is cleared first and the slot checked afterwards, so a frame stored after
            // the loop last looked is not left undecoded while not stopped.
            jpegPreviewDecoder.decodeScheduled.set(false);
            if (!jpegPreviewDecoder.stopped.get() && jpegPreviewDecoder.displayFrame.hasPendingFrame()) {
                jpegPreviewDecoder.startDecoding();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 runs one animation frame. The target's holder points at the shared
                // animator state, whose callback list holds the active spring animations.
                AnimatorState animatorState = (AnimatorState) ((AnimatorState) this.target).holder.value;
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList arrayList = animatorState.callbacks;
                // uptimeMillis is the frame time given to each animation; uptimeMillis2 is
                // compared against delayed start times.
                long uptimeMillis2 = SystemClock.uptimeMillis();
                int finished = 0;
                // The size is reread on each pass, and finished entries are set to null rather
                // than removed, so indexes stay valid during the loop.
                for (int index = 0; index < arrayList.size(); index++) {
                    SpringAnimation animation = (SpringAnimation) arrayList.get(index);
                    if (animation != null) {
                        FrameTimeMap frameTimeMap = animatorState.delayedStartTimes;
                        Long delayedStart = (Long) frameTimeMap.get(animation);
                        // An animation with a delayed start is skipped until that time has passed.
                        // Its entry is then dropped so later frames run it directly.
                        if (delayedStart == null || delayedStart < uptimeMillis2) {
                            if (delayedStart != null) {
                                frameTimeMap.remove(animation);
                            }
                            long lastFrameTime = animation.lastFrameTime;
                            // On the first frame after a start, the code only records the time and
                            // applies the current value, since there is no elapsed interval to
                            // integrate yet.
                            if (lastFrameTime == 0) {
                                animation.lastFrameTime = uptimeMillis;
                                animation.setPropertyValue(animation.value);
                            } else {
                                finished = 0;
                                animation.lastFrameTime = uptimeMillis;
                                float scale = AnimatorState.getInstance().durationScale;
                                // Elapsed time is divided by the global duration scale, so 16 ms
                                // at scale 0.5 becomes 32 ms of spring time. A scale of 0 uses
                                // Integer.MAX_VALUE as the interval.
                                long deltaTime = scale == 0.0f ? Integer.MAX_VALUE : (long) ((uptimeMillis - lastFrameTime) / scale);
                                boolean endRequested = animation.endRequested;
                                float pendingPosition = animation.pendingPosition;
                                // An end request snaps the value to the final position, adopting
                                // any pending final position first, and finishes without
                                // integrating.
                                if (endRequested) {
                                    animation.endRequested = false;
                                    if (pendingPosition != Float.MAX_VALUE) {
                                        animation.spring.finalPosition = pendingPosition;
                                        animation.pendingPosition = Float.MAX_VALUE;
                                    }
                                    animation.value = (float) animation.spring.finalPosition;
                                    animation.velocity = 0.0f;
                                    finished = 1;
                                } else {
                                    // Float.MAX_VALUE marks that no new target is pending. With a
                                    // new target, the interval is split in two: half runs toward
                                    // the old target, then the target is switched and the other
                                    // half continues from that state. For example, 16 ms becomes
                                    // two 8 ms steps.
                                    if (pendingPosition != Float.MAX_VALUE) {
                                        SpringForce springForce = animation.spring;
                                        float value = animation.value;
                                        float velocity = animation.velocity;
                                        long halfDelta = deltaTime / 2;
                                        FloatPair firstStep = springForce.updateValues(value, velocity, halfDelta);
                                        SpringForce springForce2 = animation.spring;
                                        springForce2.finalPosition = animation.pendingPosition;
                                        animation.pendingPosition = Float.MAX_VALUE;
                                        FloatPair secondStep = springForce2.updateValues(firstStep.value, firstStep.velocity, halfDelta);
                                        animation.value = secondStep.value;
                                        animation.velocity = secondStep.velocity;
                                    } else {
                                        FloatPair step = animation.spring.updateValues(animation.value, animation.velocity, deltaTime);
                                        animation.value = step.value;
                                        animation.velocity = step.velocity;
                                    }
                                    // Clamps the value into the finite float range, which also
                                    // turns an infinity into ±Float.MAX_VALUE.
                                    float max = Math.max(animation.value, -Float.MAX_VALUE);
                                    animation.value = max;
                                    animation.value = Math.min(max, Float.MAX_VALUE);
                                    float currentVelocity = animation.velocity;
                                    SpringForce springForce3 = animation.spring;
                                    // The spring is at rest when the speed is below
                                    // velocityThreshold and the distance to the final position is
                                    // below valueThreshold. The value then snaps exactly onto the
                                    // target.
                                    if (Math.abs(currentVelocity) < springForce3.velocityThreshold && Math.abs(animation.value - ((float) springForce3.finalPosition)) < springForce3.valueThreshold) {
                                        animation.value = (float) animation.spring.finalPosition;
                                        animation.velocity = 0.0f;
                                        finished = 1;
                                    }
                                }
                                animation.value = Math.min(animation.value, Float.MAX_VALUE);
                                float clamped = Math.max(animation.value, -Float.MAX_VALUE);
                                animation.value = clamped;
                                // The property is written on every frame, including the final
                                // snapped one.
                                animation.setPropertyValue(clamped);
                                // A finished animation is marked not running and removed from the
                                // delayed-start map. Its callback slot is set to null and
                                // listDirty is set, so the list is compacted after the loop.
                                if (finished != 0) {
                                    ArrayList listeners = animation.endListeners;
                                    animation.running = false;
                                    AnimatorState handler = AnimatorState.getInstance();
                                    handler.delayedStartTimes.remove(animation);
                                    ArrayList handlerCallbacks = handler.callbacks;
                                    int indexOf = handlerCallbacks.indexOf(animation);
                                    if (indexOf >= 0) {
                                        handlerCallbacks.set(indexOf, null);
                                        handler.listDirty = true;
                                    }
                                    // A lastFrameTime of 0 makes the next start take the
                                    // first-frame path.
                                    animation.lastFrameTime = 0L;
                                    for (int i = 0; i < listeners.size(); i++) {
                                        if (listeners.get(i) != null) {
                                            Errors.throwClassCast();
                                            return;
                                        }
                                    }
                                    // Null listener slots are removed back to front, so a removal
                                    // does not shift indexes that have not been visited yet.
                                    for (int i = listeners.size() - 1; i >= 0; i--) {
                                        if (listeners.get(i) == null) {
                                            listeners.remove(i);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Compaction runs once after the loop, also back to front, for the same reason.
                if (animatorState.listDirty) {
                    for (int size = arrayList.size() - 1; size >= 0; size--) {
                        if (arrayList.get(size) == null) {
                            arrayList.remove(size);
                        }
                    }
                    // On API 33 and later, once no animations remain, the duration-scale listener
                    // is unregistered and its holder cleared.
                    if (arrayList.size() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        AnimatorHolder animatorHolder = animatorState.scaleListenerHolder;
                        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) animatorHolder.target);
                        animatorHolder.target = null;
                    }
                    animatorState.listDirty = false;
                }
                // Another frame callback is posted only while some animation remains active, so
                // the frame loop stops by itself once there is no work.
                if (arrayList.size() > 0) {
                    ((Choreographer) animatorState.frameScheduler.target).postFrameCallback(new FrameCallbackTask(animatorState.frameTask));
                    return;
                }
                return;
            case 1:
                // Kind 1 compares the installed version code with a fetched update manifest and
                // posts a user-facing status to the view model's LiveData. postValue allows this
                // to run from a background thread.
                UpdateViewModel updateViewModel = (UpdateViewModel) this.target;
                androidx.lifecycle.MutableLiveData state = updateViewModel.state;
                Context context = updateViewModel.application;
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    Logger logger = updateViewModel.fetcher;
                    URL url = new URL("https://updates.example/latest.json");
                    // Fetches and parses the remote manifest; any network or parse failure lands
                    // in the catch below, which still posts a status.
                    UpdateInfo updateInfo = (UpdateInfo) logger.fetchUpdateResponse(url, new SwitchFunction(url, (byte) 1));
                    long longVersionCode = packageInfo.getLongVersionCode();
                    long published = updateInfo.versionCode;
                    String versionName = updateInfo.versionName;
                    int sdkInt = Build.VERSION.SDK_INT;
                    ProbeLogger.write("UPDATE", "Checked update: installed=" + longVersionCode + " published=" + published + " Android=" + sdkInt, null);
                    long longVersionCode2 = packageInfo.getLongVersionCode();
                    long latestVersion = updateInfo.versionCode;
                    // If the published code is at most the installed one, the result is CURRENT.
                    // Otherwise a minSdkVersion above the device SDK gives INCOMPATIBLE, and
                    // anything else gives NEW. For example, installed 12, published 13 and minSdk
                    // 34 on SDK 33 gives INCOMPATIBLE.
                    UpdateStatus updateStatus = latestVersion <= longVersionCode2 ? UpdateStatus.CURRENT : updateInfo.minSdkVersion > sdkInt ? UpdateStatus.INCOMPATIBLE : UpdateStatus.NEW;
                    int ordinal = updateStatus.ordinal();
                    // Ordinal 2 posts the available message with the UpdateInfo attached. Ordinal
                    // 1 posts the newer-Android message and ordinal 0 the up-to-date message, both
                    // without it.
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw new UnknownStateException();
                            }
                            state.postValue(new UpdateState("Update " + versionName + " is available.", updateInfo, 41));
                            return;
                        }
                        state.postValue(new UpdateState("Update " + versionName + " requires a newer Android version.", null, 61));
                        return;
                    }
                    state.postValue(new UpdateState("Up to date (" + packageInfo.versionName + ").", null, 61));
                    return;
                } catch (Exception e) {
                    ProbeLogger.write("UPDATE", "Update check unavailable", e);
                    // The exception message is embedded in the status text, and the user is told
                    // they can keep going.
                    state.postValue(new UpdateState(HashCombiner.concat3("Update check unavailable: ", e.getMessage(), ". You can continue using the app."), null, 61));
                    return;
                }
            case 2:
                RunnableHolder runnableHolder = (RunnableHolder) this.target;
                // Kind 2 runs the held runnable and then clears it, so a second run does nothing.
                // If the runnable throws, the field stays set.
                Runnable runnable = runnableHolder.pending;
                if (runnable != null) {
                    runnable.run();
                    runnableHolder.pending = null;
                    return;
                }
                return;
            case 3:
                UpdateDialog.onBackPressedFallback((UpdateDialog) this.target);
                return;
            case 4:
                // Kind 4 loads emoji font metadata. It returns early if the callback is already
                // cleared. Otherwise it fetches the font, builds a typeface, memory-maps the font
                // file and reports success or failure to the callback under the lock; finishLoad
                // runs on both paths.
                EmojiMetadata emojiMetadata = (EmojiMetadata) this.target;
                synchronized (emojiMetadata.lock) {
                    if (emojiMetadata.callback == null) {
                        return;
                    }
                }
                try {
                    FontInfo fetchFont = emojiMetadata.fetchFont();
                    int resultCode = fetchFont.resultCode;
                    if (resultCode == 2) {
                        synchronized (emojiMetadata.lock) {
                        }
                    }
                    // A non-zero fetch result becomes an exception and is reported through
                    // onFailure.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    DashcamDiscovery metadataRepo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Typeface create = TypefaceBuilder.create(emojiMetadata.context, new FontInfo[]{fetchFont}, 0);
                        MappedByteBuffer mapFile = UsbDumpParser.mapFile(emojiMetadata.context, fetchFont.uri);
                        // Both the typeface and the mapped buffer are required; if either is
                        // missing, the load fails.
                        if (mapFile == null || create == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        // The nested trace sections close in finally blocks in reverse order, so
                        // they stay balanced even when creation throws.
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new DashcamDiscovery(create, ByteUtils.createMetadataRepo(mapFile));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock and checked for null, because it
                    // may have been cleared while the load ran.
                    synchronized (emojiMetadata.lock) {
                        ByteUtils byteUtils = emojiMetadata.callback;
                        if (byteUtils != null) {
                            byteUtils.onSuccess(metadataRepo);
                        }
                    }
                    emojiMetadata.finishLoad();
                } catch (Throwable error) {
                    synchronized (emojiMetadata.lock) {
                        ByteUtils byteUtils2 = emojiMetadata.callback;
                        if (byteUtils2 != null) {
                            byteUtils2.onFailure(error);
                        }
                    }
                    emojiMetadata.finishLoad();
                }
                return;
            case 5:
                // Kind 5 asks the activity to launch its pending install.
                MainActivity mainActivity = (MainActivity) this.target;
                int flags = MainActivity.DEFAULT_FLAGS;
                mainActivity.launchPendingInstall();
                return;
            case 6:
                // Kind 6 recomputes the button's optical center.
                MaterialButton materialButton = (MaterialButton) this.target;
                int[] states = MaterialButton.CHECKABLE_STATE_SET;
                materialButton.recalculateOpticalCenter();
                return;
            case 7:
                decodePreviewFrames();
                return;
            case 8:
                // Kind 8 appends one line to the persistent log. Failures are not rethrown: the
                // message, or the exception's class name when there is no message, is stored in
                // lastError and written to Logcat.
                String line = (String) this.target;
                try {
                    Logger writer = ProbeLogger.writer;
                    if (writer == null) {
                        ByteUtils.throwUninitialized("store");
                        throw null;
                    }
                    writer.appendLog(line);
                    return;
                } catch (Exception e) {
                    String message = e.getMessage();
                    ProbeLogger.lastError = message == null ? e.getClass().getSimpleName() : message;
                    Log.e("USBVideoProbe", "[LOG] Failed to save persistent log: " + ProbeLogger.lastError, e);
                    return;
                }
            case 9:
                saveLogFiles();
                return;
            case 10:
                // Kind 10 dispatches delayed lifecycle events. ON_PAUSE is sent only if the
                // resumed counter is zero when this runs. ON_STOP is sent only if the started
                // counter is zero and a pause was already sent, so stop never comes before pause.
                LifecycleEventDispatcher lifecycleEventDispatcher = (LifecycleEventDispatcher) this.target;
                androidx.lifecycle.LifecycleRegistry registry = lifecycleEventDispatcher.registry;
                if (lifecycleEventDispatcher.resumedCounter == 0) {
                    lifecycleEventDispatcher.pauseSent = true;
                    registry.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (lifecycleEventDispatcher.startedCounter == 0 && lifecycleEventDispatcher.pauseSent) {
                    registry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
                    lifecycleEventDispatcher.stopSent = true;
                    return;
                }
                return;
            default:
                // In the default case, the target's value holds a side sheet behavior. A state of
                // 2 is reset to 0, and any other state is left alone.
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) ((Logger) this.target).value;
                byte sheetState = sideSheetBehavior.state;
                if (sheetState != 2 || sheetState == 0) {
                    return;
                }
                sideSheetBehavior.state = (byte) 0;
                return;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original throwable propagates. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
