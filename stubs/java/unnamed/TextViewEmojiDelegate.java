// Stand-in for emoji2 EmojiTextViewHelper.HelperInternal19 (R8-renamed).
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/** Keeps this delegate, as the emoji input filter, in the text view's filters while enabled. */
public final class TextViewEmojiDelegate extends CompatHelper implements InputFilter {
    public final TextView textView;
    public boolean enabled = true;
    public boolean allCaps;

    public TextViewEmojiDelegate(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        textView.setFilters(getFilters(textView.getFilters()));
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        textView.setAllCaps(allCaps);
    }

    @Override
    public InputFilter[] getFilters(InputFilter[] filters) {
        ArrayList<InputFilter> list = new ArrayList<>(Arrays.asList(filters));
        boolean present = list.contains(this);
        if (enabled && !present) {
            list.add(0, this);
        } else if (!enabled && present) {
            list.remove(this);
        } else {
            return filters;
        }
        return list.toArray(new InputFilter[0]);
    }

    /** Typed text gets emoji spans once the emoji font has loaded; until then it is kept. */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // emoji2 registers a callback to process the text once loading ends; this stub just lets
        // it through.
        if (EmojiCompatHelper.instance == null || EmojiCompatHelper.getInstance().getLoadState() != 1) {
            return null;
        }
        CharSequence text = source.subSequence(start, end);
        return EmojiCompatHelper.getInstance().process(text, 0, text.length());
    }
}
