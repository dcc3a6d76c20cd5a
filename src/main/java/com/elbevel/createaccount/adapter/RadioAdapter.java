/*
 * Lists quiz questions, with each row showing the question text and up to three option radio
 * buttons. getView binds a row and wires each button to checked. checked tests the clicked
 * option's able flag, records the question ID in rightLists when the option is right, and reports
 * the number of distinct right questions to the listener. rightLists is the state shared between
 * binding and clicks, and it decides which rows show their right option checked after scrolling.
 */
package com.elbevel.createaccount.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.bean.AnswerBean;
import com.elbevel.createaccount.bean.QuestionBean;
import com.elbevel.createaccount.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends BaseAdapter {

	/**
	 * Receives the number of distinct questions answered right after every option click, whether
	 * that click was right or wrong.
	 */
	public interface OnOptionSelectedListener {
		public void onOptionClick(int flag);
	}
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<QuestionBean> questionLists;
	/**
	 * Reused for each row: getView points its three slots at the current row's buttons, so it
	 * holds nothing between rows.
	 */
	private RadioButton[] rbs;
	private QuestionBean questionBean;
	private List<AnswerBean> optionLists;
	/**
	 * Option count of the question bound last; the first loop fills that many buttons and the
	 * second hides the rest.
	 */
	private int index;
	private List<String> wrongLists;
	/**
	 * Question IDs answered right, each at most once; it is never cleared here, so a later wrong
	 * click leaves the question counted.
	 */
	private List<String> rightLists;
	private OnOptionSelectedListener mListener;

	public RadioAdapter(Context context, List<QuestionBean> list) {
		mContext = context;
		questionLists = list;
		mInflater = LayoutInflater.from(mContext);
		rbs = new RadioButton[3];
		wrongLists = new ArrayList<String>();
		rightLists = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return questionLists.size();
	}

	@Override
	public Object getItem(int position) {
		return questionLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Kept in a field that each bind overwrites, which is why the click handlers look the
		// question up again by position.
		questionBean = (QuestionBean) getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview, null);
			holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
			holder.rb1 = (RadioButton) convertView.findViewById(R.id.rb1);
			holder.rb2 = (RadioButton) convertView.findViewById(R.id.rb2);
			holder.rb3 = (RadioButton) convertView.findViewById(R.id.rb3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// point at this row's buttons, also for recycled views
		rbs[0] = holder.rb1;
		rbs[1] = holder.rb2;
		rbs[2] = holder.rb3;
		
		holder.tv_question.setText(questionBean.getQuestionID() + "、" + questionBean.getAskTitle());
		optionLists = questionBean.getOptionList();
		index = optionLists.size();
		for (int i = 0; i < index; i++) {
			rbs[i].setVisibility(View.VISIBLE);
			rbs[i].setText(optionLists.get(i).getOptionTitle());
			// only a question answered right shows its right option checked, also in a recycled row
			rbs[i].setChecked(rightLists.contains(questionBean.getQuestionID()) && "Y".equals(optionLists.get(i).getAble()));
		}
		// a recycled row hides the buttons this question has no option for
		for (int i = index; i < rbs.length; i++) {
			rbs[i].setVisibility(View.GONE);
			rbs[i].setChecked(false);
		}
		
		// Listeners are set again on every bind, so a recycled button acts on its new position
		// rather than the one it was first made for.
		holder.rb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked(0, questionLists.get(position), holder.rb1);
			}
		});
		holder.rb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked(1, questionLists.get(position), holder.rb2);
			}
		});
		holder.rb3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked(2, questionLists.get(position), holder.rb3);
			}
		});
		
		return convertView;
	}

	/**
	 * Example: with questions 1 and 2 already right, a right click on question 3 adds its ID and
	 * reports 3, while a wrong click unchecks the button, shows a short toast and reports 2. The
	 * listener must be set before any click, because it is called without a check.
	 */
	private void checked(int index, QuestionBean questionBean, RadioButton rb) {
		boolean flag = "Y".equals(questionBean.getOptionList().get(index).getAble());
		Log.d("Tag", "QuestionID():" + questionBean.getQuestionID());
		Log.d("Tag", "flag:" + flag);
		if (flag) {
			// The contains check stops repeated clicks on the same right option from counting one
			// question twice.
			if (!rightLists.contains(questionBean.getQuestionID())) {
				rightLists.add(questionBean.getQuestionID());
			}
		} else {
			rb.setChecked(false);
			
			ToastUtil.showShort(mContext, "抱歉！按照您提供的信息，请重新审视您的投资行为");
		}
		mListener.onOptionClick(rightLists.size());   // 返回正确题目的个数
	}

	class ViewHolder {
		TextView tv_question;
		/**
		 * Not looked up in getView; only the question text and the three buttons are bound.
		 */
		RadioGroup rg;
		RadioButton rb1, rb2, rb3;
	}
	
	public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
		this.mListener = listener;
	}
	
}
