/*
 * Declares an empty class with no fields, so instances carry only their type.
 */
package mellaria.mobi.sync.contacts.events;

public class ContactsRefreshEvent {
}
