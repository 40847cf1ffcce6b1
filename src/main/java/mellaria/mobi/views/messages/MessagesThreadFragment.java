/*
 * Shows one SMS conversation and lets the user write and send to it. When the fragment opens with
 * a phone number, bind shows the header and starts MessagesLoader, which picks the thread by
 * contact id or by number off the UI thread and then marks unread messages as read. Without a
 * number it shows an autocomplete of all contacts; picking a phone sets phoneNumber and calls bind
 * again, which switches to thread mode. sendMessage sends through the device or through the web
 * service and shows a pending item until a reload. The Otto handlers reload the thread when an
 * event's contact id or phone number matches the open conversation.
 */
package mellaria.mobi.views.messages;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.model.sms.repositories.SmsSyncRepository;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.messages.events.SmsClearEvent;
import mellaria.mobi.sync.messages.events.SmsDeletedEvent;
import mellaria.mobi.sync.messages.events.SmsReceivedEvent;
import mellaria.mobi.sync.messages.events.SmsSentEvent;
import mellaria.mobi.sync.messages.events.SmsSyncSentEvent;
import mellaria.mobi.sync.utils.ContactSyncUtils;
import mellaria.mobi.sync.utils.SmsSyncUtils;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.Dialogs;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Internet;
import mellaria.mobi.utils.KeyboardUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.PhoneUtils;
import mellaria.mobi.utils.SmsUtils;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.views.common.Iconable;
import mellaria.mobi.views.messages.adaptors.MessagesThreadContactsAdapter;
import mellaria.mobi.views.messages.adaptors.MessagesThreadListAdapter;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.sms.SmsClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.frg_messages_thread)
@OptionsMenu(R.menu.menu_empty)
public class MessagesThreadFragment extends BaseFragment implements Iconable, MessagesThreadContactsAdapter.FilterListener {
    /**
     * Prefix for the debug logs written by the event handlers.
     */
    private static final String TAG = "[Messages][Thread]";
    @Inject
    protected SmsRepository smsRepository;
    @Inject
    protected SmsSyncRepository smsSyncRepository;
    @Inject
    protected SmsClient smsClient;
    @Inject
    protected ContactRepository contactRepository;
    /**
     * A null or empty phoneNumber puts bind into contact-picking mode. phoneNumber and contact are
     * changed later by the contact picker, by a numeric entry at send time, by MessagesLoader and
     * by a clear event.
     */
    @FragmentArg("phoneNumber")
    protected String phoneNumber;
    @FragmentArg("contact")
    protected Contact contact;
    @FragmentArg("extraText")
    protected String extraText;
    @ViewById(R.id.messagesThread_pgbLoader)
    protected ProgressBar pgbLoader;
    @ViewById(R.id.messagesThread_txtTitle)
    protected TextView txtTitle;
    @ViewById(R.id.messagesThread_imgMellaRia)
    protected ImageView imgMellaRia;
    @ViewById(R.id.messagesThread_lstMessagesThread)
    protected ListView lstMessagesThread;
    @ViewById(R.id.messagesThread_edtText)
    protected EditText edtText;
    @ViewById(R.id.messagesThread_atcTitle)
    protected AutoCompleteTextView atcTitle;
    /**
     * Placeholder row for the message being sent; msgLoaderUIPreExecute hides it on each reload,
     * and onSmsSyncSentEvent checks its Sms id.
     */
    @ViewById(R.id.messagesThread_mtiMessageSent)
    protected MessagesThreadListItem mtiMessageSent;

    /**
     * Built off the UI thread by MessagesThreadContactsLoader and attached to atcTitle in its
     * onPostExecute.
     */
    private MessagesThreadContactsAdapter atcTitleAdapter;
    /**
     * Replaced on every MessagesLoader run; onPostExecute reads its messages to mark them as read.
     */
    private MessagesThreadListAdapter lstMessagesThreadAdapter;

    @Override
    public void onResume(){
        super.onResume();
        Analytics.view(this.getActivity().getApplicationContext(), Analytics.VIEW_MESSAGES_THREAD);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // Clearing the menu removes every item added before this point, so the thread screen has
        // no options.
        menu.clear();
    }

