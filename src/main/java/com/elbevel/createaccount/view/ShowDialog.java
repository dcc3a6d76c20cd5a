/*
 * Shows a picker dialog anchored to the bottom of the screen that lists the strings in arr.
 * Choosing one dismisses the dialog and writes the choice into textView. Choosing "身份证" limits
 * editText to 18 characters; any other choice removes its filters. Items live in the static list,
 * so a null arr reuses the previous call's items.
 */
package com.elbevel.createaccount.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.PublicData;

import java.util.ArrayList;
import java.util.List;

public class ShowDialog {
	public static List<String> list = new ArrayList<String>();

	public static void showAlertDialog(final Context context, String[] arr,
			final TextView textView, final EditText editText) {
		int width = PublicData.getWidth(context);
		int height = PublicData.getHeight(context)/3;
		View vPopWindow = View.inflate(context, R.layout.poptypelist,null);
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		if (arr != null) {
			list.clear();
			for (int i = 0; i < arr.length; i++) {
				list.add(arr[i]);
			}
		}
		ListView lv = (ListView) vPopWindow.findViewById(R.id.lv_list);
		lv.setAdapter(new ArrayAdapter<String>(context, R.layout.alertlistitem, list));
		
		final AlertDialog alertDialog = ad.create();
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		
		// The dialog is shown before its window attributes are resized and before the content view
		// is set. For example, a screen 1920 px high gives a height of 640 + 50 = 690 px.
		alertDialog.show();

		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = dm.widthPixels; // 设置宽度
		lp.height = dm.heightPixels/3+50;
		alertDialog.onWindowAttributesChanged(lp);
		
		// Replaces the dialog's default layout with the inflated list view.
		alertDialog.getWindow().setContentView(vPopWindow);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				alertDialog.dismiss();
				textView.setText(list.get(position));
				// ID card numbers are limited to 18 characters, other types have no limit
				if("身份证".equals(textView.getText().toString())){
					if(editText!=null)
						editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
				}else if(editText!=null){
					// An empty filter array removes any length limit left from an earlier "身份证"
					// choice.
					editText.setFilters(new InputFilter[0]);
				}
			}
		});
	}
}
