/*
 * Connects the game's IChannelSDK calls to the TalsaRen account, payment and floating-view SDK,
 * and sends each outcome back to the native game layer through RoN. Most account methods follow
 * the same path. They hop onto the UI thread with RoN.actInstance.runOnUiThread and call TalsaRen
 * with a listener. On code 0 the listener parses the JSON data for user_id, user_name, sign and
 * need_bind, then queues a RoN native callback on the GL thread through
 * Cocos2dxGLSurfaceView.queueEvent. Any other code queues nativeMessageCallback with the SDK's
 * message instead. The ctx activity is the shared state, passed to every TalsaRen call.
 */
package weldavel;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.garrivo.ron.RoN;
import com.garrivo.ron.util.IChannelSDK;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter that maps IChannelSDK calls onto TalsaRen and reports every result back to the
 * game through RoN native callbacks.
 */
public class Sdk_english implements IChannelSDK {
	/**
	 * Set once by the constructor and never replaced. Every TalsaRen call and both package-manager
	 * lookups in initSDK use it.
	 */
	private Activity ctx;
	//沟通中台渠道号
	private static final int msiChanelID = 125;
	
	public Sdk_english(Activity act){
		this.ctx = act;
	}
	
	/**
	 * Runs the native login callback on the GL thread by queueing it on the shared
	 * Cocos2dxGLSurfaceView instance. The parameters are final so the anonymous Runnable can
	 * capture them. doLogin is its only caller; it passes sign as sid and need_bind as type.
	 */
	protected void OnloginOK(final String uid, final String sid,
			final String nickname, final int type) {
		Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
		view.queueEvent(new Runnable() {
			public void run() {
				RoN.nativeOnloginOK(uid, sid, nickname, type);
			}
		});
	}
	
