/*
 * Backs the SMS threads list with an ArrayAdapter of Sms, rendering each position as a
 * MessagesListItem row.
 */
package mellaria.mobi.views.messages.adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import mellaria.mobi.R;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.views.messages.MessagesListItem;
import mellaria.mobi.views.messages.MessagesListItem_;

/**
 * Adapter for the SMS threads list: one row per thread, getItem returns its Sms
 */
public class MessagesListAdapter extends ArrayAdapter<Sms> {

	private Context context = null;

	public MessagesListAdapter(Context context, List<Sms> threads) {
		// The layout id handed to the parent is not used by getView, which supplies its own row
		// view.
		super(context, R.layout.itm_lst_messages, threads);
		// Kept so getView can build rows with the adapter's context.
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row each time.
		MessagesListItem item = MessagesListItem_.build(this.context);
		// build inflates and binds the row first, so setSms can fill its views with the thread at
		// this position.
		item.setSms(getItem(position));

		return item;
	}
}
