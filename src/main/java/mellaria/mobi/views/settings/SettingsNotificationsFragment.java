/*
 * Settings screen with a single button for granting other apps' notification access. On every
 * resume it rereads whether other notifications are enabled and labels the button to offer
 * disabling or enabling. A click opens the system notification listener settings on KitKat and
 * later, or shows a not-available dialog on older versions. It then logs a Mixpanel event unless
 * the user is excluded.
 */
package mellaria.mobi.views.settings;

import android.content.Intent;
import android.os.Build;
import android.widget.Button;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Dialogs;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.NotificationServiceUtils;
import mellaria.mobi.views.common.Iconable;

@EFragment(R.layout.frg_settings_notifications)
public class SettingsNotificationsFragment extends BaseFragment implements Iconable {

    @ViewById(R.id.settingsNotifications_btnOtherAppsToggle)
    protected Button btnOtherAppsToggle;

    /**
     * Lifecycle - When Fragment is resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        // The label is refreshed here rather than in bind, because returning from the system
        // settings screen resumes the fragment without rebinding its views. That way a permission
        // the user just changed shows at once.
        Analytics.view(this.getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_OTHER_APPS);

        if (NotificationServiceUtils.isOtherNotificationsEnabled(context)) {
            this.btnOtherAppsToggle.setText(this.getString(R.string.settings_notifications_other_apps_disable_notifications));
        } else {
            this.btnOtherAppsToggle.setText(this.getString(R.string.settings_notifications_other_apps_enable_notifications));
        }
    }

    /**
     * Nothing to bind, because the button label depends on state that is read in onResume.
     */
    @AfterViews
    public void bind() {
    }

    @Click(R.id.settingsNotifications_btnOtherAppsToggle)
    protected void otherAppsToggleNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The settings action is passed as a literal string, and no result is awaited. The new
            // state reaches the button through the next onResume.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            this.startActivity(intent);
        } else {
            Dialogs.notify(this.getActivity(), this.getString(R.string.settings_notifications_other_apps_not_available_title), this.getString(R.string.settings_notifications_other_apps_not_available_message));
        }

        // Tracked on every click, whichever branch ran, including when the feature is not
        // available on the device.
        if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
            MixpanelAPI mixpanelTracker = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
            JSONObject props = new JSONObject();

            try {
                props.put("DateTime", new Date());
            } catch (JSONException e) {
                ExceptionsHandler.handle(e);
            }

            mixpanelTracker.track("[App] User clicked setting to enable other app notifications", props);
        }
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_ab_settings;
    }

}
