/*
 * Empty event type with no fields; only its class carries meaning.
 */
package mellaria.mobi.sync.calllogs.events;

public class CallLogsClearEvent {
	public CallLogsClearEvent() {

	}
}
