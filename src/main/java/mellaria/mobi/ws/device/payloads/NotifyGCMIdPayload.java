/*
 * Plain holder of one public gcmId string, with no checks or methods.
 */
package mellaria.mobi.ws.device.payloads;

public class NotifyGCMIdPayload
{
    public String gcmId;
}
