package unnamed;

import android.text.InputFilter;
import android.widget.TextView;

public final class TextEmojiHelper extends CompatHelper {
    public final TextViewEmojiDelegate helper;

    public TextEmojiHelper(TextView view) {
        helper = new TextViewEmojiDelegate(view);
    }

    // Every call is skipped or only remembered while the emoji registry is not set up.
    @Override
    public final void setEnabled(boolean enabled) {
        // With no registry the state is only stored on the delegate, so a later setup can apply
        // it.
        if (!(EmojiCompatHelper.instance != null)) {
            helper.enabled = enabled;
            return;
        }
        helper.setEnabled(enabled);
    }

    @Override
    public final void setAllCaps(boolean allCaps) {
        // Without a registry the flag is only stored on the delegate, so a later setup can apply
        // it.
        if (!(EmojiCompatHelper.instance != null)) {
            helper.allCaps = allCaps;
            return;
        }
        helper.setAllCaps(allCaps);
    }

    @Override
    public final InputFilter[] getFilters(InputFilter[] filters) {
        // Filters pass through unchanged until the registry exists, so no emoji filter is added
        // early.
        if (!(EmojiCompatHelper.instance != null)) {
            return filters;
        }
        return helper.getFilters(filters);
    }
}
