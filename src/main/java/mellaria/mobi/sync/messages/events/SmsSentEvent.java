/*
 * An event carrying one sent message, stored and returned as passed in.
 */
package mellaria.mobi.sync.messages.events;

import mellaria.mobi.model.sms.Sms;

public class SmsSentEvent {
    private Sms sms;

    public SmsSentEvent(Sms sms) {
        this.sms = sms;
    }

    public Sms getSms() {
        return sms;
    }
}
