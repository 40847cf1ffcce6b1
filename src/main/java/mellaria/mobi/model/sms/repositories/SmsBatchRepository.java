/*
 * Storage contract for SmsBatch records, looked up by phone number and text.
 */
package mellaria.mobi.model.sms.repositories;

import mellaria.mobi.model.sms.SmsBatch;

public interface SmsBatchRepository {
    void insert(SmsBatch smsBatch);

    void delete(SmsBatch smsBatch);

    void empty();

    SmsBatch get(String phoneNumber, String text);
}
