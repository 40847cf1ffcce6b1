/*
 * Carries a reply id and its text together; the constructor stores both arguments as given.
 */
package mellaria.mobi.services.payloads;

public class NotificationReplyEvent {

	public String replyId;
	public String text;
	
	public NotificationReplyEvent(String replyId, String text) {
		this.replyId = replyId;
		this.text = text;
	}
}
