/*
 * Renders one SMS of a conversation as a list row, showing either the outgoing or the incoming
 * half of one layout depending on the message's type. AndroidAnnotations fills the view fields
 * after the layout is inflated and then calls bind. setSms and setSending store their value and
 * call bind again only once layIncoming has been assigned, so either may be called before or after
 * inflation. bind reads the stored message and sending flag, fills text on the chosen side and
 * hides the other side.
 */
package mellaria.mobi.views.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.model.sms.Sms;

@EViewGroup(R.layout.itm_lst_messages_thread)
public class MessagesThreadListItem extends LinearLayout {

    public static final String TAG = "[Messages][Thread][Item]";

    /**
     * Message shown by this row; while it is null, bind leaves every view as it is.
     */
    protected Sms sms;

    @ViewById(R.id.messagesThreadItm_layIncoming)
    protected RelativeLayout layIncoming;

    @ViewById(R.id.messagesThreadItm_txtFreeIncomingSms)
    protected TextView txtFreeIncomingSms;

    @ViewById(R.id.messagesThreadItm_txtDateOutgoing)
	protected TextView txtDateOutgoing;

    @ViewById(R.id.messagesThreadItm_layOutgoing)
	protected RelativeLayout layOutgoing;

    @ViewById(R.id.messagesThreadItm_txtDateIncoming)
	protected TextView txtDateIncoming;

    @ViewById(R.id.messagesThreadItm_txtTextIncoming)
	protected TextView txtTextIncoming;

    @ViewById(R.id.messagesThreadItm_pgbWaiter)
	protected ProgressBar pgbWaiter;

    @ViewById(R.id.messagesThreadItm_txtTextOutgoing)
	protected TextView txtTextOutgoing;

    @ViewById(R.id.messagesThreadItm_txtFreeOutgoingSms)
	protected TextView txtFreeOutgoingSms;

    /**
     * Whether the outgoing message is still being sent; it only drives the spinner on the outgoing
     * side.
     */
    private boolean sending;
    /**
     * Kept so bind can look up string resources.
     */
    private Context context;

    public MessagesThreadListItem(Context context) {
        super(context);
        this.context = context;
    }

    public MessagesThreadListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @AfterViews
    public void bind() {

    	// The after-views hook can run before setSms, so a null message is skipped and the row is
    	// drawn later by setSms.
    	if (sms != null) {

			// Any type other than OUTGOING is drawn on the incoming side.
			if (sms.type == Sms.Type.OUTGOING) {
				
				//We hide incoming
				layIncoming.setVisibility(View.GONE);
				
				//We show outgoing side
				layOutgoing.setVisibility(View.VISIBLE);
				
    			//Bind data to outgoing side
				txtTextOutgoing.setText(sms.text);
				txtDateOutgoing.setText(sms.getFormattedDate());

                // Internal messages get a label from resources; otherwise the label is hidden, so
                // a row rebound to another message does not keep an old label.
                if(sms.isInternal){
                    txtFreeOutgoingSms.setText(context.getString(R.string.messages_thread_free_via_mellaria));
                    txtFreeOutgoingSms.setVisibility(View.VISIBLE);
                }
                else{
                    txtFreeOutgoingSms.setVisibility(View.GONE);
                }

    			// The spinner follows the sending flag, which setSending can change after the
    			// message is already bound.
    			if (sending) {
    				pgbWaiter.setVisibility(View.VISIBLE);
    			}
    			else {
    				pgbWaiter.setVisibility(View.GONE);
    			}
			}
			else {
				
				//We hide outgoing side
				layOutgoing.setVisibility(View.GONE);
				
				//We show incoming side
				layIncoming.setVisibility(View.VISIBLE);
				
				//Bind data to incoming side
				txtTextIncoming.setText(sms.text);
				txtDateIncoming.setText(sms.getFormattedDate());

                if(sms.isInternal){
                    txtFreeIncomingSms.setText(context.getString(R.string.messages_thread_free_via_mellaria));
                    txtFreeIncomingSms.setVisibility(View.VISIBLE);
                }
                else{
                    txtFreeIncomingSms.setVisibility(View.GONE);
                }

			}
    	}
    }

    public void setSms(Sms sms) {
        this.sms = sms;
        // layIncoming stays null until the views are injected; before that point the after-views
        // hook does the bind instead.
        if (layIncoming != null) {
            this.bind();
        }
    }

    public Sms getSms() {
        return this.sms;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
        // Same guard as setSms; the flag is kept either way and read at the next bind.
        if (layIncoming != null) {
            this.bind();
        }
    }
}
