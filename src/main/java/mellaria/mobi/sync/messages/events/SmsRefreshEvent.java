/*
 * A data-free event; only its type tells receivers what happened.
 */
package mellaria.mobi.sync.messages.events;

public class SmsRefreshEvent {
}
