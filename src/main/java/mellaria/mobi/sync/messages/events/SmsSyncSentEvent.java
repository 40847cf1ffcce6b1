/*
 * An event that holds a map of message objects keyed by string. The map is stored by reference, so
 * later changes to it are visible through the getter.
 */
package mellaria.mobi.sync.messages.events;

import java.util.Map;

import mellaria.mobi.model.sms.Sms;

public class SmsSyncSentEvent {
    private Map<String, Sms> updatesSent;

    public SmsSyncSentEvent(Map<String, Sms> updatesSent) {
        this.updatesSent = updatesSent;
    }

    public Map<String, Sms> getUpdatesSent() {
        return updatesSent;
    }
}
