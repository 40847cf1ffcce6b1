/*
 * Settings screen that offers sharing the app. Each resume records a view of this screen in
 * Analytics, and a tap on the share control passes the hosting activity to Share.shareApp.
 */
package mellaria.mobi.views.settings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Share;
import mellaria.mobi.views.common.Iconable;

@EFragment(R.layout.frg_settings_share)
public class SettingsShareFragment extends BaseFragment implements Iconable {

    @Override
    public void onResume() {
        super.onResume();
        Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_SHARE);
    }

	@AfterViews
	public void bind() {
	}

	@Click(R.id.settingsShare_share)
	public void shareInApp() {
		Share.shareApp(getActivity());
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_ab_settings;
	}
}
