/*
 * Screen that plays an embedded video and lets the user delete their account. A click shows a
 * progress dialog, logs a Mixpanel event unless MixpanelUtils excludes the user, and asks
 * UserClient to delete the account. The outcome comes back on the event bus as a
 * DeleteAccountSuccessEvent or a DeleteAccountFailedEvent. Both handlers close the dialog before
 * showing a toast, and progressDialog is the state that showWaiter and hideWaiter share.
 */
package mellaria.mobi.views.settings;

import android.app.ProgressDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.Date;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.Toasts;
import mellaria.mobi.views.common.Iconable;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.user.UserClient;
import mellaria.mobi.ws.user.events.DeleteAccountFailedEvent;
import mellaria.mobi.ws.user.events.DeleteAccountSuccessEvent;

@EFragment(R.layout.frg_settings_my_account_delete)
public class SettingsMyAccountDeleteFragment extends BaseFragment implements Iconable {

    @Inject
    protected UserClient userClient;

    @ViewById(R.id.settingsAccountDelete_wbvVideo)
    protected WebView wbvVideo;

    /**
     * Stays null until the first click; hideWaiter checks for null, so a result event that arrives
     * with no dialog created only shows its toast.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Lifecycle - When Fragment is resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        // Logs the same analytics view name as the My Account screen, so both screens are counted
        // under one view.
        Analytics.view(this.getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_MY_ACCOUNT);
    }

    @AfterViews
    public void bind() {
        // JavaScript and plugins are enabled before the URL loads, so the embedded player page can
        // run its scripts from the first request.
        wbvVideo.getSettings().setJavaScriptEnabled(true);
        wbvVideo.getSettings().setPluginState(WebSettings.PluginState.ON);
        wbvVideo.loadUrl("http://www.youtube.com/embed/BV4PQLFX48g?autoplay=1&vq=small&format=5");
        wbvVideo.setWebChromeClient(new WebChromeClient());
    }

    @Click(R.id.settingsAccountDelete_btnDeleteAccount)
    public void deleteAccount() {
        // The dialog opens before tracking and the request run, so the user sees feedback at once.
        showWaiter();
        if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
            MixpanelAPI mixpanelTracker = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
            JSONObject props = new JSONObject();

            try {
                props.put("DateTime", new Date());
            } catch (JSONException e) {
                ExceptionsHandler.handle(e);
            }

            mixpanelTracker.track("[App] User Deleted Account", props);
            // flush pushes the queued event right away instead of waiting for Mixpanel's own
            // batching; the failure handler below tracks without flushing.
            mixpanelTracker.flush();
        }

        // Returns without a result; the outcome arrives later through onSuccess or onFail.
        userClient.deleteAccount();
    }

    @Subscribe
    public void onSuccess(DeleteAccountSuccessEvent event) {
        hideWaiter();
        Toasts.ok(context, R.string.settings_account_delete_account_done);
    }

    @Subscribe
    public void onFail(DeleteAccountFailedEvent event) {
        hideWaiter();
        // The toast text comes from the ClientFailure carried by the event. The error is tracked
        // only after the user has been shown the failure.
        ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();

        if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
            MixpanelAPI mixpanelTracker = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
            JSONObject props = new JSONObject();

            try {
                props.put("DateTime", new Date());
            } catch (JSONException e) {
                ExceptionsHandler.handle(e);
            }

            mixpanelTracker.track("[App] User Deleted Account Error", props);
        }
    }

    @Override
    public void showWaiter() {
        // Each call builds a new dialog tied to the hosting activity and stores it in the field
        // that hideWaiter reads.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    @Override
    public void hideWaiter() {
        // Guarded so that a result with no dialog, or with one already dismissed, changes nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_ab_settings;
    }

}
