/*
 * Pairs a Fragment with its class's full name, read at construction, so a null fragment throws
 * NullPointerException.
 */
package mellaria.mobi.views.events;

import android.app.Fragment;

public class ReplaceRootFragmentEvent {
	public final Fragment fragment;
	public String fragmentName;

	public ReplaceRootFragmentEvent(final Fragment fragment) {
		this.fragment = fragment;
		this.fragmentName = fragment.getClass().getName();
	}
}
