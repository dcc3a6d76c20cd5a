/*
 * Holds one quiz question from the data source: its ID, its text and its answer options.
 */
package com.elbevel.createaccount.bean;

import java.util.List;

public class QuestionBean {
	
	private String questionID;   // 题目ID
	private String askTitle;     // 题目内容
	/**
	 * RadioAdapter shows at most three of these, and an option whose able value is "Y" counts as
	 * right.
	 */
	private List<AnswerBean> optionList;    // 选项
	
	public String getQuestionID() {
		return questionID;
	}
	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}
	public String getAskTitle() {
		return askTitle;
	}
	public void setAskTitle(String askTitle) {
		this.askTitle = askTitle;
	}
	public List<AnswerBean> getOptionList() {
		return optionList;
	}
	public void setOptionList(List<AnswerBean> optionList) {
		this.optionList = optionList;
	}
	@Override
	public String toString() {
		return "QuestionBean [questionID=" + questionID + ", askTitle="
				+ askTitle + ", optionList=" + optionList + "]";
	}
	
}
