/*
 * Text watcher that hands newly typed EditText content to EmojiCompatHelper, either by processing
 * it at once or by registering a lazily created EmojiTextHelper. A static helper reprocesses the
 * whole text and restores the selection. Only onTextChanged does work, and the enabled flag gates
 * it.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class NumberFormatWatcher implements TextWatcher {
    public final EditText editText;
    public boolean enabled;
    /**
     * Created on first need and then reused, so repeated edits register the same EmojiTextHelper
     * instance.
     */
    public EmojiTextHelper formatter;

    public NumberFormatWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    // Reprocesses the whole text once loading succeeded, keeping the selection
    public static void reformatText(EditText editText, int loadState) {
        if (loadState == 1 && editText != null && editText.isAttachedToWindow()) {
            Editable editableText = editText.getEditableText();
            int selectionStart = Selection.getSelectionStart(editableText);
            int selectionEnd = Selection.getSelectionEnd(editableText);
            EmojiCompatHelper emojiCompat = EmojiCompatHelper.getInstance();
            int length = 0;
            if (editableText != null) {
                length = editableText.length();
            }
            emojiCompat.process(editableText, 0, length);
            // If only one selection end is valid, the cursor collapses to it; if neither is valid,
            // no selection is set.
            if (selectionStart < 0 || selectionEnd < 0) {
                if (selectionStart >= 0) {
                    Selection.setSelection(editableText, selectionStart);
                    return;
                } else if (selectionEnd >= 0) {
                    Selection.setSelection(editableText, selectionEnd);
                    return;
                } else {
                    return;
                }
            }
            Selection.setSelection(editableText, selectionStart, selectionEnd);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        EmojiCompatHelper emojiCompat;
        if (!this.editText.isInEditMode() && this.enabled) {
            // Only edits that do not shrink the text (before <= count) on a Spannable are handled,
            // and only once an EmojiCompatHelper instance exists.
            if (EmojiCompatHelper.instance != null && before <= count && (charSequence instanceof Spannable)) {
                int loadState = EmojiCompatHelper.getInstance().getLoadState();
                // State 1 processes only the changed span, from start to start + count. States 0
                // and 3 fall through to register the helper, and any other state does nothing.
                if (loadState != 0) {
                    if (loadState != 1) {
                        if (loadState != 3) {
                            return;
                        }
                    } else {
                        EmojiCompatHelper.getInstance().process((Spannable) charSequence, start, count + start);
                        return;
                    }
                }
                emojiCompat = EmojiCompatHelper.getInstance();
                EmojiTextHelper emojiTextHelper = this.formatter;
                if (emojiTextHelper == null) {
                    emojiTextHelper = new EmojiTextHelper(this.editText);
                    this.formatter = emojiTextHelper;
                }
                emojiCompat.registerWatcher(emojiTextHelper);
            }
        }
    }
}
