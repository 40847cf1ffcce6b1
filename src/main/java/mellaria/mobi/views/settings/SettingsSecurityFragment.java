/*
 * Settings screen that shows a security page bundled in the app's assets inside a WebView. It logs
 * a screen view on each resume and supplies the settings action-bar icon through Iconable.
 */
package mellaria.mobi.views.settings;

import android.webkit.WebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.views.common.Iconable;

@EFragment(R.layout.frg_settings_security)
public class SettingsSecurityFragment extends BaseFragment implements Iconable {

	@ViewById(R.id.settingsSecurity_wbvSecurity)
	protected WebView wbvSecurity;
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_SECURITY);
	}

	@AfterViews
	public void bind() {
		
		// 0 is a fully transparent colour, so the layout background shows behind the page.
		wbvSecurity.setBackgroundColor(0);
		wbvSecurity.loadUrl("file:///android_asset/html/security.html");		
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_ab_settings;
	}
}
