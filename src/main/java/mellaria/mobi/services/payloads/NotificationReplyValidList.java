/*
 * Holds a list of reply ids in one public field, null until assigned.
 */
package mellaria.mobi.services.payloads;

import java.util.List;

public class NotificationReplyValidList {

	public List<String> validNotificationReplyIds;
}
