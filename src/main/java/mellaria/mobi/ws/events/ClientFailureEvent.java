/*
 * Base for failure events: holds one ClientFailure, set by the protected one-argument constructor
 * and read through getFailure or the public field.
 */
package mellaria.mobi.ws.events;

import mellaria.mobi.ws.ClientFailure;

public class ClientFailureEvent
{
    public ClientFailure failure;

    /**
     * Leaves failure null, so getFailure returns null for such events.
     */
    protected ClientFailureEvent()
    {
        // Does nothing
    }

    protected ClientFailureEvent(ClientFailure failure)
    {
        this.failure = failure;
    }

    public ClientFailure getFailure()
    {
        return this.failure;
    }
}
