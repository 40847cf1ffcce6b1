/*
 * Empty event with no fields, so subscribers can tell it apart only by its type.
 */
package mellaria.mobi.ws.user.events;

public class ChangePasswordSuccessEvent {

    public ChangePasswordSuccessEvent() {

    }

}
