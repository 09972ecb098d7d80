/*
 * Holds fixed UI message tables keyed by language code and returns one message by its numeric id.
 * init must run first to build the map. getString then normalizes the requested code through
 * getLanguage, which maps any code outside the known ones to "en", and looks the id up in that
 * table. Each table fills the same ids 1 to 14, so an id means the same message in every language.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;

public class TalsaRenLanguageUtil {

	private static final String TAG = "TalsaRenLanagueUtil";

	/**
	 * Maps each language code to its message table. It stays null until init runs, so calling
	 * getString before init throws a NullPointerException.
	 */
	private static HashMap<String, SparseArray<String>> sLanguageMap;

	public static void init() {
		// Each call replaces the whole map with freshly built tables, so calling init twice is
		// harmless.
		sLanguageMap = new HashMap<String, SparseArray<String>>();

		// Ids start at 1. SparseArray stores these small integer keys without boxing them.
		SparseArray<String> sLanguage1 = new SparseArray<String>();
		sLanguage1.put(1, "您確定要關閉儲值頁面嗎?");
		sLanguage1.put(2, "確定");
		sLanguage1.put(3, "取消");
		sLanguage1.put(4, "您確定要退出嗎?");
		sLanguage1.put(5, "友情提示");
		sLanguage1.put(6, "獲取商品數據失敗,稍後再試!");
		sLanguage1.put(7, "分享成功！");
		sLanguage1.put(8, "退出");
		sLanguage1.put(9, "是否退出?");
		sLanguage1.put(10, "是");
		sLanguage1.put(11, "否");
		sLanguage1.put(12, "分享失敗");
		sLanguage1.put(13, "其他帳號登錄");
		sLanguage1.put(14, "是否刪除");
		sLanguageMap.put("zh-tw", sLanguage1);

		SparseArray<String> sLanguage2 = new SparseArray<String>();
		sLanguage2.put(1, "您确定要关闭充值页面吗?");
		sLanguage2.put(2, "确定");
		sLanguage2.put(3, "取消");
		sLanguage2.put(4, "您确定要退出吗?");
		sLanguage2.put(5, "友情提示");
		sLanguage2.put(6, "获取商品数据失败,稍后再试!");
		sLanguage2.put(7, "分享成功！");
		sLanguage2.put(8, "退出");
		sLanguage2.put(9, "是否退出?");
		sLanguage2.put(10, "是");
		sLanguage2.put(11, "否");
		sLanguage2.put(12, "分享失败");
		sLanguage2.put(13, "其他账号登录");
		sLanguage2.put(14, "是否删除");

		// zh-cn and zh-sg get separate arrays with the same text, so either one can be edited
		// without touching the other.
		sLanguageMap.put("zh-cn", sLanguage2);

		SparseArray<String> sLanguage3 = new SparseArray<String>();
		sLanguage3.put(1, "您确定要关闭充值页面吗?");
		sLanguage3.put(2, "确定");
		sLanguage3.put(3, "取消");
		sLanguage3.put(4, "您确定要退出吗?");
		sLanguage3.put(5, "友情提示");
		sLanguage3.put(6, "获取商品数据失败,稍后再试!");
		sLanguage3.put(7, "分享成功！");
		sLanguage3.put(8, "退出");
		sLanguage3.put(9, "是否退出?");
		sLanguage3.put(10, "是");
		sLanguage3.put(11, "否");
		sLanguage3.put(12, "分享失败");
		sLanguage3.put(13, "其他账号登录");
		sLanguage3.put(14, "是否删除");

		sLanguageMap.put("zh-sg", sLanguage3);

		SparseArray<String> sLanguage6 = new SparseArray<String>();
		sLanguage6.put(1, "Bạn xác định đóng trang này");
		sLanguage6.put(2, "Ok");
		sLanguage6.put(3, "Huỷ");
		sLanguage6.put(4, "Bạn xác định thoát chứ");
		sLanguage6.put(5, "Nhắc hữu tình");
		sLanguage6.put(6, "Nhận tham số thương phẩm thất bại, vui lòng thử lại");
		sLanguage6.put(7, "Chia sẻ thành công!");
		sLanguage6.put(8, "Thoát");
		sLanguage6.put(9, "Thoát chứ?");
		sLanguage6.put(10, "Có");
		sLanguage6.put(11, "Không");
		sLanguage6.put(12, "Chia sẻ thất bại");
		sLanguage6.put(13, "Đăng nhập tài khoản khác");
		sLanguage6.put(14, "Huỷ chứ");
		sLanguageMap.put("vi", sLanguage6);

		SparseArray<String> sLanguage7 = new SparseArray<String>();
		sLanguage7.put(1, "충전페이지에서 나가시겠습니까?");
		sLanguage7.put(2, "확인");
		sLanguage7.put(3, "취소");
		sLanguage7.put(4, "게임으로 돌아가시겠습니까?");
		sLanguage7.put(5, "알림");
		sLanguage7.put(6, "잠시후 시도해 주세요.");
		sLanguage7.put(7, "공유 성공하였습니다.");
		sLanguage7.put(8, "종료");
		sLanguage7.put(9, "게임으로 돌아가시겠습니까?");
		sLanguage7.put(10, "확인");
		sLanguage7.put(11, "취소");
		sLanguage7.put(12, "공유 실패하였습니다.");
		sLanguage7.put(13, "다른 계정으로 로그인");
		sLanguage7.put(14, "삭제 하시겠습니까?");
		sLanguageMap.put("ko-kr", sLanguage7);

		SparseArray<String> sLanguage4 = new SparseArray<String>();
		sLanguage4.put(1, "Are you sure you wish to close the recharge page?");
		sLanguage4.put(2, "Sure");
		sLanguage4.put(3, "Cancel");
		sLanguage4.put(4, "Are you sure you wish to leave?");
		sLanguage4.put(5, "Tips");
		sLanguage4.put(6, "Failed to read item data, please try it again later!");
		sLanguage4.put(7, "Shared!");
		sLanguage4.put(8, "Leave");
		sLanguage4.put(9, "Leave?");
		sLanguage4.put(10, "YES");
		sLanguage4.put(11, "NO");
		sLanguage4.put(12, "Failed to share");
		sLanguage4.put(13, "Use other accounts to login");
		sLanguage4.put(14, "Delete?");
		// The same array object is stored under both "th" and "en", so a change to one key's entry
		// also shows under the other.
		sLanguageMap.put("th", sLanguage4);
		// English strings also serve the default language
		sLanguageMap.put("en", sLanguage4);
	}

	/**
	 * Returns the code unchanged only if it is one of the six listed ones, and otherwise returns
	 * "en". The match is exact and case-sensitive, so "ZH-TW", "en-us", an empty string or null
	 * all give "en". "en" itself is not listed but lands on the same default.
	 */
	private static String getLanguage(String language) {
		String languageDefalut = "en";
		Log.i(TAG, "language = " + language);
		if (("zh-tw".equals(language))
				|| ("zh-cn".equals(language))
				|| ("ko-kr".equals(language))
				|| ("zh-sg".equals(language))
				|| ("vi".equals(language))
				|| ("th".equals(language)))
			languageDefalut = language;
		return languageDefalut;
	}

	/**
	 * Normalizes the code first so that every lookup hits a table built by init; for example,
	 * ("ja", 3) becomes ("en", 3). An id the table lacks, such as 0 or 15, returns the empty
	 * string rather than null.
	 */
	public static String getString(Context context, String lanague, int id) {
		lanague = getLanguage(lanague);
		SparseArray<String> languageInfo = sLanguageMap.get(lanague);
		return languageInfo.get(id, "");
	}
}
