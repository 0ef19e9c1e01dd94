/*
 * Queries isTransitioningToPip on the given state and discards the answer; a null state throws.
 */
package unnamed;

import android.app.PictureInPictureUiState;

public abstract class PictureInPictureHelper {
	public static void checkTransitioningToPip(PictureInPictureUiState pictureInPictureUiState) {
		pictureInPictureUiState.isTransitioningToPip();
	}
}
