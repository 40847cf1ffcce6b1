/*
 * Plain holder of one public pass code string, with no checks.
 */
package mellaria.mobi.ws.device.payloads;

public class UpdatePhoneNumberPassCodePayload
{
    public String passCode;
}
