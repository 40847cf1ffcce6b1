/*
 * Background subclass that AndroidAnnotations-style code builds and inflates. Each constructor
 * runs init_, which swaps this view's notifier in and then straight back out. The static build
 * methods construct the view and call onFinishInflate themselves. The first onFinishInflate fires
 * notifyViewChanged once and then hands over to Background. changeColor is redeclared with Otto's
 * @Subscribe, so ThemeUpdateEvent reaches Background's handler when this view is registered on a
 * bus.
 */
package mellaria.mobi.views.common;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.views.settings.events.ThemeUpdateEvent;

public final class Background_ extends Background implements HasViews {

	/**
	 * Set on the first onFinishInflate, so notifyViewChanged runs once even if onFinishInflate is
	 * called again.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public Background_(Context context) {
		super(context);
		init_();
	}

	public Background_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public Background_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static Background build(Context context) {
		Background_ background = new Background_(context);
		// A view built in code gets no inflation callback, so build triggers onFinishInflate
		// directly.
		background.onFinishInflate();
		return background;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// replaceNotifier returns the notifier it displaced, and the next line restores it with
		// nothing in between, so the shared notifier ends unchanged.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static Background build(Context context, AttributeSet attrs) {
		Background_ background = new Background_(context, attrs);
		background.onFinishInflate();
		return background;
	}

	public static Background build(Context context, AttributeSet attrs, int defStyle) {
		Background_ background = new Background_(context, attrs, defStyle);
		background.onFinishInflate();
		return background;
	}

	@Override
	@Subscribe
	public void changeColor(ThemeUpdateEvent event) {
		super.changeColor(event);
	}

}