    /**
     * Runs once after the views are injected, and again from the contact picker once phoneNumber
     * is set. On that second run the non-empty number hides the autocomplete and loads the chosen
     * thread.
     */
    @AfterViews
    public void bind() {
        if(!StringUtils.isNullOrEmpty(this.phoneNumber)){
            if(this.contact != null){
                this.txtTitle.setText(this.contact.fullName);
                // A contact with a mellariaUserId gets the badge and a different hint, matching
                // sendMessage, which routes such messages through the web service.
                if(!StringUtils.isNullOrEmpty(this.contact.mellariaUserId)){
                    this.imgMellaRia.setVisibility(View.VISIBLE);
                    this.edtText.setHint(this.getString(R.string.messages_thread_write_ppl2ppl));
                }
            }
            else{
                this.txtTitle.setText(this.phoneNumber);
            }
            this.displayMessages();
            this.atcTitle.setVisibility(View.GONE);
            this.txtTitle.setVisibility(View.VISIBLE);
            this.pgbLoader.setVisibility(View.GONE);
        }
        else{
            this.atcTitle.setOnItemClickListener(this.contactPickedListener);
            this.atcTitle.setVisibility(View.VISIBLE);
            // The fragment passes itself as the filter listener, so the contacts adapter can show
            // and hide the spinner through onFilterStart and onFilterEnd.
            new MessagesThreadContactsLoader().execute(this);
            this.txtTitle.setVisibility(View.GONE);
            this.pgbLoader.setVisibility(View.GONE);
        }

        // Prefills the draft with text passed in the arguments.
        if(!StringUtils.isNullOrEmpty(this.extraText)){
            this.edtText.setText(this.extraText);
        }
        KeyboardUtils.forceHide(this.getActivity());
    }

    @Click(R.id.messagesThread_btnSend)
    public void sendMessage()
    {
        String text = this.edtText.getText().toString();

        // A numeric entry in the autocomplete becomes the destination; for example, typing 5551234
        // and pressing send sets phoneNumber to 5551234 and shows it in the header.
        if(PhoneUtils.isNumeric(this.atcTitle.getText().toString())){
            this.phoneNumber = this.atcTitle.getText().toString();
            this.atcTitle.setVisibility(View.GONE);
            this.txtTitle.setVisibility(View.VISIBLE);
            this.txtTitle.setText(this.phoneNumber);
        }

        // The destination is checked before the text, so an empty draft with no number reports
        // only the missing destination.
        if(StringUtils.isNullOrEmpty(this.phoneNumber)){
            Dialogs.notify(this.context,
                    this.getString(R.string.messages_thread_cant_send_title),
                    this.getString(R.string.messages_thread_cant_send_no_destination));
        }
        else if(StringUtils.isNullOrEmpty(text)){
            Dialogs.notify(this.context,
                    this.getString(R.string.messages_thread_cant_send_title),
                    this.getString(R.string.messages_thread_cant_send_empty_message));
        }
        else{
            final Sms sms = new Sms();
            sms.phoneNumber = this.phoneNumber;
            // contactId stays null when the thread is open by bare number.
            sms.contactId = this.contact != null ? this.contact.id : null;
            sms.text = text;
            sms.type = Sms.Type.OUTGOING;
            sms.created = new DateTime().getMillis();
            sms.status = Sms.Status.SENT;

            // A primary device sends plain SMS unless the contact has a mellariaUserId; any other
            // device always uses the web service.
            if(Devices.isPrimary(this.context)){
                if(this.contact != null && !StringUtils.isNullOrEmpty(this.contact.mellariaUserId)){
                    this.sendViaWS(sms);
                }
                else{
                    this.sendViaDevice(sms);
                }
            }
            else{
                this.sendViaWS(sms);
            }


            // The draft is cleared as soon as the send is started, whatever its outcome.
            this.edtText.setText("");
            KeyboardUtils.hide(this.getActivity());
            //Send data to Mixpanel
            if(!MixpanelUtils.ignoreUserForMixpanel(this.context)){
                // Analytics run only for users that MixpanelUtils does not exclude; a JSON error
                // is handled, and the event is still tracked.
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(this.context, this.getString(R.string.mixpanel_token));
                JSONObject props = new JSONObject();
                try {
                    props.put("DateTime", new Date());
                    // Same rule as the send above: only a primary device sends plain SMS.
                    if(Devices.isPrimary(this.context) && (this.contact == null || StringUtils.isNullOrEmpty(this.contact.mellariaUserId))){
                        props.put("Message Type", "sms");
                    }
                    else{
                        props.put("Message Type", "mellaria");
                    }
                }
                catch (JSONException e) {
                    ExceptionsHandler.handle(e);
                }
                mixpanel.track("[App] Message sent", props);
            }
        }
    }

