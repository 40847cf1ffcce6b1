/*
 * Supplies SMS messages to a list view, one row per message. The adapter keeps its own reference
 * to the list instead of handing items to the parent ArrayAdapter, so the count and the rows come
 * from that list and getMessages returns the same list.
 */
package mellaria.mobi.views.messages.adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import mellaria.mobi.R;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.views.messages.MessagesThreadListItem;
import mellaria.mobi.views.messages.MessagesThreadListItem_;

/**
 * Adapter for SMS thread
 */
public class MessagesThreadListAdapter extends ArrayAdapter<Sms> {

	private Context context = null;
	private List<Sms> messages = null;
	
	public MessagesThreadListAdapter(Context context, List<Sms> messagesList) {
		super(context, R.layout.itm_lst_messages_thread);
		this.context = context;
		this.messages = messagesList;
	}

	@Override
	public int getCount() {
		// Counts the held list; the parent's own item store stays empty because the constructor
		// passes no items.
		return this.messages.size();
	}

	public List<Sms> getMessages() {
		return this.messages;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//We build the item view
		Sms sms = this.messages.get(position);

        // Each call builds a fresh row and binds the message to it; convertView is ignored.
        MessagesThreadListItem item = MessagesThreadListItem_.build(this.context);
        item.setSms(sms);

		return item;
	}
}
