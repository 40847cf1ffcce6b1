package mellaria.mobi.ws.notification.payloads;

import java.util.List;

/**
 * A container for a list of notifications
 */
public class NotificationPayloadList
{
    /**
     * notifications stays null until assigned; no empty list is created.
     */
    public List<NotificationPayload> notifications;
}
