// Stand-in for emoji2 EmojiTextWatcher.InitCallbackImpl (R8-renamed).
package unnamed;

import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Reformats the watched text once emoji loading has finished.
 */
public final class EmojiTextHelper {
    public final WeakReference<EditText> editText;

    public EmojiTextHelper(EditText editText) {
        this.editText = new WeakReference<>(editText);
    }

    public final void onInitialized() {
        NumberFormatWatcher.reformatText(editText.get(), 1);
    }

    /** A failed load leaves the text as it is. */
    public final void onFailed(Throwable error) {
    }
}
