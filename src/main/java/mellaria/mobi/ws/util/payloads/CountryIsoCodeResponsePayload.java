/*
 * Response body holder whose single public String field carries the country code.
 */
package mellaria.mobi.ws.util.payloads;

public class CountryIsoCodeResponsePayload {

  public String countryCode;

}
