/*
 * An event that wraps a single message object, held as given and returned unchanged.
 */
package mellaria.mobi.sync.messages.events;

import mellaria.mobi.model.sms.Sms;

public class SmsReceivedEvent {
    private Sms sms;

    public SmsReceivedEvent(Sms sms) {
        this.sms = sms;
    }

    public Sms getSms() {
        return sms;
    }
}
