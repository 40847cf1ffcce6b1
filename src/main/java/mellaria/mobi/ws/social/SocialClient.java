/*
 * Contract for sending friend invitations for a list of contact ids.
 */
package mellaria.mobi.ws.social;

import java.util.List;

public interface SocialClient {

    void inviteFriends(List<String> contactIds);
}
