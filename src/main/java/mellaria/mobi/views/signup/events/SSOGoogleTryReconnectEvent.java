/*
 * Marker event with no fields; only its type carries any meaning.
 */
package mellaria.mobi.views.signup.events;

public class SSOGoogleTryReconnectEvent {
}
