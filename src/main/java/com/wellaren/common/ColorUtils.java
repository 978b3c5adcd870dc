/*
 * Chooses black or white text for a background colour.
 */
package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {
	/**
	 * White or black, whichever reads better on the given colour (by its perceived brightness).
	 */
	public static int getContrastColor(int color) {
		// Pure red gives 255 * 299 / 1000 = 76, which is below 128, so the result is white.
		int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return brightness >= 128 ? Color.BLACK : Color.WHITE;
	}
}
