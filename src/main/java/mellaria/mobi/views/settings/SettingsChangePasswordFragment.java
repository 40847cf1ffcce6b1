/*
 * Screen for changing the user's password. It checks the three fields locally, opens a progress
 * dialog and sends the request through UserClient. The outcome arrives later as an Otto event: the
 * success handler closes the dialog and shows a confirmation toast, and the failure handler closes
 * it and shows a toast built from the failure. Each resume reports a screen view to Analytics.
 */
package mellaria.mobi.views.settings;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.PasswordUtils;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.utils.Toasts;
import mellaria.mobi.views.common.Iconable;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.user.UserClient;
import mellaria.mobi.ws.user.events.ChangePasswordFailedEvent;
import mellaria.mobi.ws.user.events.ChangePasswordSuccessEvent;

@EFragment(R.layout.frg_settings_change_password)
public class SettingsChangePasswordFragment extends BaseFragment implements Iconable {

    @ViewById(R.id.settingsPassword_edtCurrentPassword)
    protected EditText edtCurrentPassword;

    @ViewById(R.id.settingsPassword_edtNewPassword)
    protected EditText edtNewPassword;

    @ViewById(R.id.settingsPassword_edtNewPasswordConfirm)
    protected EditText edtNewPasswordConfirm;

    @Inject
    protected UserClient userClient;

    /**
     * Replaced by each showWaiter; hideWaiter only dismisses the dialog it currently refers to.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onResume() {
        super.onResume();
        Analytics.view(this.getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_CHANGE_PASSWORD);
    }

    @AfterViews
    public void bind() {

    }

    @Click(R.id.settingsPassword_btnChangePassword)
    public void changePassword(){
        //Check if current and new password fields are empty, then validate the new password
        String currentPassword = edtCurrentPassword.getText().toString();
        String newPassword = edtNewPassword.getText().toString();
        String newPasswordConfirm = edtNewPasswordConfirm.getText().toString();

        // Checks run in order and stop at the first failure; for example, current "a", new "x1"
        // and confirm "x2" fail the match check before PasswordUtils is consulted. An empty field
        // shows the same message as an invalid new password.
        if(StringUtils.isNullOrEmpty(currentPassword) || StringUtils.isNullOrEmpty(newPassword) ){
            this.showError(R.string.sign_common_password_invalid);
        }
        else if(!newPassword.equals(newPasswordConfirm)){
            this.showError(R.string.sign_up_user_passwords_not_identical);
        }
        else if(!PasswordUtils.isValid(newPassword)){
            this.showError(R.string.sign_common_password_invalid);
        }
        else{
            this.showWaiter();
            // The call's result comes back as a success or failure event, not as a return value.
            this.userClient.changePassword(currentPassword, newPassword);
        }

    }

    @Subscribe
    public void onChangePasswordSuccess(ChangePasswordSuccessEvent event) {
        this.hideWaiter();
        // The dialog is closed before the toast so the confirmation is not covered.
        Toasts.ok(this.context, R.string.settings_password_change_password_done);
    }

    @Subscribe
    public void onChangePasswordFail(ChangePasswordFailedEvent event) {
        this.hideWaiter();
        // A bad-request failure shows the change-failed message; other kinds of failure get
        // whatever the builder shows for them.
        ClientFailure.ToastsBuilder.clientFailure(this.context, event.getFailure())
                .withBadRequest(R.string.settings_password_change_password_failed)
                .build();
    }

    @Override
    public void showWaiter() {
        // A new dialog on each call, stored so hideWaiter can dismiss it.
        this.progressDialog = new ProgressDialog(this.getActivity());
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.show();
    }

    @Override
    public void hideWaiter() {
        // Does nothing when no dialog has been made or the last one is already closed.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_ab_settings;
    }

}
