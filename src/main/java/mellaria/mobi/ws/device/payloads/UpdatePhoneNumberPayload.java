/*
 * Plain holder of a country ISO code and phone number, both public.
 */
package mellaria.mobi.ws.device.payloads;

public class UpdatePhoneNumberPayload
{
    public String countryISOCode;
    public String phoneNumber;
}
