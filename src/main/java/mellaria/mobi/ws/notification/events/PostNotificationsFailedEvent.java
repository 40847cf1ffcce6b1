/*
 * Carries a ClientFailure, which the ClientFailureEvent base stores and returns from getFailure,
 * adding no state.
 */
package mellaria.mobi.ws.notification.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class PostNotificationsFailedEvent extends ClientFailureEvent
{
    public PostNotificationsFailedEvent(ClientFailure failure)
    {
        super(failure);
    }
}
