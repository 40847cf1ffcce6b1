/*
 * Observer that enables a Button only while the observed count reaches
 * SettingsInviteFriendsFragment.MIN_FRIENDS_TO_INVITE.
 */
package mellaria.mobi.views.settings.data;

import android.widget.Button;

import java.util.Observable;
import java.util.Observer;

import mellaria.mobi.views.settings.SettingsInviteFriendsFragment;

public class InviteFriendsSendBtnObs implements Observer {

    private Button button;

    public InviteFriendsSendBtnObs(Button button) {
        this.button = button;
    }

    @Override
    public void update(Observable observable, Object o) {
        if ((button != null) && (o instanceof String)) {
            String count = (String) o;

            // The argument is parsed as a decimal count, the form UniqueIdsSizeNotify sends; a
            // count of "0" disables the button whenever the minimum is above zero.
            if (Integer.valueOf(count) >= SettingsInviteFriendsFragment.MIN_FRIENDS_TO_INVITE) {
                button.setEnabled(true);
            } else {
                button.setEnabled(false);
            }
        }
    }
}
