/*
 * Carries one shouldResume flag, true unless the constructor is passed false.
 */
package mellaria.mobi.views.events;

public class PopFragmentEvent {
	public boolean shouldResume = true;

	public PopFragmentEvent() {

	}

	public PopFragmentEvent(boolean shouldResume) {
		this.shouldResume = shouldResume;
	}
}
