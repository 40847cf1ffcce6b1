/*
 * Carries a ClientFailure, which the ClientFailureEvent base stores and returns from getFailure,
 * adding no state of its own.
 */
package mellaria.mobi.ws.notification.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class PostInvalidateNotificationReplyByReplyIdsFailedEvent extends ClientFailureEvent
{
    public PostInvalidateNotificationReplyByReplyIdsFailedEvent(ClientFailure failure)
    {
        super(failure);
    }
}
