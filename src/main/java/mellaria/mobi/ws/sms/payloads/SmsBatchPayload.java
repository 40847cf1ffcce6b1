/*
 * Payload whose status field starts as SENT_FROM_DEVICE unless reassigned.
 */
package mellaria.mobi.ws.sms.payloads;

public class SmsBatchPayload {
	public String status = "SENT_FROM_DEVICE";
}
