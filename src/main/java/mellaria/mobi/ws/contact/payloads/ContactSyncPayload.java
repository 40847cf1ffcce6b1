/*
 * Public-field holder for one page of contact sync rows, with a last-updated value and a last-page
 * flag.
 */
package mellaria.mobi.ws.contact.payloads;

import java.util.List;

import mellaria.mobi.model.contact.ContactSync;

public class ContactSyncPayload {

    public String lastUpdated = null;
    public List<ContactSync> rows = null;
    public boolean isLastPage = false;
}
