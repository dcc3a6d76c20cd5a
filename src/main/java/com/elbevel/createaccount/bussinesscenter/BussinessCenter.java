package com.elbevel.createaccount.bussinesscenter;

import android.content.Context;

// holds the state of the video session shared between the video screens
public class BussinessCenter {
	private static BussinessCenter mBussinessCenter;

	public static int selfUserId;
	public static String selfUserName;
	public static SessionItem sessionItem;
	public static Context mContext;

	private BussinessCenter() {
	}

	public static BussinessCenter getBussinessCenter() {
		if (mBussinessCenter == null) {
			mBussinessCenter = new BussinessCenter();
		}
		return mBussinessCenter;
	}

	// release the screen held for the session
	public void realseData() {
		mContext = null;
	}
}
