package mellaria.mobi.model.contact.repositories;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.repositories.db.FreshDatabase;
import mellaria.mobi.utils.PhoneUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactRepositoryDBTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FreshDatabase.reset();
    }

    private static Contact contact(String id, String... numbers) {
        Contact c = new Contact();
        c.id = id;
        c.fullName = "Name " + id;
        for (String number : numbers) {
            ContactPhone p = new ContactPhone();
            p.id = id + number;
            p.contactId = id;
            p.phoneNumber = number;
            p.strictPhoneNumber = PhoneUtils.strictify(number);
            c.phones.add(p);
        }
        return c;
    }

    @Test
    public void contactsAreMatchedByTheirNumbers() {
        ContactRepositoryDB repo = new ContactRepositoryDB(app);
        repo.insert(contact("c1", "+33 6 12 34 56 78", "01 44 55 66 77"));
        repo.insert(contact("c3", "+33 6 01 23 45 67"));
        repo.insert(contact("c4", "+33 7 81 23 45 67"));
        assertEquals(2, repo.get("c1").phones.size());
        assertEquals("+33612345678", repo.get("c1").phones.get(0).strictPhoneNumber);

        assertEquals(Arrays.asList("c1"), repo.getContactIdByPhoneNumber("06.12.34.56.78"));
        assertEquals(Arrays.asList("c1"), repo.getContactIdByPhoneNumber("+33144556677"));
        assertEquals(Arrays.asList("c3"), repo.getContactIdByPhoneNumber("0601234567"));
        assertTrue(repo.getContactIdByPhoneNumber("0699999999").isEmpty());
        repo.insert(contact("c5", "+33 6 01 23 45 67"));
        assertEquals(new HashSet<>(Arrays.asList("c3", "c5")), new HashSet<>(repo.getContactIdByPhoneNumber("0601234567")));

        repo.insert(contact("c1", "+33 6 99 99 99 99"));
        assertEquals(1, repo.get("c1").phones.size());
        assertTrue(repo.getContactIdByPhoneNumber("0612345678").isEmpty());
        repo.delete("c1");
        assertNull(repo.get("c1"));
        assertTrue(repo.getContactIdByPhoneNumber("0699999999").isEmpty());
    }
}
