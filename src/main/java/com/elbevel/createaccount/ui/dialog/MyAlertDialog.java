/*
 * Builds a custom alert dialog through a fluent chain. builder() must run first, because it
 * inflates the layout and creates the Dialog that every other method uses. The setters fill in the
 * title, message and buttons but only record which buttons exist. show() turns those flags into
 * visibility and displays the dialog.
 */
package com.elbevel.createaccount.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevel.createaccount.R;

// alert dialog with title, message and up to two buttons
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private boolean showNeg = false;
	private boolean showPos = false;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		// The title, buttons and divider start hidden, and setTitle and show reveal them as
		// needed. The message view is never hidden.
		txt_title.setVisibility(View.GONE);
		btn_neg.setVisibility(View.GONE);
		btn_pos.setVisibility(View.GONE);
		img_line.setVisibility(View.GONE);

		// about 85% of the screen width
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// Width example: on a screen 1080 pixels wide, 1080 × 0.85 = 918 pixels. The height
		// follows the content.
		dialog.setContentView(view, new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The back key can also close the dialog, and then no button listener runs.
		dialog.setCancelable(true);
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text,
			View.OnClickListener listener) {
		showNeg = true;
		setButton(btn_neg, text, listener);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text,
			View.OnClickListener listener) {
		showPos = true;
		setButton(btn_pos, text, listener);
		return this;
	}

	// the button runs its listener, then closes the dialog
	private void setButton(Button button, String text,
			final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, the button only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismissal comes after the listener, so the dialog is still showing while the
				// listener runs.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		// only the buttons that were set are shown, the line between them only for two
		btn_neg.setVisibility(showNeg ? View.VISIBLE : View.GONE);
		btn_pos.setVisibility(showPos ? View.VISIBLE : View.GONE);
		img_line.setVisibility(showNeg && showPos ? View.VISIBLE : View.GONE);
		dialog.show();
	}

	/**
	 * Reports the wrapped Dialog's state, which exists only after builder() has run.
	 */
	public boolean isShow() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
