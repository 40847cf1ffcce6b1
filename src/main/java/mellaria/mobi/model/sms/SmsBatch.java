package mellaria.mobi.model.sms;

/**
 * A class to retrieve a sms batch by it's unique key made of :
 * phoneNumber and content
 */
public class SmsBatch {
    /**
     * All fields start null. A batch is found again by phoneNumber and text.
     */
    public String smsId = null;
    public String phoneNumber = null;
    public String text = null;
}
