/*
 * Holds the pass code given at construction and returns it from getPassCode; a null code stays
 * null.
 */
package mellaria.mobi.ws.events;

public class PassCodeReceivedEvent
{
    String passCode = null;

    public PassCodeReceivedEvent(String code)
    {
        this.passCode = code;
    }

    public String getPassCode()
    {
        return passCode;
    }
}
