/*
 * Maps the saved theme color preference to a background drawable, and saves a new choice. setTheme
 * writes the enum's name, which getTheme reads back through valueOf.
 */
package mellaria.mobi.utils;

import android.content.Context;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;

public class Themes {
	
	public static enum ThemeColors {
		PINK,
		BLUE,
		GREEN,
		GRAY
	}
	
	public static int getTheme(Context context) {
		try {
			
			String currentTheme = SharedPrefs.getString(context, Prefs.THEME_COLOR);
			if (!StringUtils.isNullOrEmpty(currentTheme)) {
				
				// valueOf throws for a stored string matching no constant, case included. The
				// catch passes that to ExceptionsHandler, and pink is returned.
				ThemeColors theme = ThemeColors.valueOf(currentTheme);
				switch (theme) {
				case PINK:
					return R.drawable.bg_pink;
				case BLUE:
					return R.drawable.bg_blue;
				case GREEN:
					return R.drawable.bg_green;
				case GRAY:
					return R.drawable.bg_gray;
				}
			}
						
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		
		return R.drawable.bg_pink;
	}

	public static void setTheme(Context context, ThemeColors theme) {
		
		SharedPrefs.editString(context, Prefs.THEME_COLOR, theme.toString());
	}
}
