/*
 * Holds the fixed table of countries the app supports and lets the user pick one from a dialog.
 * The static list and the map keyed by getISOName() are built together by fillCountries. Each
 * public lookup and the dialog call fillCountries first when the list is still null, so a Context
 * matters only for that first build, where it resolves the localized names. The list is sorted by
 * those names, and the dialog shows that same list, so the row position passed to the dialog's
 * click listener can be passed straight to getSupportedCountryByPosition.
 */
package mellaria.mobi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mellaria.mobi.R;
import mellaria.mobi.model.supportedcountry.SupportedCountry;

public class SupportedCountries {

	private static final String TAG = "[SUPPORTED_COUNTRIES]";
	
	/**
	 * Placeholder with the flag_unknown drawable. It is never added to the list or the map, so
	 * neither lookup returns it, and callers must use it directly when a lookup finds nothing.
	 */
	public static final SupportedCountry unknownCountry = new SupportedCountry("N/A", "?", R.drawable.flag_unknown, "","");
		
	/**
	 * Null until the first fillCountries call, and each accessor's null check is what triggers the
	 * build. Its order after sorting defines the positions shown by the dialog and read by
	 * getSupportedCountryByPosition.
	 */
	private static List<SupportedCountry> countries;
	/**
	 * Created once and never cleared, so a second fillCountries call overwrites the same keys with
	 * new objects rather than adding duplicates.
	 */
	private static Map<String, SupportedCountry> map = new HashMap<String, SupportedCountry>();

