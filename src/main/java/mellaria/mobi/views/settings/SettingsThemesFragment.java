/*
 * Settings screen for choosing one of four background themes. After the views are bound, the
 * button for the stored theme is marked selected. A tap on any button stores the new theme, posts
 * a ThemeUpdateEvent on the bus and moves the selection to that button. Unless the user is
 * excluded from Mixpanel, the tap is also tracked there. The four Button fields are filled from
 * the layout before bind runs, and selectButton needs all of them to be present.
 */
package mellaria.mobi.views.settings;

import android.widget.Button;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.Themes;
import mellaria.mobi.views.common.Iconable;
import mellaria.mobi.views.settings.events.ThemeUpdateEvent;

@EFragment(R.layout.frg_settings_themes)
public class SettingsThemesFragment extends BaseFragment implements Iconable {

	@ViewById(R.id.settingsThemes_btnPink)
	protected Button btnPink;

	@ViewById(R.id.settingsThemes_btnBlue)
	protected Button btnBlue;

	@ViewById(R.id.settingsThemes_btnGreen)
	protected Button btnGreen;

	@ViewById(R.id.settingsThemes_btnGray)
	protected Button btnGray;

	@Override
	public void onResume() {
		super.onResume();
        Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_THEMES);
	}

	@AfterViews
	public void bind() {
		/*
		 * Select current theme
		 */
		int theme = Themes.getTheme(context);
		// Themes.getTheme yields a drawable id, which is matched against the four backgrounds; a
		// value that matches none of them leaves every button unselected.
		switch (theme) {
		case R.drawable.bg_pink:
			selectButton(btnPink);
			break;
		case R.drawable.bg_blue:
			selectButton(btnBlue);
			break;
		case R.drawable.bg_green:
			selectButton(btnGreen);
			break;
		case R.drawable.bg_gray:
			selectButton(btnGray);
			break;
		}
	}

	@Click(R.id.settingsThemes_btnPink)
	public void pink() {
		updateTheme(Themes.ThemeColors.PINK, btnPink);
	}

	@Click(R.id.settingsThemes_btnBlue)
	public void blue() {
		updateTheme(Themes.ThemeColors.BLUE, btnBlue);
	}

	@Click(R.id.settingsThemes_btnGreen)
	public void green() {
		updateTheme(Themes.ThemeColors.GREEN, btnGreen);
	}

	@Click(R.id.settingsThemes_btnGray)
	public void gray() {
		updateTheme(Themes.ThemeColors.GRAY, btnGray);
	}

	public void updateTheme(Themes.ThemeColors theme, Button btn) {
		// The theme is stored before the event is posted, so a handler that reads Themes while the
		// event is being delivered sees the new value.
		Themes.setTheme(getActivity().getApplicationContext(), theme);
		bus.post(new ThemeUpdateEvent());
		selectButton(btn);
        if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));

            JSONObject props = new JSONObject();
            try{
                //Send current DateTime
                props.put("DateTime", new Date());
                props.put("Theme Color", theme.toString());
            }catch(JSONException ex ){
                ExceptionsHandler.handle(ex);
            }
            mixpanel.track("[App] User changed theme",props);
        }
	}

	/**
	 * Clears all four buttons before selecting one, so at most one stays selected whatever the
	 * previous choice was.
	 */
	private void selectButton(Button btn) {
		// Unselect every buttons
		btnPink.setSelected(false);
		btnBlue.setSelected(false);
		btnGreen.setSelected(false);
		btnGray.setSelected(false);
		// Select button
		btn.setSelected(true);
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_ab_settings;
	}
}
