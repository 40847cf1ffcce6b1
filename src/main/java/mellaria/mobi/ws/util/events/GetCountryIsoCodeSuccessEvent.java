package mellaria.mobi.ws.util.events;

/**
 * Posted on the bus when the country lookup succeeds, carrying the ISO code the server returned.
 */
public class GetCountryIsoCodeSuccessEvent {

  private String countryIsoCode;

  public GetCountryIsoCodeSuccessEvent(String countryCode) {
    this.countryIsoCode = countryCode;
  }

  public String getCountryIsoCode() {
    return countryIsoCode;
  }
}