	/**
	 * Rebuilds the list from scratch on every call and resolves each name through
	 * context.getString, so the names, and with them the sort order, follow that Context's locale.
	 * Entries are added in code order, then sorted, then put into the map.
	 */
	public static void fillCountries(Context context) {
		
		countries = new ArrayList<SupportedCountry>();

		// Only the first string is unique across entries: CAN and USA share the same two trailing
		// strings, and ITA and VAT share "39". That is why the map is keyed by getISOName() and
		// not by the other values.
		countries.add(new SupportedCountry("ALB", context.getString(R.string.country_albania), R.drawable.flag_albania, "355", "0"));
		countries.add(new SupportedCountry("AND", context.getString(R.string.country_andorra), R.drawable.flag_andorra, "376", ""));
		countries.add(new SupportedCountry("ARG", context.getString(R.string.country_argentina), R.drawable.flag_argentina, "54", "0"));
		countries.add(new SupportedCountry("ARM", context.getString(R.string.country_armenia), R.drawable.flag_armenia, "374", "0"));
		countries.add(new SupportedCountry("AUS", context.getString(R.string.country_australia), R.drawable.flag_australia, "61", "0"));
		countries.add(new SupportedCountry("AUT", context.getString(R.string.country_austria), R.drawable.flag_austria, "43", "0"));
		countries.add(new SupportedCountry("AZE", context.getString(R.string.country_azerbaijan), R.drawable.flag_azerbaijan, "994", "0"));
		countries.add(new SupportedCountry("BLR", context.getString(R.string.country_belarus), R.drawable.flag_belarus, "375", "80"));
		countries.add(new SupportedCountry("BEL", context.getString(R.string.country_belgium), R.drawable.flag_belgium, "32", "0"));
		countries.add(new SupportedCountry("BLZ", context.getString(R.string.country_belize), R.drawable.flag_belize, "501", ""));
		countries.add(new SupportedCountry("BOL", context.getString(R.string.country_bolivia), R.drawable.flag_bolivia, "591", "0"));
		countries.add(new SupportedCountry("BIH", context.getString(R.string.country_bosnia_and_herzegovina), R.drawable.flag_bosnia_and_herzegovina, "387", "0"));
		countries.add(new SupportedCountry("BRA", context.getString(R.string.country_brazil), R.drawable.flag_brazil, "55", "0"));
		countries.add(new SupportedCountry("BGR", context.getString(R.string.country_bulgaria), R.drawable.flag_bulgaria, "359", "0"));
		countries.add(new SupportedCountry("CAN", context.getString(R.string.country_canada), R.drawable.flag_canada, "1", "1"));
		countries.add(new SupportedCountry("CHL", context.getString(R.string.country_chile), R.drawable.flag_chile, "56", "0"));
		countries.add(new SupportedCountry("CRI", context.getString(R.string.country_costa_rica), R.drawable.flag_costa_rica, "506", ""));
		countries.add(new SupportedCountry("HRV", context.getString(R.string.country_croatia), R.drawable.flag_croatia, "385", "0"));
		countries.add(new SupportedCountry("CYP", context.getString(R.string.country_cyprus), R.drawable.flag_cyprus, "357", ""));
		countries.add(new SupportedCountry("CZE", context.getString(R.string.country_czech_republic), R.drawable.flag_czech_republic, "420", ""));
		countries.add(new SupportedCountry("DNK", context.getString(R.string.country_denmark), R.drawable.flag_denmark, "45", ""));
		countries.add(new SupportedCountry("ECU", context.getString(R.string.country_ecuador), R.drawable.flag_ecuador, "593", "0"));
		countries.add(new SupportedCountry("SLV", context.getString(R.string.country_el_salvador), R.drawable.flag_el_salvador, "503", ""));
		countries.add(new SupportedCountry("EST", context.getString(R.string.country_estonia), R.drawable.flag_estonia, "372", ""));
		countries.add(new SupportedCountry("FIN", context.getString(R.string.country_finland), R.drawable.flag_finland, "358", "0"));
		countries.add(new SupportedCountry("FRA", context.getString(R.string.country_france), R.drawable.flag_france, "33", "0"));
		// French Guiana reuses the flag_france drawable, so the dialog shows two rows with the
		// same flag.
		countries.add(new SupportedCountry("GUF", context.getString(R.string.country_french_guiana), R.drawable.flag_france, "594", "0"));
		countries.add(new SupportedCountry("GEO", context.getString(R.string.country_georgia), R.drawable.flag_georgia, "995", "0"));
		countries.add(new SupportedCountry("DEU", context.getString(R.string.country_germany), R.drawable.flag_germany, "49", "0"));
		countries.add(new SupportedCountry("GRC", context.getString(R.string.country_greece), R.drawable.flag_greece, "30", ""));
		countries.add(new SupportedCountry("GTM", context.getString(R.string.country_guatemala), R.drawable.flag_guatemala, "502", ""));
		countries.add(new SupportedCountry("GUY", context.getString(R.string.country_guyana), R.drawable.flag_guyana, "592", ""));
		countries.add(new SupportedCountry("HND", context.getString(R.string.country_honduras), R.drawable.flag_honduras, "504", ""));
		countries.add(new SupportedCountry("HUN", context.getString(R.string.country_hungary), R.drawable.flag_hungary, "36", "06"));
		countries.add(new SupportedCountry("ISL", context.getString(R.string.country_iceland), R.drawable.flag_iceland, "354", ""));
		countries.add(new SupportedCountry("IRL", context.getString(R.string.country_ireland), R.drawable.flag_ireland, "353", "0"));
		countries.add(new SupportedCountry("ITA", context.getString(R.string.country_italy), R.drawable.flag_italy, "39", ""));
		countries.add(new SupportedCountry("LVA", context.getString(R.string.country_latvia), R.drawable.flag_latvia, "371", ""));
		countries.add(new SupportedCountry("LIE", context.getString(R.string.country_liechtenstein), R.drawable.flag_liechtenstein, "423", ""));
		countries.add(new SupportedCountry("LTU", context.getString(R.string.country_lithuania), R.drawable.flag_lithuania, "370", "8"));
		countries.add(new SupportedCountry("LUX", context.getString(R.string.country_luxembourg), R.drawable.flag_luxembourg, "352", ""));
		countries.add(new SupportedCountry("MKD", context.getString(R.string.country_macedonia), R.drawable.flag_macedonia, "389", "0"));
		countries.add(new SupportedCountry("MLT", context.getString(R.string.country_malta), R.drawable.flag_malta, "356", ""));
		countries.add(new SupportedCountry("MEX", context.getString(R.string.country_mexico), R.drawable.flag_mexico, "52", "01"));
		countries.add(new SupportedCountry("MDA", context.getString(R.string.country_moldova), R.drawable.flag_moldova, "373", "0"));
		countries.add(new SupportedCountry("MCO", context.getString(R.string.country_monaco), R.drawable.flag_monaco, "377", ""));
		countries.add(new SupportedCountry("MNE", context.getString(R.string.country_montenegro), R.drawable.flag_montenegro, "382", "0"));
		countries.add(new SupportedCountry("NLD", context.getString(R.string.country_netherlands), R.drawable.flag_netherlands, "31", "0"));
		countries.add(new SupportedCountry("NIC", context.getString(R.string.country_nicaragua), R.drawable.flag_nicaragua, "505", ""));
		countries.add(new SupportedCountry("NOR", context.getString(R.string.country_norway), R.drawable.flag_norway, "47", ""));
		countries.add(new SupportedCountry("PAN", context.getString(R.string.country_panama), R.drawable.flag_panama, "507", ""));
		countries.add(new SupportedCountry("PRY", context.getString(R.string.country_paraguay), R.drawable.flag_paraguay, "595", "0"));
		countries.add(new SupportedCountry("PER", context.getString(R.string.country_peru), R.drawable.flag_peru, "51", "0"));
		countries.add(new SupportedCountry("POL", context.getString(R.string.country_poland), R.drawable.flag_poland, "48", ""));
		countries.add(new SupportedCountry("PRT", context.getString(R.string.country_portugal), R.drawable.flag_portugal, "351", ""));
		countries.add(new SupportedCountry("ROU", context.getString(R.string.country_romania), R.drawable.flag_romania, "40", "0"));
		countries.add(new SupportedCountry("SMR", context.getString(R.string.country_san_marino), R.drawable.flag_san_marino, "378", ""));
		countries.add(new SupportedCountry("SRB", context.getString(R.string.country_serbia), R.drawable.flag_serbia, "381", "0"));
		countries.add(new SupportedCountry("SVK", context.getString(R.string.country_slovakia), R.drawable.flag_slovakia, "421", "0"));
		countries.add(new SupportedCountry("SVN", context.getString(R.string.country_slovenia), R.drawable.flag_slovenia, "386", "0"));
		countries.add(new SupportedCountry("ESP", context.getString(R.string.country_spain), R.drawable.flag_spain, "34", ""));
		countries.add(new SupportedCountry("SUR", context.getString(R.string.country_suriname), R.drawable.flag_suriname, "597", "0"));
		countries.add(new SupportedCountry("SWE", context.getString(R.string.country_sweden), R.drawable.flag_sweden, "46", "0"));
		countries.add(new SupportedCountry("CHE", context.getString(R.string.country_switzerland), R.drawable.flag_switzerland, "41", "0"));
		countries.add(new SupportedCountry("TUR", context.getString(R.string.country_turkey), R.drawable.flag_turkey, "90", "0"));
		countries.add(new SupportedCountry("UKR", context.getString(R.string.country_ukraine), R.drawable.flag_ukraine, "380", "0"));
		countries.add(new SupportedCountry("GBR", context.getString(R.string.country_united_kingdom), R.drawable.flag_united_kingdom, "44", "0"));
		countries.add(new SupportedCountry("USA", context.getString(R.string.country_united_states_of_america), R.drawable.flag_united_states_of_america, "1", "1"));
		countries.add(new SupportedCountry("URY", context.getString(R.string.country_uruguay), R.drawable.flag_uruguay, "598", "0"));
		countries.add(new SupportedCountry("VAT", context.getString(R.string.country_vatican_city), R.drawable.flag_vatican_city, "39", ""));
		countries.add(new SupportedCountry("VEN", context.getString(R.string.country_venezuela), R.drawable.flag_venezuela, "58", "0"));
		
		// compareToIgnoreCase compares character values, not locale collation. "Belarus" sorts
		// before "Bosnia" because 'e' < 'o', and a name starting with "Ö" sorts after every name
		// starting with "Z", since lowercase 'ö' has a higher value than 'z'.
		Collections.sort(countries, new Comparator<SupportedCountry>() {
	        @Override
	        public int compare(SupportedCountry s1, SupportedCountry s2) {
	            return s1.getName().compareToIgnoreCase(s2.getName());
	        }
	    });
		
		// The map holds the same objects as the list, so both lookups return identical instances.
		for (SupportedCountry country : countries) {
			map.put(country.getISOName(), country);
		}
	}

