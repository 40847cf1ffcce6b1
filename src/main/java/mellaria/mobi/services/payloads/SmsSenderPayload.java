/*
 * Plain holder for an SMS's id, contact id, phone number and text, all public strings.
 */
package mellaria.mobi.services.payloads;

public class SmsSenderPayload {
	
	public String smsId;
	public String contactId;
	public String phoneNumber;
	public String text;
}
