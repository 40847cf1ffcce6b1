/*
 * Drives the sign-up screens by stacking fragments in one container and keeping a LinkedList that
 * mirrors the fragment back stack. On start it either sends the user to MainActivity_ when
 * registration is finished, or rebuilds the sign-up fragments for the step where registration
 * stopped. Screens change fragments by posting Otto events, which arrive at the subscriber
 * methods. Each show adds one back-stack entry and one list entry, and each pop removes one of
 * each, so the two must only be changed together. lastFragmentShown stops the same fragment from
 * being shown twice in a row.
 */
package mellaria.mobi.views;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.WindowFeature;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseActivity;
import mellaria.mobi.utils.Dialogs;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.KeyboardUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.RegistrationUtils;
import mellaria.mobi.views.events.ClearFragmentsEvent;
import mellaria.mobi.views.events.PopFragmentEvent;
import mellaria.mobi.views.events.ReplaceActivityEvent;
import mellaria.mobi.views.events.ReplaceFragmentEvent;
import mellaria.mobi.views.events.ReplaceRootFragmentEvent;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.views.signup.SignUpEmailPasswordFragment_;
import mellaria.mobi.views.signup.SignUpPassCodeFragment_;
import mellaria.mobi.views.signup.SignUpPhoneNumberFragment_;

@EActivity(R.layout.act_registration)
@SuppressLint("Registered")
@WindowFeature(Window.FEATURE_NO_TITLE)
public class RegistrationActivity extends BaseActivity {

    private static final String TAG = "[RegistrationActivity]";
    /**
     * Name of the fragment most recently shown. It is reset to "" after a pop or clear so the same
     * fragment can be shown again.
     */
    public String lastFragmentShown = null;
    /**
     * The top of the stack is the last element. Its size drives onBackPressed and keeps
     * popFragment from removing the root.
     */
    private LinkedList<Fragment> fragments = new LinkedList<Fragment>();

    /**
     * Activity lifecycle.
     */
    @AfterViews
    public void bind() {
    	Logs.debug(TAG, "[bind]");
        // Setup runs only when the inflated layout contains the fragment container.
        if (findViewById(R.id.fragment_container) != null) {
            // Sends an "opened" analytics event stamped with the current date unless the user is
            // excluded. If the properties can't be built, the error is handled and the event is
            // still sent.
            if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getApplicationContext().getString(R.string.mixpanel_token));
                JSONObject props = new JSONObject();
                try {
                    props.put("DateTime", new Date());
                } catch (JSONException e) {
                    ExceptionsHandler.handle(e);
                }
                mixpanel.track("[App][Reg] Opened", props);
            }

