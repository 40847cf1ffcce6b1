/*
 * Storage contract for pending SmsSync operations, with lookups, insert, update, delete and
 * emptying.
 */
package mellaria.mobi.model.sms.repositories;

import java.util.List;

import mellaria.mobi.model.sms.SmsSync;

public interface SmsSyncRepository {
    SmsSync get(String id);

    List<SmsSync> getAll();

    void update(SmsSync smsSync);

    void insert(SmsSync smsSync);

    void delete(SmsSync smsSync);

    void empty();
}