	/**
	 * Returns null, not unknownCountry, for a code that is absent. HashMap keys match exactly, so
	 * "alb" or a null code also return null.
	 */
	public static SupportedCountry getSupportedCountryByCountryIsoCode(
			Context context, String countryIsoCode) {
		
		if (countries == null) {
			fillCountries(context);
		}
		return map.get(countryIsoCode);
	}

	/**
	 * pos must lie between 0 and size minus one of the sorted list, and any other value throws
	 * IndexOutOfBoundsException. The which index passed to the select dialog's listener points
	 * into this same list, so it can be passed here unchanged.
	 */
	public static SupportedCountry getSupportedCountryByPosition(Context context, int pos) {
		
		if (countries == null) {
			fillCountries(context);
		}
		return countries.get(pos);
	}

	/**
	 * Shows a list dialog of every country with its flag. A tap calls onClickListener with the
	 * tapped row's position, and the dialog closes.
	 */
	public static void select(final Context context, int selectedItem,
			String title, DialogInterface.OnClickListener onClickListener) {
		
		if (countries == null) {
			fillCountries(context);
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
				
		// select_dialog_item is the platform's single-line dialog row, and text1 is its TextView,
		// which getView fills below.
		ListAdapter adapter = new ArrayAdapter<SupportedCountry>(context,
				android.R.layout.select_dialog_item, android.R.id.text1,
				countries) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// super.getView inflates or recycles the row and sets its text from the item's
				// toString(). The lines below replace that text with the name and add the flag.
				View v = super.getView(position, convertView, parent);

				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				// Uses getName(), the same value the list was sorted by, so the rows read in
				// alphabetical order.
				tv.setText(countries.get(position).getName());

				// get flag image resource
				Drawable icon = context.getResources().getDrawable(
						countries.get(position).getFlag());

				// set bounds
				Rect bounds = new Rect(0, 0, 82, 60);
				// setCompoundDrawables draws a drawable only within bounds already set on it, so
				// this must come before that call. The 82 by 60 size is in raw pixels and does not
				// scale with screen density, unlike the padding below.
				icon.setBounds(bounds);

				// Places the flag left of the text. The drawable is replaced on every call, so a
				// recycled row never keeps the flag of an earlier position.
				tv.setCompoundDrawables(icon, null, null, null);

				// set padding
				int dp5 = (int) (5 * context.getResources()
						.getDisplayMetrics().density + 0.5f);
				// dp5 converts 5 dp to pixels with rounding. Density 2.0 gives 5*2+0.5 = 10.5,
				// which the int cast truncates to 10 px, and density 2.625 gives 13.625, which
				// becomes 13 px.
				tv.setCompoundDrawablePadding(dp5);

				return v;
			}
		};

		// The builder's show() returns at once, so this method does not wait, and the choice
		// arrives only through onClickListener.
		alert.setAdapter(adapter, onClickListener).show();
	}

}
