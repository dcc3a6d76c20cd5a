/*
 * A title bar that inflates custombar into itself and sets main_title from the headtext XML
 * attribute. Tapping the top_back area finishes the hosting Activity.
 */
package com.elbevel.createaccount.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevel.createaccount.R;

public class MyHeadBar extends RelativeLayout {

    public MyHeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater.from(context).inflate(
                R.layout.custombar, this);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MyHeadView);

        TextView textView = (TextView) findViewById(R.id.main_title);
        RelativeLayout textback = (RelativeLayout) findViewById(R.id.top_back);
        String title = ta.getString(R.styleable.MyHeadView_headtext);
        textView.setText(title);
        
        // The attribute is read before recycling, since a recycled TypedArray must not be used
        // again.
        ta.recycle();
        
        // The hosting context must be an Activity; any other context makes the cast in the click
        // handler throw ClassCastException.
        textback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.d("Tag", "MyHeadBar_back---------------");
                ((Activity) getContext()).finish();
            }
        });
    }
}
