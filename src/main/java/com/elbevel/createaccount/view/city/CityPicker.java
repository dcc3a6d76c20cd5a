/*
 * Three linked NumberPickers for province, city and district, filled once from a JSON asset.
 * Selection cascades: a province change resets the city list to its first entry, and that reset
 * also resets the district list. This keeps the three indexes within one branch of the parallel
 * name and code arrays. The getters return names for the current indexes, and saveSelectedId
 * copies the matching codes into PublicData.mListCityId.
 */
package com.elbevel.createaccount.view.city;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.PublicData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// province / city / district picker filled from assets/city.json
public class CityPicker extends LinearLayout {
	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	private NumberPicker districtPicker;

	// names and codes: [province], [province][city], [province][city][district]
	private String[] provinceNames;
	private String[] provinceCodes;
	private String[][] cityNames;
	private String[][] cityCodes;
	private String[][][] districtNames;
	private String[][][] districtCodes;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		provincePicker = (NumberPicker) findViewById(R.id.province);
		cityPicker = (NumberPicker) findViewById(R.id.city);
		districtPicker = (NumberPicker) findViewById(R.id.couny);
		// Blocking descendant focus keeps the pickers' text fields from taking focus, so entries
		// change by scrolling rather than typing.
		provincePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		cityPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		districtPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		loadData(context);
		setValues(provincePicker, provinceNames);
		// Must come after loadData and the province setup, because it reads the province picker's
		// value to choose the city list.
		updateCities();

		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCities();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDistricts();
			}
		});
	}

	// read the asset into the arrays
	private void loadData(Context context) {
		try {
			// The asset is a JSON array of provinces, each with name, code and cities. Each city
			// has name, code and districts, and each district has name and code.
			InputStream in = context.getAssets().open("city.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The whole file is buffered and decoded as UTF-8 before parsing.
			JSONArray provinces = new JSONArray(out.toString("UTF-8"));
			int n = provinces.length();
			provinceNames = new String[n];
			provinceCodes = new String[n];
			cityNames = new String[n][];
			cityCodes = new String[n][];
			districtNames = new String[n][][];
			districtCodes = new String[n][][];
			for (int i = 0; i < n; i++) {
				JSONObject province = provinces.getJSONObject(i);
				provinceNames[i] = province.getString("name");
				provinceCodes[i] = province.getString("code");
				JSONArray cities = province.getJSONArray("cities");
				cityNames[i] = new String[cities.length()];
				cityCodes[i] = new String[cities.length()];
				districtNames[i] = new String[cities.length()][];
				districtCodes[i] = new String[cities.length()][];
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					cityNames[i][j] = city.getString("name");
					cityCodes[i][j] = city.getString("code");
					JSONArray districts = city.getJSONArray("districts");
					districtNames[i][j] = new String[districts.length()];
					districtCodes[i][j] = new String[districts.length()];
					for (int k = 0; k < districts.length(); k++) {
						JSONObject district = districts.getJSONObject(k);
						districtNames[i][j][k] = district.getString("name");
						districtCodes[i][j][k] = district.getString("code");
					}
				}
			}
		} catch (Exception e) {
			// A read or parse error is logged, and any arrays not yet built stay unset or partly
			// filled.
			Log.e("CityPicker", "读取城市数据失败", e);
		}
	}

	// show a new list in a picker, starting at the first entry
	private void setValues(NumberPicker picker, String[] values) {
		picker.setDisplayedValues(null); // clear first, the old list may be longer
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		// Each list restarts at index 0, which the cascade relies on when a parent selection
		// changes.
		picker.setValue(0);
		picker.setWrapSelectorWheel(false);
	}

	private void updateCities() {
		setValues(cityPicker, cityNames[provincePicker.getValue()]);
		// Districts refresh after the city reset, so they use city index 0 of the new province.
		updateDistricts();
	}

	private void updateDistricts() {
		int p = provincePicker.getValue();
		int c = cityPicker.getValue();
		setValues(districtPicker, districtNames[p][c]);
	}

	public String getProvince() {
		return provinceNames[provincePicker.getValue()];
	}

	public String getCity() {
		return cityNames[provincePicker.getValue()][cityPicker.getValue()];
	}

	public String getDistrict() {
		// Example: picker values 2, 0 and 3 read districtNames[2][0][3].
		return districtNames[provincePicker.getValue()][cityPicker.getValue()][districtPicker.getValue()];
	}

	// keep the codes of the chosen province, city and district
	public void saveSelectedId() {
		// Clearing first makes the list hold exactly three codes: province, city and district.
		PublicData.mListCityId.clear();
		int p = provincePicker.getValue();
		int c = cityPicker.getValue();
		PublicData.mListCityId.add(provinceCodes[p]);
		PublicData.mListCityId.add(cityCodes[p][c]);
		PublicData.mListCityId.add(districtCodes[p][c][districtPicker.getValue()]);
	}
}
