// Stand-in for emoji2 TypefaceEmojiRasterizer and FontRequestEmojiCompatConfig.FontRequestMetadataLoader (R8-merged).
package unnamed;

import android.content.Context;
import android.graphics.fonts.FontVariationAxis;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Two roles, chosen by the constructor: one emoji of a loaded metadata repository (repo, index),
 * or the loader that fetches the emoji font from a font provider (context, request).
 */
public final class EmojiMetadata implements KeySource, FontLoader {
    // Rasterizer role.
    public final DashcamDiscovery repo;
    public final int index;

    // Loader role.
    public final Context context;
    public final ProviderFontRequest request;
    public final Object lock = new Object();
    public ByteUtils callback;
    public Executor executor;
    private ThreadPoolExecutor ownExecutor;

    public EmojiMetadata(DashcamDiscovery repo, int index) {
        this.repo = repo;
        this.index = index;
        this.context = null;
        this.request = null;
    }

    public EmojiMetadata(Context context, ProviderFontRequest request) {
        this.repo = null;
        this.index = 0;
        this.context = context.getApplicationContext();
        this.request = request;
    }

    /** Entry index of the repository's item vector (field 6 of the MetadataList). */
    public final MetadataItem getItem() {
        MetadataList list = (MetadataList) repo.context;
        int field = list.offset(6);
        if (field == 0) {
            return null;
        }
        int slot = list.vectorStart(field) + index * 4;
        return new MetadataItem(list.buffer, slot + list.buffer.getInt(slot));
    }

    /** Codepoint i of this emoji (field 16 of its MetadataItem), 0 when absent. */
    @Override
    public final int keyAt(int i) {
        MetadataItem item = getItem();
        int field = item.offset(16);
        return field != 0 ? item.buffer.getInt(item.vectorStart(field) + i * 4) : 0;
    }

    @Override
    public final void load(ByteUtils loaderCallback) {
        synchronized (lock) {
            this.callback = loaderCallback;
            if (executor == null) {
                ownExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), new NamedThreadFactory("emojiCompat"));
                ownExecutor.allowCoreThreadTimeOut(true);
                executor = ownExecutor;
            }
            // CheckUpdateTask case 4 fetches the font, builds the repository and reports it.
            executor.execute(new CheckUpdateTask(this, (byte) 4));
        }
    }

    /** Asks the font provider for the emoji font; a failed query throws. */
    public final FontInfo fetchFont() throws Exception {
        FontRequest platformRequest = new FontRequest(request.authority, request.providerPackage, request.query, request.certificates);
        FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, platformRequest);
        if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContract.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        FontsContract.FontInfo font = fonts[0];
        FontVariationAxis[] axes = font.getAxes();
        String settings = axes == null ? null : FontVariationAxis.toFontVariationSettings(axes);
        return new FontInfo(font.getUri(), font.getTtcIndex(), font.getWeight(), font.isItalic(), settings, font.getResultCode());
    }

    /** Ends a load: the callback is dropped and a thread this loader made is let go. */
    public final void finishLoad() {
        synchronized (lock) {
            callback = null;
            if (ownExecutor != null) {
                ownExecutor.shutdown();
            }
            ownExecutor = null;
            executor = null;
        }
    }
}
