/*
 * Lays out one list row for an Sms. The title is the contact's full name, or the phone number when
 * no contact is found, followed by the date, the text and a marker for unread messages. setSms can
 * be called before or after the views are injected. Once the views exist it binds at once. Before
 * that, the @AfterViews bind shows the stored sms when injection finishes.
 */
package mellaria.mobi.views.messages;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.model.sms.Sms;

@EViewGroup(R.layout.itm_lst_messages)
public class MessagesListItem extends LinearLayout
{
    /**
     * Kept so bind can open a ContactRepositoryDB.
     */
    private Context context;
    protected Sms sms;

    @ViewById(R.id.messagesItm_txtTitle)
    protected TextView txtTitle;

    @ViewById(R.id.messagesItm_txtText)
    protected TextView txtText;

    @ViewById(R.id.messagesItm_txtDate)
    protected TextView txtDate;

    @ViewById(R.id.messagesItm_txtNew)
    protected TextView txtNew;

    public MessagesListItem(Context context)
    {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    @AfterViews
    public void bind()
    {
        // bind also runs at view injection, when no sms may be set yet, and then leaves the row
        // empty.
        if (sms != null)
        {
            // A new repository is created and queried each time a row is bound.
            ContactRepository contactRepository = new ContactRepositoryDB(context);
            Contact contact = contactRepository.get(sms.contactId);

            // A contactId with no matching contact falls back to showing the raw number.
            if (contact == null)
            {
                txtTitle.setText(sms.phoneNumber);
            }
            else
            {
                txtTitle.setText(contact.fullName);
            }

            txtDate.setText(sms.getFormattedDate());
            txtText.setText(sms.text);

            // Shown for unread messages and hidden for read ones, so a rebound row is right.
            if (!sms.isRead)
            {
                txtNew.setVisibility(View.VISIBLE);
            }
            else
            {
                txtNew.setVisibility(View.GONE);
            }
        }
    }

    public void setSms(Sms sms)
    {
        this.sms = sms;

        // A null txtTitle means the views are not injected yet, so the @AfterViews bind will pick
        // up the stored sms later.
        if (txtTitle != null)
        {
            bind();
        }
    }
}
