package com.elbevel.createaccount.bean;

/**
 * One option of a quiz question; able "Y" marks the right answer.
 */
public class AnswerBean {

	private String able;         // 是否正确 Y/N
	private String optionTitle;  // 选项内容

	public String getAble() {
		return able;
	}
	public void setAble(String able) {
		this.able = able;
	}
	public String getOptionTitle() {
		return optionTitle;
	}
	public void setOptionTitle(String optionTitle) {
		this.optionTitle = optionTitle;
	}
	@Override
	public String toString() {
		return "AnswerBean [able=" + able + ", optionTitle=" + optionTitle
				+ "]";
	}

}
