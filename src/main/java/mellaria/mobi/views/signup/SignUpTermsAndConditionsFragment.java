/*
 * Shows the terms page bundled with the app in a WebView. Each button posts the user's decision on
 * the bus and then a pop event to leave this screen. SignUpPhoneNumberFragment ticks or unticks
 * its checkbox in response through onAcceptedTerms and onDeclineTerms.
 */
package mellaria.mobi.views.signup;

import android.webkit.WebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.views.events.PopFragmentEvent;
import mellaria.mobi.views.signup.events.TermsAcceptedEvent;
import mellaria.mobi.views.signup.events.TermsDeclinedEvent;

@EFragment(R.layout.frg_sign_up_terms_and_conditions)
public class SignUpTermsAndConditionsFragment extends BaseFragment {
	
	@ViewById(R.id.signUpTerms_wbvTermsAndConditions)	protected WebView wbvTermsAndConditions;
	
	@AfterViews
	public void bind() {
		
		// A fully transparent ARGB colour, so the layout behind the page shows through.
		wbvTermsAndConditions.setBackgroundColor(0x00000000);
		wbvTermsAndConditions.loadUrl("file:///android_asset/html/terms_and_conditions.html");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SIGNUP_TERMS_AND_CONDITIONS);
	}
	
	/*
	 * 
	 * Listeners onclick
	 * 
	 */
	
	@Click(R.id.signUpTerms_btnDecline)
	public void decline() {
		// The decision is posted before the pop event that leaves this screen; accept in next()
		// posts the same pair.
		bus.post(new TermsDeclinedEvent());
		bus.post(new PopFragmentEvent());
	}
	
	@Click(R.id.signUpTerms_btnNext)
	public void next() {
		bus.post(new TermsAcceptedEvent());
		bus.post(new PopFragmentEvent());
	}
}
