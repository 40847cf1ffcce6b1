/*
 * Bus event carrying the credit view returned by a successful invite request.
 */
package mellaria.mobi.ws.social.events;

import mellaria.mobi.ws.social.payloads.SocialCreditView;

public class SocialSuccessEvent {
    public SocialCreditView socialCreditView;

    public SocialSuccessEvent(SocialCreditView socialCreditView) {
        this.socialCreditView = socialCreditView;
    }
}
