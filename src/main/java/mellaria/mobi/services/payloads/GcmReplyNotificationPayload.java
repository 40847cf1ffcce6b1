/*
 * Plain holder pairing a reply id with its text, in public fields.
 */
package mellaria.mobi.services.payloads;

public class GcmReplyNotificationPayload {

	public String replyId;
	public String text;
}
