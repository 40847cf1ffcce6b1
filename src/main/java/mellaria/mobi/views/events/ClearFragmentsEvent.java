/*
 * Carries no data; the event type alone is the signal.
 */
package mellaria.mobi.views.events;

public class ClearFragmentsEvent {
}
