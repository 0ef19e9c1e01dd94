// Stand-in for appcompat AppCompatRadioButton (R8-renamed).
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Adds none of appcompat's tinting or styling; the attributes go straight to the platform
 * RadioButton.
 */
public abstract class BaseRadioButton extends RadioButton {
    public BaseRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
