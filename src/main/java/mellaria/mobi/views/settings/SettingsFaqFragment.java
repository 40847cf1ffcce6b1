/*
 * Shows the FAQ as a bundled HTML page inside a WebView, and records a screen view on each resume.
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

@EFragment(R.layout.frg_settings_faq)
public class SettingsFaqFragment extends BaseFragment implements Iconable {

	@ViewById(R.id.settingsFaq_wbvFaq)
	protected WebView wbvFaq;

	@Override
	public void onResume() {
		super.onResume();
		
		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_FAQ);
	}

	@AfterViews
	public void bind() {
		// Makes the WebView background transparent, so the fragment's layout shows behind the page
		// instead of the WebView's default white.
		wbvFaq.setBackgroundColor(0x00000000);
		wbvFaq.loadUrl("file:///android_asset/html/faq.html");
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_ab_settings;
	}
}
