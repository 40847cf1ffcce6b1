/*
 * Screen where the user makes this device the primary one. bind disables the button when Devices
 * already reports this device as primary. A click requires a SIM card: without one, a dialog
 * explains why; with one, a waiter shows, the button is disabled and DeviceClient sends the
 * request. The answer returns as a bus event. Success relabels the button and shows
 * SettingsPrimaryPhoneNumberFragment_, while failure re-enables the button and shows a toast built
 * from the failure.
 */
package mellaria.mobi.views.settings;

import android.widget.Button;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.Dialogs;
import mellaria.mobi.utils.Fonts;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.PhoneUtils;
import mellaria.mobi.views.common.Iconable;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.device.events.SetAsPrimaryFailedEvent;
import mellaria.mobi.ws.device.events.SetAsPrimarySuccessEvent;

@EFragment(R.layout.frg_settings_primary)
public class SettingsPrimaryFragment extends BaseFragment implements Iconable {
    private static final String TAG = "[Settings][Primary]";

    @Inject
    protected DeviceClient deviceClient;

    @ViewById(R.id.settingsPrimary_btnSetAsPrimary)
    protected Button btnSetAsPrimary;
    @ViewById(R.id.settingsPrimary_txtTitle)
    protected TextView txtTitle;

    /**
     * Lifecycle - When Fragment is resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.view(this.getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_PRIMARY);
    }

    @AfterViews
    public void bind() {
        // Only the title gets the BebasNeue typeface from Fonts.
        txtTitle.setTypeface(Fonts.getBebasNeue(context));

        // Allow to know if this device is already primary
        if (Devices.isPrimary(context)) {
            // Each branch sets both the text and the enabled state, so rebinding the views never
            // leaves a label that disagrees with the button state.
            btnSetAsPrimary.setEnabled(false);
            btnSetAsPrimary.setText(R.string.settings_device_primary_change_button_already_primary);
        } else {
            btnSetAsPrimary.setText(R.string.settings_device_primary_change_button);
            btnSetAsPrimary.setEnabled(true);
        }
    }

    @Click(R.id.settingsPrimary_btnSetAsPrimary)
    public void setAsPrimary() {
        if (!PhoneUtils.hasSimCard(context)) {
            Dialogs.notify(context, this.getString(R.string.dialog_sim_card_missing_title), this.getString(R.string.settings_device_primary_change_sim_card_missing_message));
        } else {
            // The button is disabled before the request, so a second tap cannot send another
            // request while the first is pending. Only the failure handler enables it again.
            showWaiter();
            btnSetAsPrimary.setEnabled(false);
            deviceClient.setAsPrimary();
        }
    }

    @Subscribe
    public void onSetAsPrimarySuccess(SetAsPrimarySuccessEvent event) {
        Logs.debug(TAG, "[onSetAsPrimarySuccess]");
        // The button stays disabled after success, matching the already-primary state that bind
        // would set.
        btnSetAsPrimary.setText(R.string.settings_device_primary_change_button_already_primary);
        hideWaiter();
        bus.post(new ShowFragmentEvent(new SettingsPrimaryPhoneNumberFragment_()));
    }

    @Subscribe
    public void onSetAsPrimaryFailed(SetAsPrimaryFailedEvent event) {
        btnSetAsPrimary.setEnabled(true);
        // Logged before the toast, with the event's own toString output.
        Logs.error(TAG, "[onSetAsPrimaryFailed] " + event.toString());
        hideWaiter();
        ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_ab_settings;
    }

}
