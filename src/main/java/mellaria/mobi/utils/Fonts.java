/*
 * Loads typefaces from assets and applies them to views, caching to avoid repeated loads.
 * getBebasNeue keeps its own static font, while getFont remembers only the last name and typeface
 * it loaded; both setFont overloads and setFontToAllViews go through getFont. setFontToAllViews
 * walks a view tree recursively and skips any view tagged no_font, including the whole subtree
 * under such a group.
 */
package mellaria.mobi.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class Fonts {

	public static Typeface BEBAS_NEUE = null; 
	
	public static Typeface getBebasNeue(Context context){
		
		if(BEBAS_NEUE == null)
			BEBAS_NEUE = getFont(context.getAssets(), "fonts/bebas_neue.ttf");
		
		return BEBAS_NEUE;
	}
	
	private static String lastFontName = null;
	private static Typeface lastFont = null;

	/**
	 * The cache holds one entry: loading a.ttf, b.ttf and then a.ttf again reads from assets three
	 * times, while asking for a.ttf twice in a row reuses it. A null result is stored but never
	 * returned from the cache, because the check also requires lastFont to be non-null.
	 */
	public static Typeface getFont(AssetManager aManager, String name) {
		
		// avoid to load the font everytime
		if (lastFontName != null && lastFontName.equals(name) && lastFont != null) {
			return lastFont;
		}

		Typeface fc = Typeface.createFromAsset(aManager, name);
		lastFontName = name;
		lastFont = fc;

		if (fc == null) {
			Logs.error("Font " + name + " not found");
		}

		return fc;
	}

	// ---------------------------------------------- SET METHODS
	
	public static void setFont(Context context, String name, TextView tv) {
		Typeface font = getFont(context.getAssets(), name);
		tv.setTypeface(font);
	}
	
	public static void setFont(Context context, String name, Button button) {
		Typeface font = getFont(context.getAssets(), name);
		button.setTypeface(font);
	}
	
	public static void setFontToAllViews(AssetManager aManager, String name, ViewGroup aView) {
		Typeface font = getFont(aManager, name);
		setFontToAllViews(font, aView);
	}
	
	public static void setFontToAllViews(Typeface font, ViewGroup aView) {
		
		// walk through the child views
		for (int i = 0; i < (aView).getChildCount(); i++) {

			View v = aView.getChildAt(i);

			// TEXT LABEL
			if (v instanceof TextView) {
				
				if(Fonts.canChangeFont(v))
					((TextView) v).setTypeface(font);

			} else if (v instanceof Button) {
				
				if(Fonts.canChangeFont(v))
					((Button) v).setTypeface(font);

			} else if (v instanceof EditText) {
				
				if(Fonts.canChangeFont(v))
					((EditText) v).setTypeface(font);

			} else if (v instanceof CheckBox) {
				
				if(Fonts.canChangeFont(v))
					((CheckBox) v).setTypeface(font);

			} else if (v instanceof ViewGroup) {

				// A ViewGroup tagged no_font is not descended into, so none of its children are
				// changed either.
				if(Fonts.canChangeFont(v))
					setFontToAllViews(font, (ViewGroup) v); // recursive

			}
		}
	}
	
	/**
	 * A view can be changed when it has no tag or its tag's toString is anything other than
	 * no_font.
	 */
	public static boolean canChangeFont(View v){
		return (v.getTag() == null || !v.getTag().toString().equals("no_font"));
	}
}
