/*
 * A LinearLayout panel that shows one of two layouts, depending on whether this device is the
 * primary one, and offers a website link and a make-primary button. Views and clicks are wired by
 * the TimeLine_ subclass, which calls bind once every view field is set. Opening the website
 * records a Mixpanel event unless running in the layout editor or the user is excluded from
 * tracking. The make-primary button either warns that no SIM card is present or posts a
 * ShowFragmentEvent on the shared app bus.
 */
package mellaria.mobi.views.timeline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Bus;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.R;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.Dialogs;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Fonts;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.PhoneUtils;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.views.settings.SettingsPrimaryFragment_;

@EViewGroup(R.layout.drw_timeline)
public class TimeLine extends LinearLayout {
    private static final String TAG = "[TimeLine]";

    @ViewById(R.id.timelineDrawer_layPrimary)
    protected LinearLayout layPrimary;
    @ViewById(R.id.timelineDrawer_laySecondary)
    protected LinearLayout laySecondary;
    @ViewById(R.id.timelineDrawer_btnMakePrimary)
    protected Button btnMakePrimary;
    @ViewById(R.id.timelineDrawer_sepSecondary)
    protected View sepSecondary;
    @ViewById(R.id.timelineDrawer_txtSecondaryTextTop)
    protected TextView txtSecondaryTextTop;
    @ViewById(R.id.timelineDrawer_txtSecondaryTextBottom)
    protected TextView txtSecondaryTextBottom;
    @ViewById(R.id.timelineDrawer_txtSecondaryTitle)
    protected TextView txtSecondaryTitle;

    /**
     * Shared event bus from AppBus, set in every constructor so it is ready before any click
     * handler posts to it.
     */
    protected Bus bus;

    public TimeLine(Context context) {
        super(context);
        bus = AppBus.getInstance();
    }

    public TimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        bus = AppBus.getInstance();
    }

    public TimeLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bus = AppBus.getInstance();
    }

    /**
     * Runs only after the subclass has looked up all child views, so every field used here is
     * assigned; none are null-checked, so the layout must contain each of these ids.
     */
    @AfterViews
    public void bind() {
        boolean primary = Devices.isPrimary(getContext());

        // Exactly one of the two layouts ends up visible; the other is set GONE so it takes no
        // space.
        if(primary) {
            laySecondary.setVisibility(View.GONE);
            layPrimary.setVisibility(View.VISIBLE);
        } else {
            layPrimary.setVisibility(View.GONE);
            laySecondary.setVisibility(View.VISIBLE);

            // The title font is applied only in the secondary branch, since the title is only
            // visible there.
            txtSecondaryTitle.setTypeface(Fonts.getBebasNeue(getContext()));

            boolean hasSim = PhoneUtils.hasSimCard(getContext());
            // With a SIM, the separator, both texts and the make-primary button are shown; without
            // one, they keep whatever visibility the layout gives them.
            if(hasSim) {
                sepSecondary.setVisibility(View.VISIBLE);
                txtSecondaryTextTop.setVisibility(View.VISIBLE);
                btnMakePrimary.setVisibility(View.VISIBLE);
                txtSecondaryTextBottom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the website URL from resources in whichever app handles ACTION_VIEW, then records a
     * tracking event.
     */
    @Click(R.id.timelineDrawer_btnWebsite)
    protected void showWebsite() {
        String url = getContext().getString(R.string.website_home);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        getContext().startActivity(i);

        // MIXPANEL
        if (!isInEditMode() && !MixpanelUtils.ignoreUserForMixpanel(getContext())) {
            // The isInEditMode check keeps analytics out of the layout editor preview, and users
            // flagged by MixpanelUtils are not tracked.
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getContext(), getContext().getString(R.string.mixpanel_token));

            JSONObject props = new JSONObject();
            // If put throws, the error goes to ExceptionsHandler and the event is still tracked,
            // just without the DateTime property.
            try {
                props.put("DateTime", new Date());
            } catch (JSONException e) {
                ExceptionsHandler.handle(e);
            }
            mixpanel.track("[App] User clicked pplco.mobi link in right-side panel", props);
        }
    }

    @Click(R.id.timelineDrawer_btnMakePrimary)
    protected void showMakePrimaryDeviceFragment() {
        // The SIM is checked again at click time because it may have been removed since bind made
        // the button visible.
        boolean hasSim = PhoneUtils.hasSimCard(getContext());
        if(!hasSim) {
            Dialogs.notify(
                getContext(),
                getContext().getString(R.string.dialog_sim_card_missing_title),
                getContext().getString(R.string.settings_device_primary_change_sim_card_missing_message));
        } else {
            // The fragment is not shown here; a new SettingsPrimaryFragment_ travels in the event
            // to whichever bus subscriber handles ShowFragmentEvent.
            bus.post(new ShowFragmentEvent(new SettingsPrimaryFragment_()));
        }
    }
}
