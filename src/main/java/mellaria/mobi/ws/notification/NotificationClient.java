/*
 * Takes a list of payloads and returns nothing; callers learn of a failure only through the bus.
 */
package mellaria.mobi.ws.notification;

import java.util.List;

import mellaria.mobi.ws.notification.payloads.NotificationPayload;

/**
 * Sends notifications to the server; failures come back as bus events.
 */
public interface NotificationClient
{
    void postNotifications(List<NotificationPayload> notifications);
}
