/*
 * Contract that each channel SDK implements, so game code can drive init, login, account changes,
 * purchases, extra pages and activity lifecycle events without knowing the channel. Each
 * implementation decides what every call does.
 */
package com.garrivo.ron.util;

/**
 * 渠道SDK的行为接口，每个渠道实现一个，由RoN.getSDK()返回
 */
public interface IChannelSDK
{
	void initSDK();

	int getPlatformID();

	void doLogin();

	void doLoginOut();

	void switchAccount();

	boolean toOfficeUser();

	void showPausePage();

	void feedBack();

	void gotoCenter();

	void gotoBBS();

	void share(int type);

	/**
	 * Price and original price are passed as floats next to count, and the interface fixes no
	 * currency or unit for them.
	 */
	void buy(String orderID, String productId, String productName, float productPrice, float productOrginalPrice,
			int count);

	void destroy();

	void bindAccount();

	void tellLoginServerUrl(String url);

	void showQuitPage();

	boolean isUMengUpdate();

	void onActResume();

	void onActPause();

	void onActStop();

	void registUser(String name, String pass);

	void loginUser(String name, String pass);

	void bindUser(String name, String pass, String uuid);

	void guestLogin(String uuid);

	void guestLoginSecond(String uuid);

	void changeUser(String name, String pass, String newPass);

	void buyForLemon(String serverId, String orderId);

	void buyForLemonTwan(String serverId, String productName, String orderId, float amount);

	void sendGameServiceIdToMogoo(String serviceId);
}
