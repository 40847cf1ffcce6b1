/*
 * Event holding one UserPayload in a public field that the constructor sets without a null check.
 */
package mellaria.mobi.ws.user.events;

import mellaria.mobi.ws.user.payloads.UserPayload;

public class GetUserSuccessEvent {

    public UserPayload userPayload;

    public GetUserSuccessEvent(UserPayload userPayload){
        this.userPayload = userPayload;
    }

}
