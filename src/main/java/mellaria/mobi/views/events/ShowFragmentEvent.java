/*
 * Carries a fragment to show, plus its class name taken at construction. A null fragment throws
 * NullPointerException at getClass, and fragmentName stays writable afterwards.
 */
package mellaria.mobi.views.events;

import android.app.Fragment;

public class ShowFragmentEvent {
	public final Fragment fragment;
	public String fragmentName;
	/**
	 * Passed as true by SettingsInviteFriendsInfoFragment only; neither router reads it.
	 */
	public boolean force = false;

	public ShowFragmentEvent(final Fragment fragment) {
		this.fragment = fragment;
		this.fragmentName = fragment.getClass().getName();
	}

	public ShowFragmentEvent(final Fragment fragment, boolean force) {
		this(fragment);
		this.force = force;
	}
}
