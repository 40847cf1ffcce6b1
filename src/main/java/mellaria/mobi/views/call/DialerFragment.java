/*
 * Lets the user type a phone number on a keypad and call it. The digit, star and hash buttons
 * append their view tag to a string, a long press on 0 appends "+", and backspace drops the last
 * character. Each change is pushed to the number field through showNumber. The call button hands
 * the string to PhoneUtils.call and logs an analytics event unless the user is excluded.
 */
package mellaria.mobi.views.call;

import android.view.View;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.PhoneUtils;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.utils.Views;

@EFragment(R.layout.frg_dialer)
public class DialerFragment extends BaseFragment {

    @ViewById(R.id.dialer_edtNumber)
    protected TextView edtNumber;

    /**
     * Starts empty and only changes by appending or trimming. edtNumber just displays it.
     */
    private String number = "";

    @Override
    public void onResume() {
        super.onResume();
        // Records a dialer view each time the fragment resumes, not only when it is first created.
        Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_DIALER);
    }

    @AfterViews
    public void bind() {
        showNumber();
    }

    @Click({
            R.id.dialer_btn_1,
            R.id.dialer_btn_2,
            R.id.dialer_btn_3,
            R.id.dialer_btn_4,
            R.id.dialer_btn_5,
            R.id.dialer_btn_6,
            R.id.dialer_btn_7,
            R.id.dialer_btn_8,
            R.id.dialer_btn_9,
            R.id.dialer_btn_0,
            R.id.dialer_btn_star,
            R.id.dialer_btn_hash
    })
    public void buildNumber(View btn) {
        Views.hapticFeedback(btn);
        // Each key's tag holds the text it adds, so tag "5" turns "12" into "125". An empty tag
        // leaves the number unchanged.
        String tag = btn.getTag().toString();
        if (!StringUtils.isNullOrEmpty(tag)) {
            number += tag;
        }
        showNumber();
    }

    @LongClick(R.id.dialer_btn_0)
    protected void plus(View btn) {
        Views.hapticFeedback(btn);
        // Appends at the end of what has been typed, so "" becomes "+" and "44" becomes "44+".
        number += "+";
        showNumber();
    }

    private void showNumber() {
        if (StringUtils.isNullOrEmpty(number)) {
            number = "";
        }
        edtNumber.setText(number);
    }

    @Click(R.id.dialer_btn_backspace)
    protected void back(View btn) {
        Views.hapticFeedback(btn);
        // Removes one character, so "125" becomes "12". An empty number is left unchanged.
        if (number.length() > 0) {
            number = number.substring(0, number.length() - 1);
        }
        showNumber();
    }

    @Click(R.id.dialer_btn_call)
    protected void call() {
        // The number is passed exactly as typed, including any "+", "*" or "#", and even when it
        // is empty.
        PhoneUtils.call(context, number);
        if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
            JSONObject props = new JSONObject();
            try {
                props.put("DateTime", new Date());
            } catch (JSONException e) {
                ExceptionsHandler.handle(e);
            }
            mixpanel.track("[App] User launched a call", props);
        }
    }
}
