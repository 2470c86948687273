/*
 * Bridges a Unity game to a channel SDK. Unity calls the public methods here for login, payment,
 * sharing, push and data submission, and most of them post their work to the SDK's main thread.
 * The listener registered in initSDK turns SDK events back into UnitySendMessage calls. Login
 * takes two steps: the SDK's login or account-switch result goes to YhtLoginTask, and onYhtResult
 * reports the outcome to the game, with isSwitching choosing between the login and switch
 * callbacks. Startup runs initSDK and then initYht, and the version check and the game's init call
 * meet on the activity's lock before CheckUpdateComplete is sent.
 */
package com.dorvafen.xsanguo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorvafen.unisdk.EnumCallback;
import com.dorvafen.unisdk.IUniSDKListener;
import com.dorvafen.unisdk.LoginResult;
import com.dorvafen.unisdk.PayParams;
import com.dorvafen.unisdk.SDKTools;
import com.dorvafen.unisdk.ShareParams;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.UserExtraData;
import com.dorvafen.unisdk.plugin.UniPay;
import com.dorvafen.unisdk.plugin.UniPush;
import com.dorvafen.unisdk.plugin.UniShare;
import com.dorvafen.unisdk.plugin.UniUpdate;
import com.dorvafen.unisdk.plugin.UniUser;
import com.dorvafen.unisdk.tools.DebugTools;
import com.dorvafen.unisdk.yht.YhtLoginResult;
import com.dorvafen.unisdk.yht.YhtLoginTask;
import com.dorvafen.xsanguo.task.IVersionListener;
import com.dorvafen.xsanguo.task.IYhtResponseListener;
import com.dorvafen.xsanguo.task.VersionCheck;
import com.dorvafen.xsanguo.task.YhtResponse;
import com.dorvafen.xsanguo.task.YhtService;
import com.dorvafen.xsanguo.voice.ResVoice;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * The single progress dialog shown during login; null means none is showing, and
	 * showProgressDialog and hideProgressDialog keep it that way.
	 */
	private ProgressDialog loadingDialog = null;

	private static final String APP_ID = "45";
	private static final String OS_TYPE = "6";
	/**
	 * Set by onSwitchAccount(LoginResult), cleared by onLoginResult and after each onYhtResult, so
	 * the next Yht result is reported as either an account switch or a plain login.
	 */
	private boolean isSwitching = false;
	/**
	 * isInited and isCheckUpdate record the two halves of the startup handshake; both are read and
	 * written while holding the activity's lock.
	 */
	private boolean isInited = false;
	private boolean isCheckUpdate = false;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned first, so XSanguoUtils already holds this activity when the SDK, Yht and voice
		// setup below run.
		XSanguoUtils.activity = this;
		trustCA(null);
		super.onCreate(savedInstanceState);

		// setSystemUiVisibility needs API 11, hence the version guard; 0 clears every system UI
		// visibility flag before the fullscreen window flag is set.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// initSDK registers the listener and starts the SDK; the Yht request and version check
		// begin only after that.
		initSDK();
		initYht();
		
		// pass the launch intent on to the SDK
		XSanguoUtils.error("onCreate(Bundle savedInstanceState)   .....newIntent");
		UniSDK.getInstance().onNewIntent(getIntent());		
		ResVoice.init();
	}

	/**
	 * Loads every .crt or .cer file in the given assets directory into a CustomX509TrustManager,
	 * then installs a TLS context built on it as the default socket factory for later
	 * HttpsURLConnection connections. Any failure, such as a missing directory or an unreadable
	 * certificate, is rethrown unchecked.
	 */
	public void trustCA(String dirInAssets) {		
	   
	    try {
	        // a null directory keeps the platform's default certificate validation
	        if(dirInAssets == null){
	        	return;
	        }
	        CustomX509TrustManager tm = new CustomX509TrustManager();
	        for(String file : this.getAssets().list(dirInAssets)) {   
	            if(file.endsWith(".crt") || file.endsWith(".cer")) {
	            	// list returns bare file names, so the directory is prefixed again to open
	            	// each asset.
	            	tm.addCertificate(file, this.getAssets().open(dirInAssets + "/" + file));
	            }
	        }
	        tm.reloadTrustManager();
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { tm }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			Log.d("JavaSSLHelper", "Default SSL Socket set.");			
		} catch(Exception ex) {
		    throw new RuntimeException(ex);
		}
	}
	
	
	/**
	 * Instantiates a class by name through its constructor that takes an Activity, passing this
	 * activity. Any failure (unknown class, no such constructor, or a constructor that throws) is
	 * printed and yields null, so callers must check for null.
	 */
	public Object getPlugin(String pluginClassName)
	{
		try
		{
		Class<?> pluginClass = Class.forName(pluginClassName);
		Constructor<?> constructor = pluginClass.getDeclaredConstructor(Activity.class);    
		return constructor .newInstance(this);  
		}
		catch(Exception e)
		{
		e.printStackTrace();
		return null;
		}
	}
		
		
	/**
	 * Registers the listener that turns SDK events into toasts or Unity messages, then starts the
	 * SDK; registering first lets init report through this listener.
	 */
	private void initSDK(){
		UniSDK.getInstance().setSDKListener(new IUniSDKListener() {
			
			@Override
			public void onResult(int code, final String message) {
				// Only codes 0, 2, 29, 30 and 31 are acted on, and any other code is ignored.
				// Codes 0 and 2 show fixed string resources, 29 shows the SDK's own message, and
				// 30 and 31 forward to Unity.
				switch(code) {
				case 0:
					
					UniSDK.getInstance().runOnMainThread(new Runnable() {
						
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							Toast.makeText(MainActivity.this, ResourceHelper.getIdentifier(MainActivity.this, "R.string.network_fail"), Toast.LENGTH_SHORT).show();
							
						}
					});
					
					break;
					
				case 2:
					UniSDK.getInstance().runOnMainThread(new Runnable() {
						
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							Toast.makeText(MainActivity.this, ResourceHelper.getIdentifier(MainActivity.this, "R.string.SDK_init_fail"), Toast.LENGTH_SHORT).show();
							
						}
					});
					break;
					
				case 29:
					UniSDK.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					});
					break;
					
				case 30:
					sendCallback(EnumCallback.OnUserLogout, "");
					break;
					
				case 31:
					sendCallback(EnumCallback.OnCallbackLua, message);
					break;

				}
				
			}
			
			@Override
			public void sendCallback(EnumCallback type, final String message) {
				Log.e("UniSDK", String.valueOf(type));
				UnityPlayer.UnitySendMessage("(singleton)", String.valueOf(type), message);
			}

			@Override
			public void onLoginResult(final LoginResult loginResult) {
				Log.e("UniSDK", "Got the login result");
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgressDialog(MainActivity.this, getResources().getString(ResourceHelper.getIdentifier(MainActivity.this, "R.string.login_wait")));
						isSwitching=false;
						YhtLoginTask.login(MainActivity.this,loginResult);
					}
				});
			}
			
			@Override
			public void onYhtResult(LoginResult loginResult,final YhtLoginResult yhtLoginResult) {
				if(!isSwitching){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog(MainActivity.this);
							Toast.makeText(MainActivity.this,getResources().getString(ResourceHelper.getIdentifier(MainActivity.this, "R.string.login_success")), Toast.LENGTH_SHORT).show();
						}
						});
					sendCallback(EnumCallback.OnMFPlatformLoginSuc, encodeLoginResult(loginResult, yhtLoginResult));
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog(MainActivity.this);
							Toast.makeText(MainActivity.this,getResources().getString(ResourceHelper.getIdentifier(MainActivity.this, "R.string.switch_success")), Toast.LENGTH_SHORT).show();
						}
						});
					sendCallback(EnumCallback.OnUserSwitchAccountSuc, encodeLoginResult(loginResult, yhtLoginResult));
				}
				isSwitching=false;
			}

			@Override
			public void onSwitchAccount() {
				sendCallback(EnumCallback.OnUserSwitchAccount, "");
			}

			@Override
			public void onLogout() {
				sendCallback(EnumCallback.OnUserLogout, "");
			}
			@Override
			public void onSwitchAccount(LoginResult loginResult) {
				isSwitching=true;
				YhtLoginTask.login(MainActivity.this,loginResult);
			}
			
		});
		UniSDK.getInstance().init(this);
	}
	
	/**
	 * Merges the channel login and the Yht login into one JSON string for the game, adding the app
	 * id, the device MAC and two UniUser.isSupport flags. Any exception, including one from a null
	 * argument, returns "" instead, so the game can receive an empty payload.
	 */
	public String encodeLoginResult(LoginResult loginResult,YhtLoginResult yhtLoginResult)
	{
		try 
		{
			JSONObject json = new JSONObject();
			json.put("appid", UniSDK.getInstance().getAppID());
			json.put("channel", loginResult.getChannel());
			json.put("logintype",loginResult.getLogintype());
			json.put("mac", SDKTools.getMacAddress(this));
			json.put("username", yhtLoginResult.getUsername());
			json.put("channel_username", yhtLoginResult.getChannel_username());
			json.put("sign", yhtLoginResult.getToken());
			json.put("time", yhtLoginResult.getTime());
			json.put("sdkExit", UniUser.getInstance().isSupport(6));
			json.put("sdkUserCenter", UniUser.getInstance().isSupport(7));
			
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return "";
	}


	
	public int getAppId()
	{			
		return UniSDK.getInstance().getAppID();
	}
	
	public String getMacAddr()
	{
		return SDKTools.getMacAddress(this);
	}
		
	/**
	 * isSupportExit and isSupportUserCenter give the same flags as sdkExit and sdkUserCenter in
	 * encodeLoginResult, for the game to query directly.
	 */
	public boolean isSupportExit()
	{
		return UniUser.getInstance().isSupport(6);
	}
	
	public boolean isSupportUserCenter()
	{
		return UniUser.getInstance().isSupport(7);
	}
	
	/**
	 * Like the other user actions, exit is posted to the SDK's main thread rather than run on the
	 * calling thread.
	 */
	public void exitSDK()
	{
		UniSDK.getInstance().runOnMainThread(new Runnable() {			
			@Override
			public void run() {
				UniUser.getInstance().exit();
			}
		});
		
	}
	


	/**
	 * init and the version check can finish in either order. Each side checks the other's flag under
	 * the activity's lock, so CheckUpdateComplete is sent once both have happened.
	 */
	public synchronized void init(){	
		isInited = true;
		Log.e("UniSDK_XSG", "now to init....");
		if(isCheckUpdate){
			UniSDK.getInstance().sendCallback(EnumCallback.CheckUpdateComplete, "true");
		}
	}

	/**
	 * Starts the Yht request. A response runs the version check on the UI thread; a failure shows
	 * a version_check_fail toast and sends no CheckUpdateComplete from here.
	 */
	public void initYht(){
		Log.e("UniSDK_XSG", "now to init yht....");
		YhtService.submit(this, new IYhtResponseListener() {
			@Override
			public void onYhtResponse(final YhtResponse res) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						VersionCheck.checkVersion(MainActivity.this, res, new IVersionListener() {
							@Override
							public void onVersionOK() {
								// If the version check finishes first, it only records the result.
								// init sends the callback later. Both sides hold the activity's lock.
								synchronized (MainActivity.this) {
									if(isInited)
										UniSDK.getInstance().sendCallback(EnumCallback.CheckUpdateComplete, "true");
									else
										isCheckUpdate = true;
								}
							}
						});
					}
				});
			}
			@Override
			public void onYhtFailed(String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this,  getResources().getString(ResourceHelper.getIdentifier(MainActivity.this, "R.string.version_check_fail")), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Every key is required: a missing key or a value of the wrong type throws, and the null
	 * result makes showPayUI show a charge_fail toast instead of paying. price, buyNum, coinNum
	 * and roleLevel are read as ints, and the other keys as strings.
	 */
	private PayParams decodePayParams(String ext)
	{
		try {
			JSONObject json = new JSONObject(ext);
			PayParams params = new PayParams();
			params.setProductId(json.getString("productId"));
			params.setProductName(json.getString("productName"));
			params.setSdkUserID(json.getString("sdkUserID"));
			params.setPrice(json.getInt("price"));
			params.setBuyNum(json.getInt("buyNum"));
			params.setCoinNum(json.getInt("coinNum"));
			params.setServerId(json.getString("serverId"));
			params.setServerName(json.getString("serverName"));
			params.setRoleId(json.getString("roleId"));
			params.setRoleName(json.getString("roleName"));
			params.setRoleLevel(json.getInt("roleLevel"));
			params.setVip(json.getString("vip"));
			params.setExtension(json.getString("extension"));
			
			return params;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	
	/**
	 * Parsing happens inside the posted runnable, so the failure toast is shown from the same
	 * main-thread task.
	 */
	public void showPayUI(final String payParams){
		UniSDK.getInstance().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				PayParams params = decodePayParams(payParams);
				if(params!=null){
					UniPay.getInstance().pay(params);
				}else{
					Toast.makeText(MainActivity.this, getResources().getString(ResourceHelper.getIdentifier(MainActivity.this, "R.string.charge_fail")),Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	public void login() {
		UniSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				UniUser.getInstance().login();
			}
		});
	}
	
	public void loginFacebook() {
		UniSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				UniUser.getInstance().loginFacebook();
			}
		});
	}
	
	public void loginCustom(final String params){
		UniSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				UniUser.getInstance().loginCustom(params);
			}
		});
	}
	
	public void enterUserCenter(){
		UniSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				UniUser.getInstance().enterUserCenter();
			}
		});
	}
	
	public void logout(){
		UniSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				UniUser.getInstance().logout();
			}
		});
	}
	
	public void switchAccount(){
		UniSDK.getInstance().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				UniUser.getInstance().switchAccount();
			}
		});
	}
	
	/**
	 * All eight keys are required; because only JSONException is caught, a missing key drops the
	 * submission and leaves only a stack trace. roleLevel is read as a string and serverID as an
	 * int.
	 */
	public void submitExtraData(final String extraJsonData){
		UniSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(extraJsonData);
					UserExtraData data = new UserExtraData();
					data.setDataType(json.getInt("dataType"));
					data.setRoleID(json.getString("roleID"));
					data.setRoleName(json.getString("roleName"));
					data.setRoleLevel(json.getString("roleLevel"));
					data.setServerID(json.getInt("serverID"));
					data.setServerName(json.getString("serverName"));
					data.setRoleCreateTime(json.getString("roleCreateTime"));
					data.setRoleLevelUpTime(json.getString("roleLevelUpTime"));
					
					UniUser.getInstance().submitExtraData(data);
					
					Log.e("UniSDK", "Submit Extra Data ." + extraJsonData);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * With no share plugin the answer is false. A null or empty platform only asks whether sharing
	 * exists at all, so it returns true; otherwise the name must exactly match one entry of
	 * supportPlatforms().
	 */
	public boolean supportShare(String platform){
		UniShare share = UniShare.getInstance();
		if (share == null){
			return false;
		}
		
		if (platform == null || platform.isEmpty()) {
			return true;
		}
		
		return Arrays.asList(share.supportPlatforms()).contains(platform);
	}
	
	/**
	 * title and content are required, while transaction, url and imgUrl are copied only when
	 * present; a parse error prints the trace and nothing is shared.
	 */
	public void share(final String shareJson){
		UniSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(shareJson);
					ShareParams params = new ShareParams();
					params.setTitle(json.getString("title"));
					params.setContent(json.getString("content"));
					if (json.has("transaction")){
						params.setTransaction(json.getString("transaction"));
					}
					if (json.has("url")){
						params.setUrl(json.getString("url"));	
					}
					
					if (json.has("imgUrl")){
						params.setImgUrl(json.getString("imgUrl"));
					}
					UniShare.getInstance().share(params);
					Log.e("UniSDK", "Share:" + shareJson);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Parses the JSON the same way as share, then passes the chosen platform name through to
	 * UniShare.shareTo.
	 */
	public void shareTo(final String platform,final String shareJson){
		UniSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(shareJson);
					ShareParams params = new ShareParams();
					params.setTitle(json.getString("title"));
					params.setContent(json.getString("content"));
					if (json.has("transaction")){
						params.setTransaction(json.getString("transaction"));
					}
					if (json.has("url")){
						params.setUrl(json.getString("url"));	
					}
					
					if (json.has("imgUrl")){
						params.setImgUrl(json.getString("imgUrl"));
					}
					UniShare.getInstance().shareTo(platform, params);
					Log.e("UniSDK", "Share to "+platform+":" + shareJson);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * Returns DebugTools memory figures as JSON, or null if building it fails, unlike
	 * encodeLoginResult, which returns "".
	 */
	public String getDebugInfo(){
		try {
			JSONObject json = new JSONObject();
			json.put("totalMemory", DebugTools.getTotalMemory());
			json.put("usedMemory", DebugTools.getUsedMemory());
			json.put("currAppMemory", DebugTools.getCurrAppTotalMemory(MainActivity.this));
			
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	
	@Override
	public void onBackPressed() {
		// The SDK sees the back press first, and the default back handling still runs afterwards.
		UniSDK.getInstance().onBackPressed();
		super.onBackPressed();
	}
	
	public boolean CheckAppUpdate()
	{
		return UniUpdate.getInstance().update();
	}

	public void startPush(final String alias)
	{
		UniPush.getInstance().addAlias(alias);
		UniPush.getInstance().startPush();
	}
	
	public int getChannel(){
		return UniSDK.getInstance().getSDKChannel();
	}
	
	public String getChannelName() {
		return UniSDK.getInstance().getCurrChannelName();
	}
	
	public void scheduleNotification(String content)
	{
		UniPush.getInstance().scheduleNotification(content);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Like the other lifecycle overrides, this forwards the event to UniSDK before calling
		// super, so the SDK handles it ahead of the Unity player.
		UniSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {		
		UniSDK.getInstance().onPause();
		super.onPause();
	}

	@Override
	public void onResume() {		
		UniSDK.getInstance().onResume();
		super.onResume();
	}

	@Override
	public void onNewIntent(Intent intent) {
		UniSDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	public void onStart() {
		UniSDK.getInstance().onStart();
		super.onStart();
	}
	@Override
	public void onStop() {
		UniSDK.getInstance().onStop();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {

		UniSDK.getInstance().onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onRestart() {
		
		UniSDK.getInstance().onRestart();
		super.onRestart();
	}
	
	/**
	 * Ignores the call while a dialog is already showing, so repeated login results don't stack
	 * dialogs; the dialog is indeterminate and the user can cancel it.
	 */
	private void showProgressDialog(Activity activity, String hint) {
		if (loadingDialog != null) {
			return;
		}
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage(hint);

		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		loadingDialog.show();
	}

	/**
	 * Dismisses the dialog and clears the field so the next showProgressDialog builds a new one;
	 * with no dialog showing it does nothing.
	 */
	private void hideProgressDialog(Activity activity) {
		if (loadingDialog == null) {
			return;
		}
		loadingDialog.dismiss();
		loadingDialog = null;
	}
}
