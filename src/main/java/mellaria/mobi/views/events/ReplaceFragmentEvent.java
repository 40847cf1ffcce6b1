/*
 * Carries the fragment to swap in, as a final reference.
 */
package mellaria.mobi.views.events;

import android.app.Fragment;

public class ReplaceFragmentEvent {
	public final Fragment fragment;

	public ReplaceFragmentEvent(final Fragment fragment) {
		this.fragment = fragment;
	}
}
