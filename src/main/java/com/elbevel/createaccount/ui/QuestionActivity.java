/*
 * Loads a list of multiple-choice questions from the server and shows them in a ListView through
 * RadioAdapter. The user may go on to ActivityRiskdisClosure only when the adapter reports as many
 * right answers as there are questions. getQuestionsFromNet parses each question and its options
 * into QuestionBean and AnswerBean objects, then builds the adapter and listens for its count of
 * right answers. onClick compares that count, held in mRightCount, with questionLists.size().
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.adapter.RadioAdapter;
import com.elbevel.createaccount.bean.AnswerBean;
import com.elbevel.createaccount.bean.QuestionBean;
import com.elbevel.createaccount.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionActivity extends Activity implements View.OnClickListener {

	private List<QuestionBean> questionLists;
	private RadioAdapter mAdapter;
	private ListView listView;
	/**
	 * Reassigned to a fresh list for each parsed question, so each QuestionBean keeps its own
	 * options; after parsing it refers to the last question's list.
	 */
	private List<AnswerBean> optionLists;
	private Button btn_next;
	private ProgressDialog pd;
	/**
	 * 回答错误的次数
	 */
	private int mWrongCount = -1;
	/**
	 * 回答正确的次数
	 */
	private int mRightCount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		listView = (ListView) findViewById(R.id.id_listview);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		questionLists = new ArrayList<QuestionBean>();
		getQuestionsFromNet();
	}

	/**
	 * 获取问题清单
	 */
	private void getQuestionsFromNet() {
		pd = new ProgressDialog(QuestionActivity.this);
		pd.setMessage("正在加载数据");
		pd.show();
		RequestParams parms = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://register.example:7080/jeesite/regist/getAskList", parms,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed before parsing, so the dialog closes even if the JSON handling
						// below throws.
						pd.dismiss();
						try {
							Log.d("Tag", "onSuccess----------result:"
									+ responseInfo.result.toString());
							// 获得数据，显示在ListView中，即获得问题的列表
							JSONArray jsonArray = new JSONArray(
									responseInfo.result.toString());
							for (int i = 0; i < jsonArray.length(); i++) {
								QuestionBean questionBean = new QuestionBean();
								JSONObject object2 = jsonArray.getJSONObject(i);
								String questionID = object2
										.getString("questionid");
								String askTitle = object2
										.getString("askTitle");
								questionBean.setQuestionID(questionID);
								questionBean.setAskTitle(askTitle);

								// getString turns the option value into text, which is then parsed
								// again as an array of objects with able and optionTitle.
								JSONArray optionJArray = new JSONArray(
										object2.getString("option"));
								AnswerBean answerBean;
								optionLists = new ArrayList<AnswerBean>();
								for (int j = 0; j < optionJArray.length(); j++) {
									answerBean = new AnswerBean();
									JSONObject object3 = optionJArray
											.getJSONObject(j);
									String able = object3.getString("able");
									String optionTitle = object3
											.getString("optionTitle");

									answerBean.setAble(able);
									answerBean.setOptionTitle(optionTitle);
									optionLists.add(answerBean);
								}

								questionBean.setOptionList(optionLists);
								questionLists.add(questionBean);
							}

							for (int i = 0; i < questionLists.size(); i++) {
								Log.d("Tag", "questionLists:"
										+ questionLists.get(i).toString());
							}
							mAdapter = new RadioAdapter(QuestionActivity.this,
									questionLists);

							listView.setAdapter(mAdapter);

							// Registered only after a full parse succeeds. Each report replaces
							// mRightCount rather than adding to it.
							mAdapter.setOnOptionSelectedListener(new RadioAdapter.OnOptionSelectedListener() {
								@Override
								public void onOptionClick(int rightCount) {

									mRightCount = rightCount;
								}

							});

						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						pd.dismiss();
						ToastUtil.showShort(getApplicationContext(),
								"请检查网络是否通畅");
					}
				});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_next:

			// For example, with 5 questions loaded, Next works only when the adapter last reported
			// 5; if loading failed, mRightCount stays -1 and never matches.
			if (mRightCount == questionLists.size()) {

				Intent intent = new Intent(this, ActivityRiskdisClosure.class);
				startActivity(intent);
			} else {
				ToastUtil.showShort(getApplicationContext(), "请先完成所有选择");
			}
			break;

		default:
			break;
		}
	}

}