	//sdk初始化
	@Override
	public void initSDK() {
		// Reads the channel and version from this app's manifest before calling TalsaRen.init. If
		// the package lookup fails, init never runs.
		String unionId;
		try {
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(RoN.actInstance.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when the key is missing or holds a non-integer value, so 0
			// falls back to getString. For example, an integer value 1234 becomes "1234", while a
			// string value "abc" makes getInt return 0 and is then read as "abc". metaData is null
			// when the manifest declares no meta-data, so this line needs at least one entry to be
			// declared.
			int channelId = appInfo.metaData.getInt("UMENG_CHANNEL");
			if (channelId == 0) {
				unionId = appInfo.metaData.getString("UMENG_CHANNEL");
			} else {
				unionId = String.valueOf(channelId);
			}
			Log.v("unionId", unionId);
			
			//获取版本号
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(RoN.actInstance.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			// versionName comes from the manifest no matter which flag the lookup passed. It is
			// sent to TalsaRen.init below.
			String versionName = pinfo.versionName;
			Log.v("versionName", versionName);
			
			// 初始化sdk
			TalsaRen.init(ctx, "th", "920004",versionName,
					unionId, "", "Talsaren_Thailand_Android", false,
					new TalsaRen.IInitCallbackListener() {
						@Override
						public void onComplete(int code, String message) {
							// Code 0 only logs. No native callback tells the game that init
							// finished.
							if (code == 0) {
								Log.v("En——InitSDK", "En--InitSDK\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u754c\ufffd\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u59d0\ufffd\u254b\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u754c\ufffd\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u754c\ufffd\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u754c\ufffd\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u754c\ufffd\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u65a4\u62f7");
							} else {
								Log.v("En--InitSDK", "En--InitSDK\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u754c\ufffd\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u59d0\ufffd\u254b\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u754c\ufffd\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u59d0\ufffd\ufffd\u951f\u85c9\u5632\u951f\u59d0\ufffd\u2605\u62f7\ufffd\ufffd\ufffd\u7ee8\u5321\u62f7\u951f\u65a4\u62f7\ufffd\ufffd\ufffd\u951f\ufffd");
								// A non-zero init code calls initSDK again 5 seconds later, so
								// initialisation repeats until the SDK reports 0.
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										// This calls the outer initSDK, so each retry repeats both
										// manifest lookups and registers a fresh listener.
										initSDK();
									}
								}, 5000);
							}
						}
					});
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is only printed. Unlike a non-zero init code, it schedules
			// no retry.
			e.printStackTrace();
		}
	}
	

	@Override
	public int getPlatformID() {
		return msiChanelID;
	}

	@Override
	public void doLogin() {
		Log.v("Sdk_thai","doLogin");
		// Unlike the other account methods, this calls TalsaRen straight from the caller's thread
		// without runOnUiThread. TalsaRen shows its own login screen and reports back through this
		// listener.
		TalsaRen.lemonLoginCenter(ctx,new TalsaRen.ILemonLoginCenterListener() {
			@Override
			public void onComplete(String type, int code, String msg, String data) {
				// The login type is only logged and plays no part in the result sent to the game.
				Log.i(">>>>>>type:", type);
				if (code == 0) {
					Log.i(">>>>>>data:", data);
					try {
						// 登录成功，返回登录数据
						JSONObject jsonObject = TalsaRenUtil.parseJson(data);
						// If any of the four keys is missing, getString or getInt throws
						// JSONException. The catch below only prints it, so the game then gets
						// neither a login nor a message callback.
						String user_id = jsonObject.getString("user_id");
						String user_name = jsonObject
								.getString("user_name");
						String sign = jsonObject.getString("sign");
						Log.i(">>>>>>user_id:", user_id);
						Log.i(">>>>>>user_name:", user_name);
						Log.i(">>>>>>sign:", sign);
						int need = jsonObject.getInt("need_bind");
						// Unlike the other flows, need_bind stays an int here. It reaches the
						// native layer as the type argument, and sign is sent in the sid position.
						OnloginOK(user_id,sign,user_name,need);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {// 返回失败
					Log.i(">>>>>>code:", String.valueOf(code));
					Log.i(">>>>>>message:", msg);
					// The message is copied into a final local so the anonymous Runnable can
					// capture it. The same pattern repeats in every failure branch below.
					final String mes = msg;
					Cocos2dxGLSurfaceView.getInstance().queueEvent(
							new Runnable() {
								@Override
								public void run() {
									RoN.nativeMessageCallback(mes);
								}
							});
				}
			}
		});
	}
	
	@Override
	public void doLoginOut() {
	}

	@Override
	public void switchAccount() {
		// Switching accounts just reopens the login screen. doLoginOut does nothing, so no logout
		// step comes first.
		doLogin();
	}

	@Override
	public boolean toOfficeUser() {
		// Always true for this channel, with no check made.
		return true;
	}

	@Override
	public void showPausePage() {
	}

	@Override
	public void feedBack() {
	}

	@Override
	public void gotoCenter() {
		Log.v("Sdck_duoku","gotoCenter");
	}

	@Override
	public void gotoBBS() {
	}

	@Override
	public void share(int type) {
	}

	@Override
	public void buy(String orderID, String productId, String productName,
			float productPrice, float productOrginalPrice, int count) {
	}

	@Override
	public void destroy() {
		// Closes the SDK session and then removes the floating view that sendGameServiceIdToMogoo
		// creates.
		TalsaRen.lemonSDKonDestory(ctx);
		TalsaRen.removeFlowView(ctx);
	}

	@Override
	public void bindAccount() {
		
	}

	@Override
	public void tellLoginServerUrl(String url) {
	}

	@Override
	public void showQuitPage() {
	}

	@Override
	public boolean isUMengUpdate() {
		return false;
	}
	

	@Override
	public void onActResume() {
		// Only resume is forwarded to TalsaRen. onActPause and onActStop do nothing.
		TalsaRen.lemonSDKonResume(ctx);
	}

	@Override
	public void onActPause() {
	}

	@Override
	public void onActStop() {
	}

	@Override
	public void registUser(final String name, final String pass) {
		// Only the name is logged. The password goes to TalsaRen and is also sent back to the game
		// in the success callback.
		Log.i(">>>>>>registUser:", name);
		// Moves the TalsaRen call onto the main thread. If the caller is already on it,
		// runOnUiThread runs the Runnable at once.
		RoN.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalsaRen.regist(ctx, name, pass,new TalsaRen.ILoginListener() {
					@Override
					public void onComplete(int code, String message,String data) {
						if (code == 0) {
							Log.i(">>>>>>data:", data);
							try {
								JSONObject jsonObject = TalsaRenUtil
										.parseJson(data);
								final String user_id = jsonObject
										.getString("user_id");
								final String user_name = jsonObject
										.getString("user_name");
								final String sign = jsonObject
										.getString("sign");
								int need = jsonObject.getInt("need_bind");
								// The native callbacks take need_bind as a string, so the int is
								// turned into text, for example 1 becomes "1".
								final String need_bind = "" + need;
								Log.i(">>>>>>user_id:", user_id);
								Log.i(">>>>>>user_name:", user_name);
								Log.i(">>>>>>sign:", sign);
								Log.i(">>>>>>need_bind:",need_bind);
								// 登录数据，回调给游戏层
								Cocos2dxGLSurfaceView.getInstance()
										.queueEvent(new Runnable() {
											@Override
											public void run() {
												// pass is the caller's own argument, not a value
												// read from the response. The game gets back exactly
												// what it submitted.
												RoN.nativeRegistCallback(user_id,
														user_name, pass, sign,
														need_bind);
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {// 返回失败
							Log.i(">>>>>>code:", String.valueOf(code));
							Log.i(">>>>>>message:", message);
							final String mes = message;
							Cocos2dxGLSurfaceView.getInstance().queueEvent(
									new Runnable() {
										@Override
										public void run() {
											RoN.nativeMessageCallback(mes);
										}
									});
						}
					}
				});
			}
		});
	}

	@Override
	public void loginUser(final String name, final String pass) {
		Log.i(">>>>>>loginUser:", name);
		RoN.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same path as registUser, but it calls TalsaRen.login and reports success through
				// nativeLoginCallback.
				TalsaRen.login(ctx, name, pass,new TalsaRen.ILoginListener() {
					@Override
					public void onComplete(int code, String message,String data) {
						if (code == 0) {
							Log.i(">>>>>>data:", data);
							try {
								JSONObject jsonObject = TalsaRenUtil
										.parseJson(data);
								final String user_id = jsonObject
										.getString("user_id");
								final String user_name = jsonObject
										.getString("user_name");
								final String sign = jsonObject
										.getString("sign");
								Log.i(">>>>>>user_id:", user_id);
								Log.i(">>>>>>user_name:", user_name);
								Log.i(">>>>>>sign:", sign);
								int need = jsonObject.getInt("need_bind");
								final String need_bind = "" + need;
								// 登录数据，回调给游戏层
								Cocos2dxGLSurfaceView.getInstance()
										.queueEvent(new Runnable() {
											@Override
											public void run() {
												RoN.nativeLoginCallback(user_id,
														user_name, pass, sign,
														need_bind);
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {// 返回失败
							Log.i(">>>>>>code:", String.valueOf(code));
							Log.i(">>>>>>message:", message);
							final String mes = message;
							Cocos2dxGLSurfaceView.getInstance().queueEvent(
									new Runnable() {
										@Override
										public void run() {
											RoN.nativeMessageCallback(mes);
										}
									});
						}
					}
				});
			}
		});
	}

	@Override
	public void bindUser(final String name, final String pass,
			final String uuid) {
		Log.i(">>>>>>binduuid:", name);
		RoN.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Links the account given by name and pass to the uuid. Success goes to
				// nativeBindCallback with the same string fields as login and register.
				TalsaRen.bind(ctx, name, pass, uuid,new TalsaRen.IBindAccountListener(){

					@Override
					public void onComplete(int code, String message,String data) {
						if (code == 0) {
							Log.i(">>>>\ufffd\ufffd\ufffd\ufffd\ufffd\u3086\ufffd\u70fd\ufffd\ufffd\u6d60\ufffd\u951f\u65a4\u62f7\u5a34\ufffd\u951f\u4ecb\ufffd\ufffd\ufffd\ufffd\u3086\ufffd\u51e4\u62f7\u951f\u65a4\u62f7\ufffd\ufffd\ufffd\u951f\ufffdbinddata:", data);
							try {
								JSONObject jsonObject = TalsaRenUtil
										.parseJson(data);
								final String user_id = jsonObject
										.getString("user_id");
								final String user_name = jsonObject
										.getString("user_name");
								final String sign = jsonObject
										.getString("sign");
								int need = jsonObject.getInt("need_bind");
								final String need_bind = "" + need;
								// 登录数据，回调给游戏层
								Cocos2dxGLSurfaceView.getInstance()
										.queueEvent(new Runnable() {
											@Override
											public void run() {
												RoN.nativeBindCallback(user_id,
														user_name, pass, sign,
														need_bind);
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {// 返回失败
							Log.i(">>>>>>code:", String.valueOf(code));
							Log.i(">>>>>>message:", message);
							final String mes = message;
							Cocos2dxGLSurfaceView.getInstance().queueEvent(
									new Runnable() {
										@Override
										public void run() {
											RoN.nativeMessageCallback(mes);
										}
									});
						}
					}
					
				});
			}
		});
	}

	@Override
	public void guestLogin(final String uuid) {
		Log.i(">>>>>>guestuuid:", uuid);
		RoN.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Guest login registers or logs in by uuid alone. No password exists, so the
				// native callback carries one fewer argument than the login and register
				// callbacks.
				TalsaRen.autoRegist(ctx, uuid,new TalsaRen.ILoginListener() {
					@Override
					public void onComplete(int code, String message,String data) {
						if (code == 0) {
							Log.i(">>>>>>guestdata:", data);
							try {
								JSONObject jsonObject = TalsaRenUtil
										.parseJson(data);
								final String user_id = jsonObject
										.getString("user_id");
								final String user_name = jsonObject
										.getString("user_name");
								final String sign = jsonObject
										.getString("sign");
								int need = jsonObject.getInt("need_bind");
								final String need_bind = "" + need;
								Log.i(">>>>>>user_id:", user_id);
								Log.i(">>>>>>user_name:", user_name);
								Log.i(">>>>>>sign:", sign);
								// 登录数据，回调给游戏层
								Cocos2dxGLSurfaceView.getInstance()
										.queueEvent(new Runnable() {
											@Override
											public void run() {
												RoN.nativeGuestLoginCallback(user_id,
														user_name, sign,
														need_bind);
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {// 返回失败
							Log.i(">>>>>>code:", String.valueOf(code));
							Log.i(">>>>>>message:", message);
							final String mes = message;
							Cocos2dxGLSurfaceView.getInstance().queueEvent(
									new Runnable() {
										@Override
										public void run() {
											RoN.nativeMessageCallback(mes);
										}
									});
						}
					}
				});
			}
		});
	}

	@Override
	public void guestLoginSecond(final String uuid) {
		Log.i(">>>>>>guestSeconduuid:", uuid);
		RoN.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Makes the same autoRegist call as guestLogin. Only the native callback differs,
				// nativeGuestSecondCallback, which lets the game tell the two requests apart.
				TalsaRen.autoRegist(ctx, uuid,new TalsaRen.ILoginListener() {
					@Override
					public void onComplete(int code, String message,String data) {
						if (code == 0) {
							Log.i(">>>>>>guestdata:", data);
							try {
								JSONObject jsonObject = TalsaRenUtil.parseJson(data);
								final String user_id = jsonObject.getString("user_id");
								final String user_name = jsonObject.getString("user_name");
								final String sign = jsonObject.getString("sign");
								int need = jsonObject.getInt("need_bind");
								final String need_bind = "" + need;
								Log.i(">>>>>>user_id:", user_id);
								Log.i(">>>>>>user_name:", user_name);
								Log.i(">>>>>>sign:", sign);
								Cocos2dxGLSurfaceView.getInstance().queueEvent(
										new Runnable() {
											@Override
											public void run() {
												RoN.nativeGuestSecondCallback(user_id,user_name, sign,need_bind);
											}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {// 返回失败
							Log.i(">>>>>>code:", String.valueOf(code));
							Log.i(">>>>>>message:", message);
							final String mes = message;
							Cocos2dxGLSurfaceView.getInstance().queueEvent(
									new Runnable() {
										@Override
										public void run() {
											RoN.nativeMessageCallback(mes);
										}
									});
						}
					}
				});
			}
		});
	}

	@Override
	public void changeUser(final String name,  final String pass, final String newPass) { 
		RoN.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The SDK receives the new password before the old one, while this method takes
				// pass before newPass. Keep this order when editing either signature.
				TalsaRen.changePwd(ctx, name, newPass, pass,new TalsaRen.IChangePwdListener(){

					@Override
					public void onComplete(int code, String message) {
						if (code == 0) {
						//修改密码返回成功
						Cocos2dxGLSurfaceView.getInstance()
						.queueEvent(new Runnable() {
							@Override
							public void run() {
								// The success response carries no data to parse. The game gets the
								// name and the new password it asked for, so it can store them.
								RoN.nativeChangeCallback(name, newPass);
								}
							});
						} else {// 返回失败
							Log.i(">>>>>>code:", String.valueOf(code));
							Log.i(">>>>>>message:", message);
							final String mes = message;
							Cocos2dxGLSurfaceView.getInstance().queueEvent(
									new Runnable() {
										@Override
										public void run() {
											RoN.nativeMessageCallback(mes);
										}
									});
						}
					}
			
				});
			}
		});
	}

	@Override
	public void buyForLemon(String serverId, String orderId) {
	}

	@Override
	public void buyForLemonTwan(final String serverId, final String productName, final String orderId, final float amount) {
		Log.i(">>>>>>productName:", orderId);
		Log.i(">>>>>>amount:", amount+"");
		RoN.actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the order id, product name and server id reach the purchase call. amount is
				// just logged above.
				TalsaRen.webPurchase(ctx, orderId, productName, serverId, new TalsaRen.IPurchaseListener(){

					@Override
					public void onComplete(int code, String message) {
						if (code == 0) {
								Log.i(">>>>>>login OK:", String.valueOf(code));
								// Both purchase outcomes call RoN directly on the listener's
								// thread, without the queueEvent hop the account callbacks use.
								// The message is logged only when there is an error.
								RoN.OnBuyOK();
						} else {// 返回失败
							RoN.OnBuyErr();
							Log.i(">>>>>>code:", String.valueOf(code));
							Log.i(">>>>>>message:", message);
						}
					}
					
				});
			}
		});
		
	}
	
	@Override
	public void sendGameServiceIdToMogoo(final String serviceId) {
		Log.i("sendGameServiceIdToMogoo::serviceId ", serviceId);
		Log.i("OnloginOK serverid = ", serviceId);
		// Creates the floating view for the given server id. Its result code is ignored, and
		// destroy removes the view.
		TalsaRen.createFlowView(ctx, serviceId,new TalsaRen.ILemonFloatViewListener() {
			
			@Override
			public void oncomplete(int code, String message) {
			}
		});
	}
}
