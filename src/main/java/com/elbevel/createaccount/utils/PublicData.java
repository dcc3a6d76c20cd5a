/*
 * Process-wide mutable state and constant tables shared through static fields. It holds the push
 * client id, the picked image paths, user and phone details, option lists for the forms and the
 * chosen region codes. The values reset when the process restarts.
 */
package com.elbevel.createaccount.utils;

import android.content.Context;

import com.elbevel.createaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局共享数据
 */
public class PublicData {
	// 推送的clientid
	public static String CID = "";

	// safeKey 用的密钥表
	public static final String[][] CIPHER = {
			{ "q7Kd2x", "Mv4nTz", "8hYpLc" },
			{ "Rw3sEj", "b9GuXa", "Zt6oNf" },
			{ "e2WkHq", "Pc5yDm", "Ls1rVg" } };

	// OCR 识别类型
	public static final int IDCARDPRE = 1;
	public static final int IDCARDBACK = 2;
	public static final int POLICEPERMITPRE = 3;
	public static final int POLICEPERMITBACK = 4;
	/**
	 * These codes are sent as the OCR kind. OCRUtil routes results for 5 into its map field and
	 * results for all other codes into paper.
	 */
	public static final int BUSINESSLINSENCE = 5;

	// 图片路径
	public static Map<Integer, String> IDPath_map = new HashMap<Integer, String>();
	public static Map<Integer, String> IDPath_maps = new HashMap<Integer, String>();
	public static Map<Integer, String> IDandBank_Path_maps = new HashMap<Integer, String>();
	public static Map<Integer, String> LicensePath_map = new HashMap<Integer, String>();
	public static Map<Integer, String> LicensePath_maps = new HashMap<Integer, String>();
	public static Map<Integer, String> photoPath_maps = new HashMap<Integer, String>();
	// 选中的会员单位
	public static Map<Integer, String> maps = new HashMap<Integer, String>();

	// 验证码过期标记
	public static String OVERDUE = "overdue";
	/**
	 * These strings start empty rather than null, so reading one before it is assigned gives empty
	 * text.
	 */
	public static String messageCode = "";
	public static String phone = "";
	public static String PaperType = "";
	public static String userId = "";
	public static String userName = "";
	public static String joinMemId = "";

	public static boolean debug = false;

	// 引导页动画时间(毫秒)
	public static int animTime = 500;
	public static int showTime = 1500;
	public static int[] src = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3 };

	public static String[] bankName = { "中国工商银行", "中国农业银行", "中国银行",
			"中国建设银行", "交通银行", "招商银行" };
	public static String[] paperName = { "身份证", "警官证", "户口簿", "(外国)护照",
			"(中国)护照", "海外客户编号", "对公营业执照号码" };
	public static String[] occuption = { "公务员", "企业职员", "个体经营者", "教师",
			"医生", "自由职业", "学生", "退休人员", "其他" };
	public static String[] degree = { "博士", "硕士", "本科", "大专", "高中及以下" };

	/**
	 * Filled by CityPicker.saveSelectedId with the province, city and district codes, in that
	 * order.
	 */
	public static List<String> mListCityId = new ArrayList<String>();

	// 屏幕宽度
	public static int getWidth(Context context) {
		// The value is in pixels and comes from the context's current display metrics, so it
		// follows orientation changes.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 屏幕高度
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
