/*
 * Plain holder of a status string and a primary flag, both public.
 */
package mellaria.mobi.ws.device.payloads;

public class BatteryStatusPayload
{
    public String status;
    public boolean isPrimary;
}
