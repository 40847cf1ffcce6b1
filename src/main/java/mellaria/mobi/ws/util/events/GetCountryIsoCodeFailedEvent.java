/*
 * Wraps a ClientFailure in its own ClientFailureEvent subtype and hands it unchanged to the
 * superclass constructor.
 */
package mellaria.mobi.ws.util.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class GetCountryIsoCodeFailedEvent extends ClientFailureEvent {

  public GetCountryIsoCodeFailedEvent(ClientFailure failure) {
    super(failure);
  }
}
