/*
 * Plain data holder with two public String fields and no validation.
 */
package mellaria.mobi.ws.user.payloads;

public class ChangePasswordPayload {

  public String currentPassword;

  public String newPassword;

}
