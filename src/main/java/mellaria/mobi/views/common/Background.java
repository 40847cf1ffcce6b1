/*
 * Each constructor and each attach set the background from Themes.getTheme, so a theme changed
 * while the view was detached shows when it is attached again.
 */
package mellaria.mobi.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.annotations.EView;

import mellaria.mobi.injects.AppBus;
import mellaria.mobi.utils.Themes;
import mellaria.mobi.views.settings.events.ThemeUpdateEvent;

/**
 * Full-size view painted with the theme's background; repaints on ThemeUpdateEvent while attached.
 */
@EView
public class Background extends View {

	public Background(Context context) {
		super(context);
		changeColor(null);
	}

	public Background(Context context, AttributeSet attrs) {
		super(context, attrs);
		changeColor(null);
	}

	public Background(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		changeColor(null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers only while attached. The matching unregister in onDetachedFromWindow stops the
		// bus from holding a reference to a detached view.
		AppBus.getInstance().register(this);
		changeColor(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		AppBus.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}

	public void changeColor(ThemeUpdateEvent event) {
		// The event argument is never read, which lets the constructors pass null.
		setBackgroundResource(Themes.getTheme(getContext()));
	}
}
