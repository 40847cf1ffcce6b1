/*
 * Wraps one Intent, given at construction, in a public field.
 */
package mellaria.mobi.views.events;

import android.content.Intent;

public class ReplaceActivityEvent {

	public Intent intent;

	public ReplaceActivityEvent(Intent intent){
		this.intent = intent;
	}
}
