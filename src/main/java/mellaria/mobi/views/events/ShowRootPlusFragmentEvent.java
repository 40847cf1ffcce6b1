/*
 * Carries two fragments plus the second one's class name, read at construction, so only the second
 * must be non-null.
 */
package mellaria.mobi.views.events;

import android.app.Fragment;

public class ShowRootPlusFragmentEvent {
	public final Fragment fragmentRoot;
	public final Fragment fragment;
	public String fragmentName;

	public ShowRootPlusFragmentEvent(final Fragment fragmentRoot, final Fragment fragment) {
		this.fragmentRoot = fragmentRoot;
		this.fragment = fragment;
		this.fragmentName = fragment.getClass().getName();
	}
}
