/*
 * Plain data holder for one member company in the grid: an id, a short name, a logo address and an
 * int background colour, with getters, setters and a toString that prints all four fields.
 */
package com.elbevel.createaccount.bean;

/**
 * One member company in the company grid.
 */
public class VipInforBean {

	private String id;           // 会员单位ID
	private String comName;      // 简称
	private String comPhotoUrl;  // logo 地址
	private int color;           // 背景颜色

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public String getComPhotoUrl() {
		return comPhotoUrl;
	}
	public void setComPhotoUrl(String comPhotoUrl) {
		this.comPhotoUrl = comPhotoUrl;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	@Override
	public String toString() {
		return "VipInforBean [id=" + id + ", comName=" + comName
				+ ", comPhotoUrl=" + comPhotoUrl + ", color=" + color + "]";
	}

}
