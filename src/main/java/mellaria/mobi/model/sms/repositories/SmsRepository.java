/*
 * Storage contract for Sms records: lookups by id, native id, contact or phone number, thread and
 * unread queries, and insert, update and delete operations. It also inherits the ISyncSupport
 * methods used to sync Sms records.
 */
package mellaria.mobi.model.sms.repositories;

import java.util.List;

import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sync.ISyncSupport;

/**
 * This interface provides access to the phone Sms informations
 */
public interface SmsRepository extends ISyncSupport<Sms> {
    Sms get(String id);

    Sms getFromNativeId(String nativeId);

    void setUserId(String userId);

    void setDeviceId(String deviceId);

    List<Sms> getThreads();

    List<Sms> getThreadByContactId(String id);

    List<Sms> getThreadByPhoneNumber(String phoneNumber);

    List<Sms> getUnreadsInternal();

    List<Sms> getUnreads();

    List<Sms> getAll();

    void insert(Sms sms);

    void update(Sms sms);

    void delete(Sms sms);

    void deleteById(String smsId);

    void empty();
}
