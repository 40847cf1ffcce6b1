/*
 * Carries a ClientFailure, which the ClientFailureEvent base stores and returns from getFailure,
 * adding no state of its own.
 */
package mellaria.mobi.ws.notification.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class PostInvalidateNotificationReplyByDeviceIdFailedEvent extends ClientFailureEvent
{
    public PostInvalidateNotificationReplyByDeviceIdFailedEvent(ClientFailure failure)
    {
        super(failure);
    }
}
