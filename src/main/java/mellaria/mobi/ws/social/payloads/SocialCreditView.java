/*
 * Response body of the invite call, filled field by field from the server's reply.
 */
package mellaria.mobi.ws.social.payloads;

public class SocialCreditView {

    public int googlePlusShare;
    public int facebookShare;
    public int twitterShare;
    public int linkedInShare;
    public int inviteFriends;
    public double credit;
    public String userId;
    public String id;
}