    /**
     * Without internet, a primary device offers a dialog whose button sends the same Sms as device
     * SMS, while any other device only shows a notice and sends nothing. With internet, the
     * pending row is shown before the request starts.
     */
    public void sendViaWS(final Sms sms){
        if(!Internet.isAvailable(this.context)){
            if(Devices.isPrimary(this.context)){
                Internet.enableInternetOrSendViaSmsDialog(this.context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MessagesThreadFragment.this.sendViaDevice(sms);
                    }// end OnClick
                });// end Button Click Listener
            } else{
                Dialogs.notify(this.context,
                        this.getString(R.string.dialog_internet_not_available_title),
                        this.getString(R.string.dialog_internet_not_available_message));
            }
        }
        else{//We have internet
            this.waitForMessage(sms);
            this.smsClient.send(sms, new CommonCallback<>(this.context, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    Logs.debug("message sent via WS !");

                    // A successful send starts an SMS sync; its SmsSyncSentEvent can then reload
                    // the thread through onSmsSyncSentEvent.
                    SyncUtils.syncSmsNow(MessagesThreadFragment.this.context);
                }
                @Override
                public void failure(RetrofitError error) {
                    ClientFailure clientFailure = ClientFailure.retrofit(MessagesThreadFragment.this.context, error);
                    ClientFailure.ToastsBuilder.clientFailure(MessagesThreadFragment.this.context, clientFailure).build();
                }
            }));
        }
    }

    /**
     * Shows the pending row, then hands the Sms to the device SMS helper; the thread reloads when
     * a matching SmsSentEvent arrives.
     */
    public void sendViaDevice(final Sms sms){
        this.waitForMessage(sms);
        SmsUtils.sendSmsViaDevice(this.context, sms);
        this.edtText.setText("");
    }

    /**
     * The row is shown with the Sms in its sending state, and it keeps that Sms so
     * onSmsSyncSentEvent can match the sync result by id.
     */
    public void waitForMessage(final Sms sms) {
        this.mtiMessageSent.setSms(sms);
        this.mtiMessageSent.setSending(true);
        this.mtiMessageSent.setVisibility(View.VISIBLE);
    }

    /**
     * With no phones the user only gets a notice. With several phones a chooser lists each number
     * with an icon taken from its title. With one phone it is used at once. The list shows
     * phoneNumber but the destination is strictPhoneNumber; for example, tapping the second of two
     * entries picks phones.get(1). The text is then cleared and bind runs again.
     */
    AdapterView.OnItemClickListener contactPickedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long l) {
            // The contact is stored before a phone is chosen. With zero phones phoneNumber stays
            // empty, so a send is refused with the no-destination notice unless the field text is
            // numeric.
            MessagesThreadFragment.this.contact = (Contact) parent.getItemAtPosition(position);
            MessagesThreadFragment.this.atcTitle.setText(MessagesThreadFragment.this.contact.fullName);
            if(MessagesThreadFragment.this.contact.phones.size() == 0){
                Dialogs.notify(MessagesThreadFragment.this.context,
                        MessagesThreadFragment.this.getString(R.string.messages_thread_phone_number_pick),
                        MessagesThreadFragment.this.getString(R.string.messages_thread_phone_number_pick_empty));
            }
            else if(MessagesThreadFragment.this.contact.phones.size() > 1){
                String[] phoneNumbers = new String[MessagesThreadFragment.this.contact.phones.size()];
                int[] icons = new int[MessagesThreadFragment.this.contact.phones.size()];
                for(int numPhoneNumber=0; numPhoneNumber<MessagesThreadFragment.this.contact.phones.size(); numPhoneNumber++){
                    ContactPhone phone = MessagesThreadFragment.this.contact.phones.get(numPhoneNumber);
                    phoneNumbers[numPhoneNumber] = phone.phoneNumber;
                    icons[numPhoneNumber] = PhoneUtils.getIconFromTitle(phone.title);
                }
                Dialogs.chooseWithIcons(MessagesThreadFragment.this.context, phoneNumbers, icons,
                        MessagesThreadFragment.this.getString(R.string.messages_thread_phone_number_pick),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                            MessagesThreadFragment.this.phoneNumber = MessagesThreadFragment.this.contact.phones.get(which).strictPhoneNumber;
                            MessagesThreadFragment.this.atcTitle.setText("");
                            MessagesThreadFragment.this.bind();
                    }
                });
            }
            else{
                MessagesThreadFragment.this.phoneNumber = MessagesThreadFragment.this.contact.phones.get(0).strictPhoneNumber;
                MessagesThreadFragment.this.atcTitle.setText("");
                MessagesThreadFragment.this.bind();
            }
        }
    };

    /**
     * When both the open contact and the message have a contact id, only the ids are compared;
     * otherwise the phone numbers are compared with PhoneUtils.equals.
     */
    @Subscribe
    public void onSmsReceived(final SmsReceivedEvent smsReceivedEvent){
        Logs.debug(TAG, "onSmsReceived"+smsReceivedEvent.getSms());
        if(smsReceivedEvent.getSms() != null){
            if(this.contact != null && smsReceivedEvent.getSms().contactId != null){
                if(smsReceivedEvent.getSms().contactId.equals(this.contact.id)){
                    this.displayMessages();
                }
            }
            else if(PhoneUtils.equals(smsReceivedEvent.getSms().phoneNumber,this.phoneNumber)){
                this.displayMessages();
            }
        }
    }

    /**
     * Uses the same rule as onSmsReceived: contact ids when both are present, and phone numbers
     * otherwise.
     */
    @Subscribe
    public void onSmsSent(final SmsSentEvent smsSentEvent) {
        Logs.debug(TAG, "onSmsSent"+smsSentEvent.getSms());
        if(smsSentEvent.getSms() != null){
            if(this.contact != null && smsSentEvent.getSms().contactId != null){
                if(smsSentEvent.getSms().contactId.equals(this.contact.id)){
                    this.displayMessages();
                }
            }
            else if(PhoneUtils.equals(smsSentEvent.getSms().phoneNumber,this.phoneNumber)){
                this.displayMessages();
            }
        }
    }

    /**
     * The event holds one value that may be a contact id or a phone number; it is compared with
     * the contact id first and then with the phone number.
     */
    @Subscribe
    public void onSmsDeleted(final SmsDeletedEvent smsDeletedEvent){
        Logs.debug(TAG, "onSmsDeleted"+smsDeletedEvent.getSmsId());
        if(smsDeletedEvent.getSmsId() != null) {
            if(smsDeletedEvent.getContactIdOrPhoneNumber()!=null){
                if(this.contact!=null && smsDeletedEvent.getContactIdOrPhoneNumber().equals(this.contact.id)){
                    this.displayMessages();
                }
                else if(PhoneUtils.equals(smsDeletedEvent.getContactIdOrPhoneNumber(), this.phoneNumber)){
                    this.displayMessages();
                }
            }
        }
    }

    /**
     * Reloads only when the sent updates hold an entry for the pending message's id, so syncs of
     * other messages leave the view alone.
     */
    @Subscribe
    public void onSmsSyncSentEvent(final SmsSyncSentEvent data){
        Logs.debug(TAG, "[onSmsSyncSent]");
        if(data.getUpdatesSent() != null){
            Sms sms = this.mtiMessageSent.getSms();
            if(sms != null && data.getUpdatesSent().get(sms.id) != null){
                this.displayMessages();
            }
        }
    }

    /**
     * Resets the conversation and reloads it without running bind, so the header views keep their
     * current mode.
     */
    @Subscribe public void onSmsClearEvent(final SmsClearEvent smsClearEvent) {
        Logs.debug(TAG, "[onSmsClearEvent]");
        this.phoneNumber = "";
        this.contact = null;
        this.extraText = "";
        this.displayMessages();
    }

    public void displayMessages(){
        // Every call starts a new loader; the string argument is not read by doInBackground.
        new MessagesLoader().execute("");
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_ab_sms_bubble;
    }

    /**
     * Picks the thread in the background and returns the header title; the UI steps run before and
     * after it. When no contact is set, the number is resolved to a contact id first.
     */
    private class MessagesLoader extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            MessagesThreadFragment.this.msgLoaderUIPreExecute();
        }

        @Override
        protected String doInBackground(final String... param) {//Run on another thread
            String title;
            List<Sms> smsList;
            if (MessagesThreadFragment.this.contact != null) {
                title = MessagesThreadFragment.this.contact.fullName;
                smsList = MessagesThreadFragment.this.smsRepository.getThreadByContactId(MessagesThreadFragment.this.contact.id);
            }
            else {
                String contactId = ContactSyncUtils.getContactIdFromNumber(MessagesThreadFragment.this.context,
                        MessagesThreadFragment.this.contactRepository, MessagesThreadFragment.this.smsRepository, MessagesThreadFragment.this.phoneNumber);
                if (!StringUtils.isNullOrEmpty(contactId)) {
                    // Storing the contact makes later events match by contact id and lets the
                    // header show the name instead of the number.
                    MessagesThreadFragment.this.contact = MessagesThreadFragment.this.contactRepository.get(contactId);
                    title = MessagesThreadFragment.this.contact.fullName;
                    smsList = MessagesThreadFragment.this.smsRepository.getThreadByContactId(MessagesThreadFragment.this.contact.id);
                }
                else{
                    title = MessagesThreadFragment.this.phoneNumber;
                    smsList = MessagesThreadFragment.this.smsRepository.getThreadByPhoneNumber(MessagesThreadFragment.this.phoneNumber);
                }
            }

            // The adapter is created off the UI thread and attached to the list only in
            // onPostExecute.
            MessagesThreadFragment.this.lstMessagesThreadAdapter = new MessagesThreadListAdapter(MessagesThreadFragment.this.context, smsList);
            return title;
        }

        @Override
        protected void onPostExecute(final String title) {//Don't run on another Thread, can affect UI
            MessagesThreadFragment.this.msgLoaderUIPostExecute(title);
            // Each unread message is fetched again from the repository, marked read with its
            // version set to the current time, and saved. Only messages with a nativeId are
            // collected here.
            List<String> readNativeIds = new ArrayList<>();
            for(Sms sms : lstMessagesThreadAdapter.getMessages()){
                if(!sms.isRead){
                    Sms tempSms = MessagesThreadFragment.this.smsRepository.get(sms.id);
                    tempSms.isRead = true;
                    tempSms.version = new DateTime().getMillis();
                    MessagesThreadFragment.this.smsRepository.update(tempSms);
                    if(!StringUtils.isNullOrEmpty(tempSms.nativeId)){
                        readNativeIds.add(tempSms.nativeId);
                    }
                }
            }

            // The sync runs once, and only when at least one newly read message had a nativeId;
            // only a primary device also marks those messages read in the native store.
            if(readNativeIds.size() > 0){
                SyncUtils.syncSmsNow(MessagesThreadFragment.this.context);

                if(Devices.isPrimary(MessagesThreadFragment.this.context)){
                    SmsSyncUtils.markMessagesAsReadInNative(MessagesThreadFragment.this.context, readNativeIds);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Hides the pending row and the list while the spinner shows, so a reload replaces the
     * placeholder with the stored thread.
     */
    @UiThread
    public void msgLoaderUIPreExecute(){
        this.pgbLoader.setVisibility(View.VISIBLE);
        this.lstMessagesThread.setVisibility(View.GONE);
        this.mtiMessageSent.setVisibility(View.GONE);
    }

    @UiThread
    public void msgLoaderUIPostExecute(final String title){
        this.txtTitle.setText(title);
        this.pgbLoader.setVisibility(View.GONE);
        this.lstMessagesThread.setVisibility(View.VISIBLE);
        this.lstMessagesThread.setAdapter(this.lstMessagesThreadAdapter);
    }

    @Override
    @UiThread
    public void onFilterStart(){
        this.pgbLoader.setVisibility(View.VISIBLE);
    }

    @Override
    @UiThread
    public void onFilterEnd(){
        this.pgbLoader.setVisibility(View.GONE);
    }

    /**
     * Loads every contact in the background and builds the autocomplete adapter with param[0],
     * which is the fragment, as its filter listener. The returned string is not used.
     */
    private class MessagesThreadContactsLoader extends AsyncTask<MessagesThreadContactsAdapter.FilterListener, Void, String> {
        @Override
        protected void onPreExecute() {
            MessagesThreadFragment.this.pgbLoader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(final MessagesThreadContactsAdapter.FilterListener... param) {//Run on another thread
            MessagesThreadFragment.this.atcTitleAdapter = new MessagesThreadContactsAdapter(MessagesThreadFragment.this.context, MessagesThreadFragment.this.contactRepository.getAll(), param[0]);
            return "Executed";
        }

        @Override
        protected void onPostExecute(final String result) {//Don't run on another Thread, can affect UI
            MessagesThreadFragment.this.pgbLoader.setVisibility(View.GONE);
            MessagesThreadFragment.this.atcTitle.setAdapter(MessagesThreadFragment.this.atcTitleAdapter);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }
}