            // showRestoringFragment checks the same flag again, so both checks decide the same
            // way.
            if (!RegistrationUtils.isRegistrationProcessDone(context)) {
                showRestoringFragment(context);
            } else {
                replaceActivity(new ReplaceActivityEvent(new Intent(context, MainActivity_.class)));
            }
        }
    }
    
    /**
     * Rebuilds the stack from scratch, with the email/password fragment always at the root and
     * later steps pushed above it. The first true flag, checked in the order creating,
     * registering, verifying, decides the depth: creating keeps only the email fragment,
     * registering adds the phone fragment, and verifying adds the phone and pass code fragments.
     * Back then walks through the earlier steps.
     */
    public void showRestoringFragment(Context context) {
    	Logs.debug(TAG, "[showRestoringFragment]");
    	if (RegistrationUtils.isRegistrationProcessDone(context)) {
            replaceActivity(new ReplaceActivityEvent(new Intent(context, MainActivity_.class)));
    	} else {
    		// A null event is accepted because clearFragments does not read it.
    		clearFragments(null);
    		showFragment(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));
    		
    		// If not signing in and the registration was left at one of these 3 steps, start writing the sign-up log to disk
        	if (!RegistrationUtils.isSigningIn(context)){
        		boolean isCreatingUser = RegistrationUtils.isUserCreationDoingAndNotDone(context);
                boolean isRegisteringPhone = RegistrationUtils.isUserCreationDoneAndPhoneNotDone(context);
                boolean isVerifyingPhoneNumber = RegistrationUtils.isPhoneRegistrationDoneAndPassCodeNotDone(context);
                if (isCreatingUser || isRegisteringPhone || isVerifyingPhoneNumber) {
                	// Disk logging is turned on only when resuming one of the three partial steps,
                	// and never while signing in.
                	RegistrationUtils.enableSignUpProcessLoggingToDisk(context);
                }
        		if (isCreatingUser || isRegisteringPhone || isVerifyingPhoneNumber){
        			if (isCreatingUser){
        				Logs.debug(TAG, "[showRestoringFragment] showing email fragment");
        				// Do nothing
        			}
        			else {
        				showFragment(new ShowFragmentEvent(new SignUpPhoneNumberFragment_()));
        				if (isRegisteringPhone){
        					Logs.debug(TAG, "[showRestoringFragment] showing phone number fragment");

        					// Do nothing
        				}
        				else {
        					showFragment(new ShowFragmentEvent(new SignUpPassCodeFragment_()));
        					if (isVerifyingPhoneNumber){
        						Logs.debug(TAG, "[showRestoringFragment] showing pass code fragment");

        						// Do nothing
        					}
        				}
        			}
        		}        			
        	}
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so it has no effect on these screens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    	Logs.debug(TAG, "[onBackPressed] Fragments: "+fragments.size());

        // With more than one fragment, Back removes the top one. At the root it asks before
        // leaving while registration is unfinished, and finishes once registration is done.
        if (fragments.size() > 1) {
            popFragment(new PopFragmentEvent());
        } else if (!RegistrationUtils.isRegistrationProcessDone(context)) {
            Dialogs.askForExit(this);
        } else {
            Logs.debug(TAG, "FINISH");
            finish();
        }
    }

    /**
     * Otto subscriptions.
     */
    @Subscribe
    public void popFragment(PopFragmentEvent event) {
        // The root fragment is never popped. With one fragment or none, only the name reset and
        // the keyboard hide take place.
        if (fragments.size() > 1) {
        	Logs.debug(TAG, "[PopFragment] Fragments pre-pop: "+fragments.size());
            fragments.pollLast();
            // The fragment underneath gets onResume called directly because add() left it in place
            // rather than recreating it. A null event also resumes it.
            if ((event == null) || event.shouldResume) {
                Fragment fragment = fragments.getLast();
                fragment.onResume();
            }
            // Keeps the FragmentManager back stack at one entry per list element, matching the
            // pollLast above.
            getFragmentManager().popBackStackImmediate();
        }
        lastFragmentShown = "";
        KeyboardUtils.hide(this);
        
    }

    @Subscribe
    public void replaceFragment(ReplaceFragmentEvent event) {
        // With only one fragment nothing is popped, so the new fragment is stacked on the root
        // instead of replacing it.
        popFragment(new PopFragmentEvent(false));
        showFragment(new ShowFragmentEvent(event.fragment));
    }

    @Subscribe
    public void replaceRootFragment(ReplaceRootFragmentEvent event) {
    	Logs.debug(TAG, "[replaceRootFragment]");

        // Empties both the list and the whole back stack first, so the new root becomes the only
        // entry.
        clearFragments(null);
        KeyboardUtils.hide(this);
        showFragment(new ShowFragmentEvent(event.fragment));
    }

    @Subscribe
    public void showFragment(ShowFragmentEvent event) {
        // Showing the same fragment name twice in a row is ignored. After a pop or clear the name
        // is "", so any fragment can be shown.
        if(event.fragmentName.equals(lastFragmentShown)){
        	Logs.debug(TAG, "[showFragment] Fragment already showing");
        }
        else {
        	lastFragmentShown = event.fragmentName;
            KeyboardUtils.hide(this);

        	Logs.debug(TAG, "[showFragment] Fragment to show : "+event.fragmentName);

            // Add the fragment to the 'fragments' list
            fragments.addLast(event.fragment);

            // add() keeps the previous fragment beneath the new one, and addToBackStack records
            // one entry per fragment. commitAllowingStateLoss lets the commit go through even
            // after the activity's state has been saved.
            getFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, event.fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        }
    }

    @Subscribe
    public void clearFragments(ClearFragmentsEvent event) {
    	Logs.debug(TAG, "[clearFragments]");
    	
        fragments.clear();
        lastFragmentShown = "";
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, matching
        // fragments.clear().
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        KeyboardUtils.hide(this);

    }

    @Subscribe
    public void replaceActivity(ReplaceActivityEvent event) {
    	Logs.debug("[replaceActivity]");
        // Finishing after starting the new activity removes this one, so Back does not return to
        // registration.
        startActivity(event.intent);
        finish();
    }

}
