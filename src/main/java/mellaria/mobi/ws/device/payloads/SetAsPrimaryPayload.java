/*
 * Plain holder of one public phone number string, with no checks.
 */
package mellaria.mobi.ws.device.payloads;

public class SetAsPrimaryPayload
{
    public String phoneNumber;
}
