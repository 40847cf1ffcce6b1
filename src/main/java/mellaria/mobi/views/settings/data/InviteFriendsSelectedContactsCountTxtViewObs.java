/*
 * Observer that copies a published String into a TextView, such as the count string sent by
 * UniqueIdsSizeNotify; a null view or a non-String argument is ignored.
 */
package mellaria.mobi.views.settings.data;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class InviteFriendsSelectedContactsCountTxtViewObs implements Observer {

    private TextView txtView;

    public InviteFriendsSelectedContactsCountTxtViewObs(TextView txtView) {
        this.txtView = txtView;
    }

    @Override
    public void update(Observable observable, Object o) {
        if ((txtView != null) && (o instanceof String)){
            String text = (String) o;
            txtView.setText(text);
        }
    }
}
