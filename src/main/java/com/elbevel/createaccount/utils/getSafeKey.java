/*
 * Builds a key from "00", two random digits from 0 to 2, and the PublicData.CIPHER entry at those
 * indices.
 */
package com.elbevel.createaccount.utils;

public class getSafeKey {
	public static String safeKey(){
		int i = (int) (Math.random() * 3);
		int j = (int) (Math.random() * 3);
		String safekey = "00" + String.valueOf(i) + String.valueOf(j)
				+ PublicData.CIPHER[i][j];
		return safekey;
	}
}
