/*
 * Feedback screen with one button, which hands the current activity to Feedback.email. onResume
 * records a screen view, and getIcon supplies the settings icon.
 */
package mellaria.mobi.views.settings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Feedback;
import mellaria.mobi.views.common.Iconable;

@EFragment(R.layout.frg_settings_feedback)
public class SettingsFeedbackFragment extends BaseFragment implements Iconable {

	@Override
	public void onResume() {
		super.onResume();

		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_FEEDBACK);
	}
	
	@AfterViews
	public void bind() {
		
	}

	@Click(R.id.settingsFeedback_btnFeedback)
	public void feedback() {
		Feedback.email(getActivity());		
	}
	
	@Override
	public int getIcon() {
		return R.drawable.ic_ab_settings;
	}
}
