/*
 * Contract for fetching the user account, changing its password and deleting it.
 */
package mellaria.mobi.ws.user;

public interface UserClient {

    void getUserAccount();

    void changePassword(String currentPassword, String newPassword);

    void changePassword(String currentPassword, String newPassword, boolean transparent, boolean reset);

    void deleteAccount();
}
