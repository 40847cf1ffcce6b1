/*
 * Storage contract for contacts with their phones and emails, plus the sync methods inherited from
 * ISyncSupport. In ContactRepositoryDB the NoDetails variants return contact rows without loading
 * phones and emails, and the MellaRia variants split on whether mellariaUserId is null.
 * getContactIdByPhoneNumber there matches by trailing digits.
 */
package mellaria.mobi.model.contact.repositories;

import java.util.List;

import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.sync.ISyncSupport;

public interface ContactRepository extends ISyncSupport<Contact> {

    Contact get(String id);
    Contact getByNativeId(String nativeId);
    Contact getByNativeLookupKey(String nativeLookupKey);
    List<Contact> getAll();
    List<Contact> getAllNoDetails();
    List<Contact> getAllMellaRia();
    List<Contact> getAllExceptMellaRia();
    List<Contact> getAllExceptMellaRiaNoDetails();
    List<Contact> getAllMellaRiaNoDetails();

    List<Contact> getAllWithEmptyStrictPhoneNumber();

    void insert(Contact c);

    boolean exists(String id);
    boolean existsByNativeId(String nativeId);
    boolean existsByNativeLookupKey(String nativeLookupKey);

    void update(Contact c);
    void delete(Contact c);
    void delete(String id);

    void empty();

    void setUserId(String userId);

    List<String> getContactIdByPhoneNumber(String address);

    String getContactIdByNativeId(String nativeId);
}
