/*
 * Plain data holder whose fields are all public Strings, including the confirmation flags and
 * credit, with no parsing.
 */
package mellaria.mobi.ws.user.payloads;

public class UserPayload {

    public String id;

    public String fullName;

    public String email;

    public String phoneNumber;

    public String isEmailConfirmed;

    public String isPhoneConfirmed;

    public String avatar;

    public String credit;
}
