/*
 * Runs a bounded USB dashcam discovery session and records the outcome in a ProbeReport. The same
 * class also serves several unrelated helper roles through four untyped fields. Each constructor
 * stores different objects in context, listener, cache and state, and each method casts them to
 * what its own constructor stored, so a method works only on an instance built by the matching
 * constructor. The discover path works in this order: host info and USB identity, the bundled
 * device database, host-filtered stream settings, then the known-parameter and additional
 * discovery steps, a save of the database and report, and an optional replay of a verified MJPEG
 * stream. Step failures become report notes instead of exceptions.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DashcamDiscovery {
    /**
     * Holds a MetadataList, a Context, an ArrayList or a BackOwner, depending on the constructor
     * used.
     */
    public final Object context;
    /**
     * Holds a surrogate char table, an AtomicBoolean cancel flag, a HashMap, a CallbackDispatcher
     * or an ActionMode.Callback, depending on the constructor.
     */
    public final Object listener;
    public final Object cache;
    public Object state;

    public DashcamDiscovery(Typeface typeface, MetadataList metadataList) {
        this.state = typeface;
        this.context = metadataList;
        this.cache = new TrieNode(1024);
        // offset returns 0 when the field is absent. Otherwise the vector start is found by adding
        // the stored relative int to its position, and the first int there is the element count.
        int listOffset = metadataList.offset(6);
        int count;
        if (listOffset != 0) {
            int position = listOffset + metadataList.position;
            int vectorStart = metadataList.buffer.getInt(position) + position;
            count = metadataList.buffer.getInt(vectorStart);
        } else {
            count = 0;
        }
        // Each item gets two slots because Character.toChars writes a supplementary codepoint as a
        // surrogate pair. A codepoint in the basic plane fills only the first slot of its pair.
        listener = new char[count * 2];
        int itemsOffset = metadataList.offset(6);
        int itemCount;
        if (itemsOffset != 0) {
            int position = itemsOffset + metadataList.position;
            int vectorStart = metadataList.buffer.getInt(position) + position;
            itemCount = metadataList.buffer.getInt(vectorStart);
        } else {
            itemCount = 0;
        }
        for (int index = 0; index < itemCount; index++) {
            EmojiMetadata metadata = new EmojiMetadata(this, index);
            MetadataItem idItem = metadata.getItem();
            int idOffset = idItem.offset(4);
            // Writes the item's codepoint from field 4, or 0 if that field is absent, at slot
            // index*2.
            Character.toChars(idOffset != 0 ? idItem.buffer.getInt(idOffset + idItem.position) : 0,
                    (char[]) listener, index * 2);
            MetadataItem lengthItem = metadata.getItem();
            int lengthOffset = lengthItem.offset(16);
            int codepointsLength;
            if (lengthOffset != 0) {
                int position = lengthOffset + lengthItem.position;
                int vectorStart = lengthItem.buffer.getInt(position) + position;
                codepointsLength = lengthItem.buffer.getInt(vectorStart);
            } else {
                codepointsLength = 0;
            }
            // An item with a missing or empty codepoint vector stops construction here, so insert
            // below never gets an end index under 0.
            if (codepointsLength <= 0) {
                Errors.fail("invalid metadata codepoint length");
                throw null;
            }
            TrieNode root = (TrieNode) this.cache;
            MetadataItem endItem = metadata.getItem();
            int endOffset = endItem.offset(16);
            int codepointsCount;
            if (endOffset != 0) {
                int position = endOffset + endItem.position;
                int vectorStart = endItem.buffer.getInt(position) + position;
                codepointsCount = endItem.buffer.getInt(vectorStart);
            } else {
                codepointsCount = 0;
            }
            // Passes the last codepoint index as the end of the range, for example 2 for a
            // three-codepoint sequence.
            root.insert(metadata, 0, codepointsCount - 1);
        }
    }

    public static final void reportFailure(ConnectionHolder holder, String label, Exception error) {
        // Requires holder.value to already hold a ProbeReport, as discover sets up before any step
        // runs.
        Collection notes = ((ProbeReport) holder.value).notes;
        String message = error.getMessage();
        // Falls back to the exception's simple class name when it has no message. For example, an
        // IOException with no message gives "Bundled database failed: IOException; other discovery
        // remains available."
        String reason = message == null ? error.getClass().getSimpleName() : message;
        notes.add(label + " failed: " + reason + "; other discovery remains available.");
        ProbeLogger.write("DATABASE", label.concat(" failed"), error);
    }

    public static final void logReportFailure(Exception error) {
        ProbeLogger.write("REPORT", "Final report save failed", error);
    }

    public static final void saveDatabase(ConnectionHolder holder, DeviceDatabase database, DashcamUsbIdentity identity) {
        try {
            UsbProbeTask saver = new UsbProbeTask(database, identity, holder, (byte) 0);
            try {
                // Runs the save synchronously. Interruption is rethrown so that cancellation still
                // stops the caller; any other failure only adds a note.
                saver.get();
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    throw (InterruptedException) e;
                }
                reportFailure(holder, "Database save/export", e);
            }
        } catch (Throwable thrown) {
            // Failures outside the inner catch, such as one from the task constructor, are
            // rethrown unchanged without a checked declaration.
            throw sneakyThrow(thrown);
        }
    }

    public static void replayStream(DashcamDiscovery discovery, ConnectionHolder holder, UsbManager manager,
            UsbDevice device, File file, ProtocolProfile profile, List sources, boolean useProfile, String mode,
            ArrayList extraSources, int defaults) {
        // Bit 0x200 of defaults replaces extraSources with an empty list, and bit 0x400 turns
        // enabled off. discover passes 512, which gives no extra sources and enabled true.
        List extra = (defaults & 0x200) != 0 ? EmptyItems.INSTANCE : extraSources;
        boolean enabled = (defaults & 0x400) == 0;
        // Takes a fresh decoder from the factory held in cache, so this needs an instance from the
        // Context/AtomicBoolean/PreviewDecoderFactory/Logger constructor.
        JpegPreviewDecoder decoder = (JpegPreviewDecoder) ((PreviewDecoderFactory) discovery.cache).get();
        try {
            // The detector's result replaces the report in holder, so callers must read
            // holder.value again after this returns.
            holder.value = new UsbVideoProbeDetector(Objects.requireNonNull(manager), (AtomicBoolean) discovery.listener,
                    decoder, enabled, (Logger) discovery.state)
                    .detectOnDevice(device, file, useProfile ? profile : null, sources, useProfile,
                            (ProbeReport) holder.value, extra, mode);
        } finally {
            // The decoder is stopped even when detection throws or is interrupted.
            decoder.stop();
        }
    }

    public void addHandler(CallbackHandler handler) {
        // Only a handler that is newly added to the set is registered, always with priority -1.
        // Adding the same handler again does nothing.
        if (((LinkedHashSet) state).add(handler)) {
            ((CallbackDispatcher) listener).register(this, handler, -1);
        }
    }

    public void addInput(BaseWorker input, int priority) {
        // Only priorities 0 and 1 are accepted. Any other value is reported through Errors.fail
        // and the input is not stored.
        if (priority != 1 && priority != 0) {
            Errors.fail(HashCombiner.appendInt(priority, "Unsupported priority value: "));
            return;
        }
        if (((LinkedHashSet) state).add(input)) {
            ((CallbackDispatcher) listener).register(this, input, priority);
        }
    }

    public void startDispatch(CallbackHandler handler, BackEvent event) {
        CallbackDispatcher dispatcher = (CallbackDispatcher) this.listener;
        // Dispatch starts only from the idle state 0. Setting state to -1 makes later calls return
        // without effect until the dispatcher resets it.
        if (dispatcher.state == 0) {
            CallbackHandler entry = dispatcher.findEntry(-1);
            dispatcher.activeEntry = entry;
            dispatcher.state = -1;
            dispatcher.activeHandler = handler;
            // The active entry and handler are recorded even when event is null; only the emit is
            // skipped.
            if (event != null) {
                if (entry != null) {
                    Objects.requireNonNull(entry.callback);
                }
                dispatcher.events.emit(new BackEventWrapper(event));
            }
        }
    }

    public void checkActive() {
        for (Object value : ((HashMap) listener).values()) {
            HashCombiner.throwIfNonNull(value);
        }
    }

    public ActionModeWrapper wrapperFor(ActionModeBase mode) {
        // Mode wrappers are found by identity (==), not equals, and null entries are skipped. The
        // first lookup for a mode creates and caches its wrapper, and later lookups return that
        // same wrapper. The list grows by one for each distinct mode and is never pruned here.
        ArrayList wrappers = (ArrayList) this.cache;
        int size = wrappers.size();
        for (int i = 0; i < size; i++) {
            ActionModeWrapper wrapper = (ActionModeWrapper) wrappers.get(i);
            if (wrapper != null && wrapper.mode == mode) {
                return wrapper;
            }
        }
        ActionModeWrapper wrapper = new ActionModeWrapper((Context) context, mode);
        wrappers.add(wrapper);
        return wrapper;
    }

    public ArrayList getActiveValues() {
        // Returns a new list, so callers can change it without touching the map held in listener.
        ArrayList list = new ArrayList<>();
        for (Object value : ((HashMap) listener).values()) {
            HashCombiner.throwIfNonNull(value);
            list.add(value);
        }
        return list;
    }

    public List getItems() {
        // The emptiness check runs before the lock is taken. A non-empty list is copied while
        // holding the list's own monitor, so writers that lock on it are not interleaved with the
        // copy.
        if (((ArrayList) context).isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        synchronized ((ArrayList) context) {
            return new ArrayList<>((ArrayList) context);
        }
    }

    public boolean onActionItemClicked(ActionModeBase mode, MenuItem item) {
        // Item wrappers are built anew on each click, unlike mode wrappers, which wrapperFor
        // caches.
        return ((ActionMode.Callback) listener).onActionItemClicked(wrapperFor(mode),
                new MenuItemWrapper((Context) context, (MenuItemSource) item));
    }

    public boolean onCreateActionMode(ActionModeBase mode, CompatMenu menu) {
        ActionMode.Callback callback = (ActionMode.Callback) this.listener;
        ActionModeWrapper wrapper = wrapperFor(mode);
        FrameTimeMap menus = (FrameTimeMap) this.state;
        // Menu wrappers are cached in the FrameTimeMap held in state, keyed by the compat menu, so
        // one menu keeps one wrapper across calls.
        Menu wrappedMenu = (Menu) menus.get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapper((Context) context, menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu);
    }

    public ProbeReport discover(UsbDevice device, File file, ProtocolProfile profile, boolean replay) {
        try {
            AtomicBoolean cancelled = (AtomicBoolean) this.listener;
            Logger logger = (Logger) this.state;
            Context appContext = (Context) this.context;
            // Creates the output directory if needed; its boolean result is not checked.
            file.mkdirs();
            ConnectionHolder holder = new ConnectionHolder((byte) 0);
            Object productName;
            try {
                // Any throwable from getProductName is captured, and the device name is then used
                // instead.
                productName = device.getProductName();
            } catch (Throwable e) {
                productName = new ExecutionFailure(e);
            }
            String name = (String) (productName instanceof ExecutionFailure ? null : productName);
            if (name == null) {
                name = device.getDeviceName();
            }
            int vendorId = device.getVendorId();
            int productId = device.getProductId();
            holder.value = new ProbeReport(name, vendorId, productId, file, null, false, 2032);
            UsbManager manager = appContext.getSystemService(UsbManager.class);
            HeadUnitSource headUnitSource = new HeadUnitSource(file, (byte) 0);
            Object headUnitResult;
            try {
                // If host info cannot be read, an empty HeadUnitInfo is used, so the host filter
                // below still has an object to read.
                headUnitResult = headUnitSource.get();
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    throw (InterruptedException) e;
                }
                reportFailure(holder, "Host match information", e);
                headUnitResult = null;
            }
            HeadUnitInfo foundInfo = (HeadUnitInfo) headUnitResult;
            HeadUnitInfo hostInfo = foundInfo == null ? new HeadUnitInfo() : foundInfo;
            ApkInspectionTask identifier = new ApkInspectionTask(manager, device, holder, this, file);
            Object identityResult;
            try {
                // A failed identification leaves identity null, which later means no known entries
                // and no database streams.
                identityResult = identifier.get();
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    throw (InterruptedException) e;
                }
                reportFailure(holder, "USB database identification", e);
                identityResult = null;
            }
            DashcamUsbIdentity identity = (DashcamUsbIdentity) identityResult;
            File observedFile = new File(appContext.getFilesDir(), "dashcam-database/observed-devices.json");

            DeviceDatabase database;
            try {
                // Reads the bundled asset as UTF-8. If reading fails, the reader is closed with
                // the error attached as suppressed, and the error is then rethrown into the
                // "Bundled database" handler.
                InputStream stream = appContext.getAssets().open("dashcam-devices.json");
                Charset charset = CharsetConstants.UTF8;
                InputStreamReader streamReader = new InputStreamReader(stream, charset);
                BufferedReader reader = new BufferedReader(streamReader, 8192);
                String text;
                try {
                    text = FileUtils.readText(reader);
                } catch (Throwable e) {
                    CompatHelper.closeWithSuppressed(reader, e);
                    throw e;
                }
                reader.close();
                JSONObject json = new JSONObject(text);
                database = new DeviceDatabase(json, observedFile);
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    throw (InterruptedException) e;
                }
                reportFailure(holder, "Bundled database", e);
                database = null;
            }

            EmptyItems empty = EmptyItems.INSTANCE;
            // Without a readable bundled database, one is built from an empty list, so the steps
            // below always have a database and a place to record observed devices.
            DeviceDatabase db = database == null
                    ? new DeviceDatabase(Objects.requireNonNull(CharComparator.buildDatabaseJson(empty)), observedFile)
                    : database;
            CollectionUtils.addAll(((ProbeReport) holder.value).notes, db.warnings);
            Collection known;
            if (identity != null) {
                known = db.matchingEntries(identity);
            } else {
                known = null;
            }
            if (known == null) {
                known = empty;
            }

            ArrayList matched;
            if (identity != null) {
                // Looks up the entries again and collects every stream source of every entry,
                // keeping the database order.
                ArrayList entries = db.matchingEntries(identity);
                ArrayList sources = new ArrayList<>();
                for (Object entry : entries) {
                    CollectionUtils.addAll(sources, ((DatabaseEntry) entry).streams);
                }
                // Keep only sources whose host constraints fit this head unit
                ArrayList hostMatches = new ArrayList<>();
                // A source with no host object is always kept. firmwareExact and fingerprintExact
                // must match exactly when present. firmwarePrefixes needs at least one prefix that
                // the firmware starts with, so an empty prefix array rejects the source. For
                // example, firmware "A1.2" with prefixes ["B", "A1"] is kept at the second prefix.
                candidates:
                for (Object candidate : sources) {
                    CaptureSource source = (CaptureSource) candidate;
                    String firmware = hostInfo.firmware;
                    JSONObject host = source.json.optJSONObject("host");
                    if (host != null) {
                        if (host.has("firmwareExact") && !ByteUtils.areEqual(host.getString("firmwareExact"), firmware)) {
                            continue;
                        }
                        if (host.has("fingerprintExact")
                                && !ByteUtils.areEqual(host.getString("fingerprintExact"), hostInfo.fingerprint)) {
                            continue;
                        }
                        JSONArray prefixes = host.optJSONArray("firmwarePrefixes");
                        if (prefixes != null) {
                            IndexRange range = ByteUtils.until(0, prefixes.length());
                            if (range instanceof Collection && ((Collection) range).isEmpty()) {
                                continue;
                            }
                            Iterator iterator = range.iterator();
                            String prefix;
                            do {
                                IntRangeIterator indexIterator = (IntRangeIterator) iterator;
                                if (!indexIterator.hasMore) {
                                    // When the index iterator is used up without a matching
                                    // prefix, the source is skipped.
                                    continue candidates;
                                }
                                prefix = prefixes.getString(indexIterator.nextInt());
                            } while (!firmware.startsWith(prefix));
                        }
                    }
                    hostMatches.add(candidate);
                }
                // Drop sources that describe the same stream settings
                HashSet seen = new HashSet<>();
                matched = new ArrayList<>();
                for (Object candidate : hostMatches) {
                    CaptureSource source = (CaptureSource) candidate;
                    String key;
                    // Every dofun_bot_mjpeg source shares one key whatever its parameters, so only
                    // the first one is kept. Other types are keyed by type plus their joined
                    // parameters.
                    if (source.getType().equals("dofun_bot_mjpeg")) {
                        key = source.getType().concat(":dofun_endpoint_v1");
                    } else {
                        String sourceKey = source.getType();
                        key = HashCombiner.concat3(sourceKey, ":", CharComparator.joinKeys(source.getParameters()));
                    }
                    // The first source with a given key wins, and the surviving sources keep their
                    // order.
                    if (seen.add(key)) {
                        matched.add(candidate);
                    }
                }
            } else {
                matched = null;
            }
            List streams;
            if (matched == null) {
                streams = empty;
            } else {
                streams = matched;
            }

            if (!known.isEmpty()) {
                String names = CollectionUtils.joinToString(known, null, null, null, new Errors((byte) 4), 31);
                ((ProbeReport) holder.value).notes
                        .add("Known device: " + names + ". " + streams.size()
                        + " registered stream settings match this host.");
                logger.info("Known device: " + names + ". Trying database settings first...");
            } else {
                ((ProbeReport) holder.value).notes
                        .add("No matching USB device database entry; continuing bounded discovery.");
            }

            // Tells the interruption handler whether the stop happened during live replay.
            boolean replayStarted = false;
            try {
                // The known database settings run before additional discovery. Cancellation is
                // checked before each step, and a failed step adds a note while the next step
                // still runs.
                KnownParameterStep knownStep = new KnownParameterStep(streams, this, holder, manager, device, file,
                        profile);
                ValuePair knownPair = new ValuePair("Known USB parameters", knownStep);
                AdditionalStreamsTask additionalTask = new AdditionalStreamsTask(this, holder, manager, device, file,
                        profile);
                for (ValuePair pair : (List<ValuePair>) Exceptions.listOf(new ValuePair[]{knownPair,
                        new ValuePair("Additional USB discovery", additionalTask)})) {
                    String label = (String) pair.first;
                    Supplier action = (Supplier) pair.second;
                    if (cancelled.get()) {
                        throw new InterruptedException("Dashcam discovery cancelled.");
                    }
                    try {
                        action.get();
                    } catch (Exception e) {
                        if (e instanceof InterruptedException) {
                            throw (InterruptedException) e;
                        }
                        reportFailure(holder, label, e);
                    }
                }
                // Cancellation is checked again so that a stop requested during the last step
                // skips the save, which the finally block then performs.
                if (cancelled.get()) {
                    throw new InterruptedException("Discovery cancelled before database save.");
                }
                // The finally block saves and writes the report again, so on a normal run both
                // happen twice, and the second pass includes whatever replay added.
                saveDatabase(holder, db, identity);
                ((ProbeReport) holder.value).writeReport();
                if (cancelled.get()) {
                    throw new InterruptedException("Stopped before live replay.");
                }
                if (replay) {
                    ProbeAttempt verified = null;
                    // Picks the first attempt that is stream-ready, has stream parameters and
                    // reports MJPEG format. Attempts in other formats are never replayed.
                    for (Object item : ((ProbeReport) holder.value).attempts) {
                        ProbeAttempt attempt = (ProbeAttempt) item;
                        if (!attempt.isStreamReady() || attempt.streamParameters == null) {
                            continue;
                        }
                        if (attempt.evidence.format.equals("MJPEG")) {
                            verified = attempt;
                            break;
                        }
                    }
                    if (verified != null) {
                        String streamId = verified.databaseStreamId;
                        // When the attempt has no database stream id, the rebuilt source uses the
                        // id "session-verified".
                        CaptureSource session = new CaptureSource("session",
                                Objects.requireNonNull(new JSONObject()
                                .put("id", streamId == null ? "session-verified" : streamId)
                                .put("type", verified.streamType)
                                .put("parameters", verified.streamParameters)));
                        logger.info("Additional discovery complete. Resuming verified stream...");
                        replayStarted = true;
                        // useProfile is false, so the profile is not passed on. Flag 512 gives
                        // replay no extra sources.
                        replayStream(this, holder, manager, device, file, profile,
                                ByteUtils.listOf(session), false, "replay", null, 512);
                    }
                }
            } catch (InterruptedException e) {
                ProbeReport report = (ProbeReport) holder.value;
                // A stop during live replay after a ready stream is not a cancelled discovery
                boolean wasCancelled = true;
                if (replayStarted) {
                    List attempts = report.attempts;
                    if (!attempts.isEmpty()) {
                        for (Object item : attempts) {
                            if (((ProbeAttempt) item).isStreamReady()) {
                                wasCancelled = false;
                                break;
                            }
                        }
                    }
                }
                report.cancelled = wasCancelled;
                ((ProbeReport) holder.value).notes
                        .add("Discovery stopped; completed stream observations are retained.");
            } catch (Exception e) {
                // Any other failure in the session becomes a note, and the report is still
                // returned.
                reportFailure(holder, "Dashcam session", e);
            } finally {
                // Runs on every path out of the session block. A failure to write the report is
                // only logged, and interruption from it is rethrown.
                saveDatabase(holder, db, identity);
                try {
                    ((ProbeReport) holder.value).writeReport();
                } catch (Exception e) {
                    if (e instanceof InterruptedException) {
                        throw (InterruptedException) e;
                    }
                    logReportFailure(e);
                }
            }
            return (ProbeReport) holder.value;
        } catch (Throwable thrown) {
            // Interruptions raised before the session block, such as during identification, reach
            // the caller here as undeclared checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    public DashcamDiscovery() {
        // Used by getItems, checkActive and getActiveValues; state stays null.
        this.context = new ArrayList<>();
        this.listener = new HashMap<>();
        this.cache = new HashMap<>();
    }

    public DashcamDiscovery(BackOwner owner) {
        // Used by addHandler, addInput and startDispatch. The set in state records which handlers
        // and inputs are already registered.
        this.context = owner;
        this.listener = new CallbackDispatcher();
        new LinkedHashSet<>();
        this.cache = new LinkedHashSet<>();
        this.state = new LinkedHashSet<>();
    }

    public DashcamDiscovery(Context context, AtomicBoolean cancelled, PreviewDecoderFactory previewFactory, Logger log) {
        // Used by discover and replayStream. The cancel flag in listener is shared with whoever
        // creates this instance, and setting it stops discovery at its next check.
        this.context = context;
        this.listener = cancelled;
        this.cache = previewFactory;
        this.state = log;
    }

    public DashcamDiscovery(Context context, ActionMode.Callback callback) {
        this.context = context;
        this.listener = callback;
        // Used by the action mode callbacks, which cache mode wrappers in cache and menu wrappers
        // in state.
        this.cache = new ArrayList<>();
        this.state = new FrameTimeMap(0);
    }

    // Lets checked exceptions pass through methods that do not declare them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is rethrown as is. The RuntimeException
        // return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
