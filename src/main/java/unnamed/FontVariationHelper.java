/*
 * Sets a TextView's font variation settings. When the requested string equals the current one, it
 * first sets the empty string, so the final call changes the settings from a different value.
 */
package unnamed;

import android.graphics.Paint;
import android.widget.TextView;

import java.util.Objects;

public abstract class FontVariationHelper {
    public static Paint sharedPaint;
    public static final SettingsCache settingsCache = new SettingsCache(30);

    public static void setFontVariationSettingsSafe(TextView textView, String settings) {
        if (Objects.equals(textView.getFontVariationSettings(), settings)) {
            textView.setFontVariationSettings("");
        }
        textView.setFontVariationSettings(settings);
    }
}
