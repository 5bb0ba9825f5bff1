/*
 * Serves as the static entry point of the SDK, keeping one shared state in static fields: context,
 * game key, service mode, store type, login platform, user and device objects, and per-mode server
 * URLs. initSDK should run first because it sets the context, reads cached and manifest settings,
 * starts billing and fetches the server-info JSON that fills the platform, support and coupon URLs
 * for each mode. The host activity forwards its lifecycle and onActivityResult calls here, and
 * they are routed to the Google Play, Facebook, Google IAP and ONE store helpers. Most other
 * public methods delegate to GPManager, GPBilling, GPPush, GPPromotion or GPGameServices, and
 * results come back through the GPMainListener set by the host.
 */
package com.ralvatix.interfaces;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.ralvatix.R;
import com.ralvatix.authentication.GPFacebook;
import com.ralvatix.authentication.GPGooglePlay;
import com.ralvatix.core.GPConfig;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPNetwork;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.gamsservices.GPGameServices;
import com.ralvatix.gamsservices.GPPlayServices;
import com.ralvatix.iap.GPBilling;
import com.ralvatix.iap.GPGoogleIAP;
import com.ralvatix.iap.GPOnestoreIAP;
import com.ralvatix.layout.BannerTestActivity;
import com.ralvatix.layout.LoginActivity;
import com.ralvatix.layout.LogoActivity;
import com.ralvatix.notification.GPPush;
import com.ralvatix.promotion.GPPromotion;
import com.onestore.iap.api.IapEnum;
import com.unity3d.player.UnityPlayer;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RALVATIX
{
	// 플랫폼
	public static final int LOGIN_GUEST 		= 1000;
	/**
	 * Login platform codes kept in platformType and cached under the platformtype key; the
	 * getPlatformName and getPlatformType helpers translate between these codes, display names and
	 * the server's provider strings.
	 */
	public static final int LOGIN_FACEBOOK 		= 0;
	public static final int LOGIN_GOOGLEPLUS 	= 1;
	public static final int LOGIN_GOOGLEPLAY 	= 1001;

	// IAP 결과
	public static final int PURCHASE_RESULT_ERROR_PREV_TRANSACTION   = -3;

	// 스토어
	public static final int STORE_GOOGLE 	  = 0;
	/**
	 * Store selector read by isGoogleStore; initSDK sets it from its boolean argument and
	 * RestoreIAPPurchases branches on it.
	 */
	public static final int STORE_ONESTORE 	  = 1;

	// 서비스 Mode
	public static final int EServiceModeAlpha 	 = -1;
	/**
	 * Service modes pick which set of server-info URLs the three base-URL getters return; any
	 * other value makes them return an empty string.
	 */
	public static final int EServiceModeBeta 	 =  0;
	public static final int EServiceModeReal 	 =  1;
	public static final int EServiceModeTest 	 =  100;

	// requestcode - iap
	public static final int REQUEST_PURCHASE_IAP 	= 1001;
	/**
	 * Request code whose results go to GPOnestoreIAP in onActivityResult, while
	 * REQUEST_PURCHASE_IAP results go to GPGoogleIAP.
	 */
	public static final int PURCHASE_REQUEST_CODE 	= 2001;

	// requestcode 
	private static final int REQUEST_GPGS 			= 9001;
	/**
	 * Request codes matched in onActivityResult to route Google Play Games and Facebook login
	 * results.
	 */
	private static final int REQUEST_FACEBOOK 		= 64206;
	
	public static String TAG = RALVATIX.class.getSimpleName();
	private static Context mContext = null;
	/**
	 * Single instance returned by initSDK; every member is static, so it carries no state of its
	 * own.
	 */
	private static RALVATIX 	instance = new RALVATIX();
	private static String sdkVersion;
	/**
	 * Set from the package info in setVersion, then replaced in showSDKVersionInfo by the integer
	 * parsed from the sdk_version string resource.
	 */
	private static int    versionCode = 0;
	private static String mGameKey = "";
	private static String mOnestoreID = "";
	private static int    mStoreType = STORE_GOOGLE;
	/**
	 * Number of granted results isAllowedAllPermissions needs before it treats the request as
	 * allowed; set when the permission dialog's confirm button is pressed.
	 */
	private static int 	  permissionCounts = 0;
	private static GPDevice deviceInfo = null;
	private static GPUser 	userInfo = null;
	/**
	 * Snapshot of the user that RestoreLogin copies back into userInfo; it is created in
	 * initInstances, so RestoreLogin needs onCRStart to have run first.
	 */
	public static GPUser userInfoBefore = null;
	/**
	 * Defaults to alpha until initSDK or setServiceMode changes it.
	 */
	private static int  	 mServiceMode = EServiceModeAlpha;
	private static int  	 platformType = GPConfig.EPlatformType.EPlatformTypeNone;

	/**
	 * Set by Login and LoginForLink to tell the login flow whether this login links an account.
	 */
	public static boolean isLoginLink = false;	
	public static boolean isCheckLinked = false;	
	public static boolean isUnityBuild = false;
	public static String  oldPlatformName = "";
	public static String  curPlatformName = "";
	public static String  pushAlertMessage = "";
	
	public static boolean isSupportAllStores = false;
	
	public static boolean isShowAgreemnet = false;	
	/**
	 * True only after checkServerInfo has parsed a ServerInfo array; ShowAgreementView and
	 * InitAgreement fetch the server info again while it is false.
	 */
	public static boolean isGetServerInfo = false;
	/**
	 * Guards the didAgreedTerms callback so it fires at most once per process, even if the cache
	 * check and the agreeTerms response both succeed.
	 */
	private static boolean isAgreement = false;
	
	public static GPGooglePlay mGooglePlay = null;
	
	public static boolean isCallAccountInfoActivity = false;
	public static boolean isShowAccountInfoActivity = false;
	
	public static UnityPlayer	mUnityPlayer = null;
	
	public static boolean isShowActivity = false;

	//
	private static 	String platformUrlAlpha = "";
	private static 	String platformUrlBeta	= "";		
	private static 	String platformUrlReal	= "";		
	private static 	String platformUrlTest	= "";	

	//
	private static 	String supportUrlAlpha = "";
	private static 	String supportUrlBeta	= "";		
	private static 	String supportUrlReal	= "";		
	private static 	String supportUrlTest	= "";	

	//
	private static 	String couponUrlAlpha = "";
	private static 	String couponUrlBeta	= "";		
	private static 	String couponUrlReal	= "";		
	private static 	String couponUrlTest	= "";	

	public static boolean isGoogleStore()
	{
		// True only for STORE_GOOGLE, so any other stored value, ONE store included, counts as
		// non-Google.
		boolean 	isGoogle = false;
		
		if (mStoreType == STORE_GOOGLE)
			isGoogle = true;
		
		return isGoogle;
	}
	
	public static Context getContext()
	{
		return mContext;
	}
	
	public static int getServiceMode()
	{
		return mServiceMode;
	}
	
	public static void setStoreType(int type)
	{
		mStoreType = type;
	}

	public static int getStoreType()
	{
		return mStoreType;
	}

	public static int getPlatformType()
	{
		return platformType;
	}
	
	public static void setPlatformType(int type)
	{
		platformType = type;
	}
	
	public static String getSdkVersion()
	{
		return sdkVersion;
	}

	public static GPDevice getDevice()
	{
		// Lazily created so callers never receive null, even before onCRStart has run
		// initInstances.
		if (deviceInfo == null)
			deviceInfo = new GPDevice();
		
		return deviceInfo;
	}
	
	public static String getPlatformName()
	{
		// Maps the current platformType to a display name, with a fallback text when no known type
		// is set (for example -1 from an unknown provider).
		String name = "Not yet logined.";
		
		if (platformType == LOGIN_GUEST)
			name = "Guest";
		else if (platformType == LOGIN_FACEBOOK)
			name = "Facebook";
		else if (platformType == LOGIN_GOOGLEPLUS)
			name = "Google Plus";
		else if (platformType == LOGIN_GOOGLEPLAY)
			name = "Google Play";
		
		return name;
	}
	
	public static String getPlatformName(String type)
	{
		String name = "Not yet logined.";
		
		// Provider strings used by the server: "1" guest, "3" Facebook, "5" Google Plus, "4"
		// Google Play; type must be non-null or equals throws.
		if (type.equals("1"))
			name = "Guest";
		else if (type.equals("3"))
			name = "Facebook";
		else if (type.equals("5"))
			name = "Google Plus";
		else if (type.equals("4"))
			name = "Google Play";
		
		return name;
	}
	
	public static int getPlatformType(String name)
	{
		// Inverse of getPlatformName(); returns -1 for a name it does not recognise.
		int type = -1;  
		
		if (name.equals("Guest"))
			type = LOGIN_GUEST;
		else if (name.equals("Facebook"))
			type = LOGIN_FACEBOOK;
		else if (name.equals("Google Plus"))
			type = LOGIN_GOOGLEPLUS;
		else if (name.equals("Google Play"))
			type = LOGIN_GOOGLEPLAY;
		
		return type;
	}
	
	public static int getPlatformTypeForProvider(String name)
	{
		// Converts a server provider string to a local platform code: "4" gives LOGIN_GOOGLEPLAY
		// (1001) and an unknown value gives -1.
		int type = -1;  
		
		if (name.equals("1"))
			type = LOGIN_GUEST;
		else if (name.equals("3"))
			type = LOGIN_FACEBOOK;
		else if (name.equals("5"))
			type = LOGIN_GOOGLEPLUS;
		else if (name.equals("4"))
			type = LOGIN_GOOGLEPLAY;
		
		return type;		
	}
	
	public static GPUser getUser()
	{
		if (userInfo == null)
			userInfo = new GPUser();
		
		return userInfo;
	}
	
	public static String getGameKey()
	{
		return mGameKey;
	}
	
	public static String getOnestoreID()
	{
		return mOnestoreID;
	}
	
	public static void setContext(Context context)
	{
		// A null context is ignored, so the previous context stays in place; a non-null one also
		// starts the advertising-id lookup through GPUtil.
		if (context != null)
		{
			mContext = context;
			
			// adid
			GPUtil.getAdvertisingId(context);
		}
	}
	
	public static void setServiceMode(int mode)
	{
		mServiceMode = mode;
	}

	public static void setDeviceInfo(GPDevice info)
	{
		deviceInfo = info;
	}
	
	public static GPMainListener getMainListener()
	{
		return mMainListener;
	}
	
	private static GPMainListener mMainListener;
	public static void setMainListener(GPMainListener listener)
	{
		mMainListener = listener;
	}

	public static void onCRStart(Activity activity)
	{
		// init
		GPLog.pushLog("[RALVATIX] onCRStart - activity : " + activity);
		setContext(activity);	
		initInstances();
		GPPush.initPush(activity);
		
		if (mGooglePlay != null)
			mGooglePlay.onStartHelper();
		
		GPPush.receiveNotification(activity);
		
		// accessTokenPlatform
		String accessToken = GPUtil.getCacheDataString("accesstoken");
		if (accessToken != null && accessToken.length() > 0)
		{
			GPUser user = getUser();
			if (user != null)
			{
				user.accessTokenPlatform = accessToken;
				GPLog.pushLog("[RALVATIX] initSDK - accessTokenPlatform : " + user.accessTokenPlatform);
			}
		}
	}
	
	public static void onCRStop(Activity activity)
	{
		if (mGooglePlay != null)
			mGooglePlay.onStopHelper();
		
		GPLog.pushLog("[RALVATIX] onCRStop - activity : " + activity);
	}
	
	public static void onCRResume(Activity activity)
	{
		// On resume the agreement view is shown again while isShowAgreemnet is still set.
		if (activity != null)
		{
			if (isShowAgreemnet)
				ShowAgreementView();
			
        	GPLog.pushLog("[RALVATIX] onCRResume - activity : " + activity);			
		}
	}
	
	public static void onCRPause(Activity activity)
	{
		if (activity != null)
		{
			GPLog.pushLog("[RALVATIX] onCRPause - activity : " + activity);		
		}
	}
	
	public static void onCRDestroy(Activity activity)
	{
		// Releases billing resources when the host activity is destroyed.
		GPBilling.finishIAP();
	}
	
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns true unless the Google IAP handler reports otherwise; results for Facebook, Play
		// Games and ONE store do not change the returned value.
		boolean ret = true;
		
		GPLog.pushLog("[onActivityResult] requestCode : " + requestCode + " resultCode : " + resultCode + " data : " + data);
		
		if (requestCode == REQUEST_PURCHASE_IAP)
		{
			ret = GPGoogleIAP.onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == REQUEST_FACEBOOK)
		{
			GPFacebook.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == REQUEST_GPGS)
		{
			// Result codes 0 through 10005 count as a failed Play Games login, so RESULT_CANCELED
			// (0) and the games error codes land here, while RESULT_OK (-1) falls through to
			// onStartHelper.
			if (resultCode >= 0 && resultCode <= 10005)
			{
				// When the Play Games client is used on its own (gpgsOnly), the failure is not
				// reported to the main listener.
				if (GPGooglePlay.gpgsOnly)
					return ret;
				
				GPLog.pushLog("[onActivityResult] resultCode : " + resultCode);
				GPLog.pushLog("[onActivityResult] GPGS is not logged in.");

				// A cancel is reported as EResponseCodeLoginCanceled (-3) rather than as 0, and is
				// also logged to the server.
				if (resultCode == Activity.RESULT_CANCELED)
				{
					// getMainListener() must have been set by setMainListener, or this call throws
					// a NullPointerException.
					getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeLoginCanceled);
					
					// login SDK Log
					GPPlatformAPI.sendLog("Login", "[login] google play login is canceled.", null);					
				}
				else
					getMainListener().didFailedLogin(resultCode);
			}	
			else
			{ 
				// The games client, whether a Play Games login or a game service call started it.
				GPManager.getGooglePlay().onStartHelper();
			}
		}
		else if (requestCode == PURCHASE_REQUEST_CODE)
		{
			// 원스토어 스토어
			GPOnestoreIAP.onActivityResult(requestCode, resultCode, data);					
		}
		
		return ret;
	}

	private static void initInstances()
	{
		if (deviceInfo == null)
			deviceInfo = new GPDevice();

		if (userInfo == null)
			userInfo = new GPUser();
		
		if (userInfoBefore == null)
			userInfoBefore = new GPUser();
	}
	
	private static void setVersion(Context context)
	{
		if (context != null)
		{
			PackageInfo pinfo = null;
			
			try
			{
				// A missing package is only logged, and versionCode keeps its earlier value.
				pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			if (pinfo != null)
			{
				versionCode = pinfo.versionCode;
			}
		}
	}	
	
	private static void showSDKVersionInfo()
	{
        // Turns the mode number into a label for the log; an unknown mode logs an empty label.
        String mode = "";
        if(mServiceMode == EServiceModeAlpha)
        {
        	mode = "EServiceModeAlpha";
        }
        else if(mServiceMode == EServiceModeBeta)
        {
        	mode = "EServiceModeBeta";
        }
        else if(mServiceMode == EServiceModeReal)
        {
        	mode = "EServiceModeReal";
        }        
        else if(mServiceMode == EServiceModeTest)
        {
        	mode = "EServiceModeTest";
        }
		
        int major 	= GPConfig.MAJOR_VERSION;
        int minor 	= GPConfig.MINOR_VERSION;
        int patch 	= GPConfig.BUNDLE_VERSION;
        // Needs mContext to be set, and throws NumberFormatException if the sdk_version resource
        // is not an integer.
        versionCode = Integer.parseInt(mContext.getResources().getString(R.string.sdk_version));
        // sdkVersion is built from the GPConfig constants, for example 2, 1 and 5 give "2.1.5".
        sdkVersion = String.format("%d.%d.%d", major, minor, patch);
       
		GPLog.pushLog("--------------------- RALVATIX -----------------------");
		GPLog.pushLog(String.format("SDK Version : %d.%d.%d(%d)", major, minor, patch, versionCode));
		GPLog.pushLog(String.format("Service Mode : %s", mode));
		GPLog.pushLog("---------------------------------------------------");
	}
	
	public static RALVATIX initSDK(String gameKey, int serviceMode, boolean isGoogleStore, Context context)
	{
		// With a null context nothing is initialised and null is returned instead of the shared
		// instance.
		if (context == null)
			return null;
		// init
		mGameKey = gameKey;
		// The context must be stored before showSDKVersionInfo, initOnestore and checkUnityBuild,
		// because each reads it.
		mContext = context;
		mServiceMode = serviceMode;
		mStoreType = isGoogleStore ? STORE_GOOGLE : STORE_ONESTORE;	
		
		// -1 means no platform type was cached, so the current platformType is kept.
		int cachedType = GPUtil.getCacheDataInt("platformtype");
		
		if (cachedType != -1)
		{
			RALVATIX.setPlatformType(cachedType);
		}
		
		isLoginLink = false;
		isCheckLinked = false;
		
		// Play Games login state is reset on each initialisation, so IsLoginedForGameService
		// reports false until a new login.
		GPPlayServices.isLogined = false;
	
		// 버전 표시
		showSDKVersionInfo();
		
		GPLog.pushLog("[RALVATIX] initSDK - gameKey : " + gameKey + " serviceMode : " + serviceMode + " isGoogleStore : " + isGoogleStore + " context : " + context);
		
		// 원스토어 초기화
		initOnestore();
		
		// iap 초기화
		GPBilling.initIAP();
		
		// 유니티 build 여부 검사
		checkUnityBuild();
		
		// The server-info address comes from the ralvatix.serverinfo system property, with a
		// built-in default, and no listener is passed, so only the URL fields and isGetServerInfo
		// change when it completes.
		checkServerInfo(System.getProperty("ralvatix.serverinfo", "https://downloads.example/Field/SDK/info/info.json"), null);
		
		return instance;
	}
	
	public static void initPush(Context context)
	{
		if (context != null)
			GPPush.initPush(context);
	}

	private static void initOnestore()
	{
		try
		{
			ApplicationInfo appinfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			// Reads the ONESTORE_APP_ID manifest meta-data; missing meta-data or a missing key
			// leaves the id as an empty string.
			String appID = appinfo.metaData == null ? null : appinfo.metaData.getString("ONESTORE_APP_ID");

			mOnestoreID = appID == null ? "" : appID;
			GPLog.pushLog("[RALVATIX] initOnestore - ONESTORE_APP_ID : " + mOnestoreID);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	private static void checkUnityBuild()
	{ 
		// Reset first so a failed lookup or missing meta-data leaves the flag false.
		isUnityBuild = false;
		
		try 
		{
			ApplicationInfo appinfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			String buildType = appinfo.metaData == null ? null : appinfo.metaData.getString("BUILD_TYPE");
			
			String key = "UNITY_BUILD";
			
			GPLog.pushLog("[RALVATIX] checkUnityBuild - BUILD_TYPE : " + buildType);
			if (buildType != null)
			{
				if (buildType.equals("UNITY_BUILD"))
				{			
					isUnityBuild = true;
				}
				
				// The UNITY_BUILD cache entry is written whenever any BUILD_TYPE value is present,
				// not only for UNITY_BUILD.
				GPUtil.setCacheDataString(key, "1");					
			}
			
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}	
	}	

	@SuppressLint("NewApi")
	public static boolean checkPermissions()
	{
		boolean isAllowedPermissions = false;
		
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Below API 23 permissions are granted at install time, and false is returned without
		// calling the listener.
		if (currentapiVersion < Build.VERSION_CODES.M)
		{
			GPLog.pushLog("[checkPermissions] currentapiVersion is under API 23.");
    		return false;
		}				
		
		Context context = RALVATIX.getContext();
		if (context == null)
		{
			GPLog.pushLog("[checkPermissions] context is null.");
    		return isAllowedPermissions;
		}
		
		final Activity activity = (Activity) context;
		if (activity == null)
		{
			GPLog.pushLog("[checkPermissions] activity is null.");
    		return isAllowedPermissions;
		}
		
		boolean isAllow = false;
		
		int permissionStateSum = 0; 
		// checkSelfPermission returns 0 when granted and -1 when denied, so the sum is negative as
		// soon as any one of the three permissions is denied, for example -1 when only the camera
		// is denied.
		permissionStateSum += ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		permissionStateSum += ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		permissionStateSum += ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
				
		if (permissionStateSum < 0)
		{
    		GPUtil.setCacheDataBool("permission_allow", false);  
		}
		else
		{
			GPUtil.setCacheDataBool("permission_allow", true);  
			GPLog.pushLog("[checkPermissions] all permissions is allowed.");
		}					
		
		GPLog.pushLog("[checkPermissions] allowCount : " + permissionStateSum);			

		// The decision below reads the flag back from the cache just written, not the local sum.
		isAllow = GPUtil.getCacheDataBool("permission_allow");  
		
		if (isAllow)
		{
			GPLog.pushLog("[checkPermissions] isAllow is true.");
			
			// permission에 대해 결과를 통보해줌
			getMainListener().didAllowedPermissions();			
			
			isAllowedPermissions = true;
		}
		else
		{
			// The dialog cannot be dismissed by touching outside it, so the user either confirms
			// or presses a key.
			AlertDialog.Builder alert = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
			alert.setCancelable(false);
	  
			String message = "게임 이용을 위해 모든 권한을 허용해주세요.\n\n권한을 허용하지 않으시면 정상적인 게임 플레이가 불가능하며 언제든지 디바이스 설정 메뉴에서 변경 가능합니다.";
			alert.setMessage(message);
	  
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
	  
					String permissions[] = {
							android.Manifest.permission.READ_EXTERNAL_STORAGE, 
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
							android.Manifest.permission.CAMERA,
							};
					
					// Request code 0 is used, so the host's permission result handler should pass
					// the grant results to isAllowedAllPermissions.
					ActivityCompat.requestPermissions(activity, permissions, 0);		 
					permissionCounts = 2;
					GPLog.pushLog("checkPermissions");					
				}
			});
	  
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
	  
				// Any key event closes the dialog and runs the check again while permission is
				// still not allowed; returning false leaves the key event unconsumed.
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					dialog.dismiss();
					
					boolean isAllow = GPUtil.getCacheDataBool("permission_allow");  
					
					if (!isAllow)
						checkPermissions();
					
					return false;
				}
			});
	  
			alert.show();
		}
	
		// Returns false whenever the dialog is shown, because the answer arrives later through
		// isAllowedAllPermissions.
		return isAllowedPermissions;
	}	
	
	public static boolean isAllowedAllPermissions(int[] grantResults)
	{
		boolean isAllowedPermissions = false;
		
		// An empty grant array counts as fully allowed.
		if (grantResults.length <= 0)
		{
    		GPUtil.setCacheDataBool("permission_allow", true);  
			GPLog.pushLog("[isAllowedAllPermissions] all permissions is allowed.");
			
			// permission에 대해 결과를 통보해줌
			getMainListener().didAllowedPermissions();			
			
			isAllowedPermissions = true;
		}
		else
		{
			int allowCount = 0;
			// Counts granted entries: with results {0, -1, 0} allowCount is 2, which meets
			// permissionCounts of 2, so the request counts as allowed.
			for(int i = 0; i < grantResults.length; i++)
			{
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
					allowCount++;
			}
			
			if(allowCount < permissionCounts)
			{
				GPLog.pushLog("[isAllowedAllPermissions] allowCount : " + allowCount + " permissionCounts : " + permissionCounts);
				// Too few grants restarts the check, which shows the explanation dialog again.
				checkPermissions();
			}
			else
			{
	    		GPUtil.setCacheDataBool("permission_allow", true);  
				GPLog.pushLog("[isAllowedAllPermissions] all permissions is allowed.");
				
				// permission에 대해 결과를 통보해줌
				getMainListener().didAllowedPermissions();
							
				isAllowedPermissions = true;
			}
		}
		
		return isAllowedPermissions;
	}
	
	@SuppressLint("NewApi")
	public static void showPermissionAlert()
	{
		// Assumes the stored context is an Activity; the cast throws ClassCastException otherwise.
		Activity activity = (Activity) getContext();
		
		if(activity == null)
		{
			return;
		}
		
		GPLog.pushLog("showPermissionAlert");
		
		boolean isAllowedAll;
		isAllowedAll = GPUtil.getCacheDataBool("permission_allow");
		
		if (isAllowedAll)
		{
			GPLog.pushLog("[showPermissionAlert] all permissions is allowed.");
			
			// permission에 대해 결과를 통보해줌
			getMainListener().didAllowedPermissions();			
		}
		else
		{
			checkPermissions();
		}
	}	
	
	private static void checkServerInfo(String url, final GPCommonListener listener)
	{
		// An empty URL only logs and never calls the listener.
		if (url.length() <= 0)
			GPLog.pushLog("checkServerInfo : url is empty.");
		else
		{
			// init
			GPLog.pushLog("checkServerInfo : " + url);		
			
			// flag
			isGetServerInfo = false;
			
			GPNetwork.sendAsyncRequest(url, new GPNetwork.GPNetworkListener() 
			{
				@Override
				public void didFinished(HttpResponse response, String result) 
				{
					GPLog.pushLog("[checkServerInfo] didFinished : " + result);

					JSONObject json;
					try 
					{
						json = new JSONObject(result);
						
				        // When the response has no ServerInfo key, neither listener method is
				        // called and the flag stays false.
				        if (!json.isNull("ServerInfo"))	
				        {
				        	String list = json.getString("ServerInfo");
							JSONArray array = new JSONArray(list);

							for(int i = 0; i < array.length(); i++)
							{
								JSONObject data = array.getJSONObject(i);
								if (data != null)
								{
									String type = "";		
									String ip 	= "";					
									String port	= "";
									String couponurl = "";
									String supporturl = "";
									
									if (!data.isNull("type"))	
										type = data.getString("type");
									
									if (!data.isNull("ip"))	
										ip = data.getString("ip");	
									
									if (!data.isNull("port"))
										port = data.getString("port");								

									if (!data.isNull("couponurl"))
										couponurl = data.getString("couponurl");
									
									if (!data.isNull("supporturl"))
										supporturl = data.getString("supporturl");
									
									// debug
									GPLog.pushLog("[checkServerInfo] type : " + type);
									GPLog.pushLog("[checkServerInfo] ip : " + ip);
									GPLog.pushLog("[checkServerInfo] port : " + port);
									
									// Entries missing a type, ip or port are skipped; a later
									// entry with the same type overwrites an earlier one.
									if (type != null && type.length() > 0 &&
										ip != null && ip.length() > 0 &&
										port != null && port.length() > 0)
									{
										// Matching ignores case, so "Real-V1" and "real-v1" both
										// fill the real URLs; unknown types are ignored.
										if (type.toLowerCase().equals("alpha-v1"))
										{
											platformUrlAlpha 	= String.format("%s%s", ip, "/v1.0"); 
											supportUrlAlpha 	= String.format("%s%s", supporturl, "/v1.0"); 
											couponUrlAlpha 		= couponurl; 
										}
										else if (type.toLowerCase().equals("beta-v1"))
										{
											platformUrlBeta 	= String.format("%s%s", ip, "/v1.0");
											supportUrlBeta 		= String.format("%s%s", supporturl, "/v1.0"); 
											couponUrlBeta 		= couponurl; 
										}
										else if (type.toLowerCase().equals("real-v1"))
										{
											platformUrlReal 	= String.format("%s%s", ip, "/v1.0");
											supportUrlReal 		= String.format("%s%s", supporturl, "/v1.0");
											couponUrlReal 		= couponurl; 
										}
										else if (type.toLowerCase().equals("test"))
										{
											platformUrlTest 	= String.format("%s%s", ip, "/v1.0");
											supportUrlTest 		= String.format("%s:%s%s", ip, port, "/v1.0"); 
											couponUrlTest 		= couponurl; 
										}
									}							
								}
							}// end-for
							
							// flag
							isGetServerInfo = true;
							
							if (listener != null)
								listener.didSuccessed();							
				        }
				        
					} catch (JSONException e) 
					{
						// Any parse error, including a ServerInfo value that is not an array,
						// marks the server info as not loaded and calls didFailed.
						e.printStackTrace();
						
						// flag
						isGetServerInfo = false;
						
						if (listener != null)
							listener.didFailed();						
					}
				}	
				
				@Override
				public void didFailed(String error) 
				{
					GPLog.pushLog("[checkServerInfo] didFailed : " + error);
					
					// flag
					isGetServerInfo = false;
					
					if (listener != null)
						listener.didFailed();	
				}

			});/* GPNetwork */
		}
	}	
	
	public static String getPlatformBaseUrl() 
	{
		// Returns an empty string until server info arrives, or when mServiceMode is not one of
		// the four modes.
		String url = "";
		
		if (mServiceMode == EServiceModeAlpha)
		{
			url = platformUrlAlpha;
		}
		else if (mServiceMode == EServiceModeBeta)
		{
			url = platformUrlBeta;
		}		
		else if (mServiceMode == EServiceModeReal)
		{
			url = platformUrlReal;
		}		
		else if (mServiceMode == EServiceModeTest)
		{
			url = platformUrlTest;
		}
		
		return url;
	}

	public static String getSupportBaseUrl() 
	{
		String url = "";
		
		if (mServiceMode == EServiceModeAlpha)
		{
			url = supportUrlAlpha;
		}
		else if (mServiceMode == EServiceModeBeta)
		{
			url = supportUrlBeta;
		}		
		else if (mServiceMode == EServiceModeReal)
		{
			url = supportUrlReal;
		}		
		else if (mServiceMode == EServiceModeTest)
		{
			url = supportUrlTest;
		}
		
		return url;
	}	
	
	public static String getCouponBaseUrl() 
	{
		String url = "";
		
		if (mServiceMode == EServiceModeAlpha)
		{
			url = couponUrlAlpha;
		}
		else if (mServiceMode == EServiceModeBeta)
		{
			url = couponUrlBeta;
		}		
		else if (mServiceMode == EServiceModeReal)
		{
			url = couponUrlReal;
		}		
		else if (mServiceMode == EServiceModeTest)
		{
			url = couponUrlTest;
		}
		
		return url;
	}

	public static int Login(int platform)
	{
		// Clears both link flags so a plain login is not treated as an account link.
		isLoginLink = false;
		isCheckLinked = false;
		
		return GPManager.login(platform);
	}
	
	public static int LoginForLink(int platform, boolean isLinkefLogined)
	{
		isLoginLink = true;
		// The caller states whether the account is already linked; the login flow reads these
		// flags.
		isCheckLinked = isLinkefLogined;
		
		return GPManager.login(platform);
	}
		
	public static boolean Logout()
	{
		return GPManager.logout();
	}
	
	public static void GetAccountLinkStatus()
	{
		GPPlatformAPI.getAccountLinkStatus(null);
	}	
	
	public static void RestoreLogin()
	{
		// log out of the social platform and restore the previously cached user
		GPManager.logoutForSocical();
		
		// userInfoBefore must be non-null, which onCRStart ensures through initInstances.
		GPLog.pushLog("[RestoreLogin] User(Before) : " + userInfoBefore.toString());

		// Uses a copy, so later changes to the current user do not alter the snapshot.
		RALVATIX.userInfo = userInfoBefore.copy();
		// The old platform name comes from cachedProvider, while the platform type below comes
		// from provider.
		RALVATIX.oldPlatformName = getPlatformName(RALVATIX.userInfo.cachedProvider);
		
		GPLog.pushLog("[RestoreLogin] platformType : " + RALVATIX.getPlatformTypeForProvider(RALVATIX.userInfo.provider));
		RALVATIX.setPlatformType(RALVATIX.getPlatformTypeForProvider(RALVATIX.userInfo.provider));
		// Caching the restored type lets the next initSDK start with it.
		GPUtil.setCacheDataInt("platformtype", RALVATIX.getPlatformType());
		
		GPLog.pushLog("[RestoreLogin] Retored User : " + RALVATIX.userInfo.toString());
		
		// Server to get linked status 
		GetAccountLinkStatus();
	}
	
	public static void ShowLoginPopup(Context context)
	{
		if (context != null)
		{
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
	
	public static void ShowLogoPopup(Context context)
	{
		if (context != null)
		{
			Intent intent = new Intent(context, LogoActivity.class);
			context.startActivity(intent);
		}
	}
	
	public static void SendLocalPushNotification(int delaySeconds, String msg)
	{
		GPPush.sendNotification(delaySeconds, msg);
	}
	
	public static void SendLocalPushNotification(int delaySeconds, String msg, String sound)
	{
		GPPush.sendNotification(delaySeconds, msg, sound);
	}

	public static void PurchaseItem(String productID)
	{
		GPBilling.purchaseItem(productID);
	}
	
	public static void SubscribeItem(String productID)
	{
		GPBilling.subscribeItem(productID);
	}
	
	public static void ShowBanner(String placement)
	{
		GPLog.pushLog("ShowBanner - name : " + placement);
		GPManager.showBanner(placement);
	}
	
	public static void ShowBannerTestPopup()
	{
		GPLog.pushLog("ShowBannerTestPopup");
		
		Context context = getContext();
		if (context != null)
		{
			Intent intent = new Intent(context, BannerTestActivity.class);
			context.startActivity(intent);
		}			
	}	
	
	public static void CloseBanner()
	{
		GPLog.pushLog("CloseBanner");
		GPManager.closeBanner();
	}

	public static void SendMessageForBanner(String msg)
	{
		GPLog.pushLog("SendMessageForBanner : " + msg);
		// Null or empty messages are dropped before they reach GPManager.
		if (msg != null && msg.length() > 0)
		{
			GPManager.sendMessageForBanner(msg);
		}
	}
	
	public static boolean IsOpenedBanner()
	{
		return GPPromotion.isOpenedBanner();
	}
	
	public static void ShowAlertForBannerTestPopup(String msg)
	{
		GPLog.pushLog("ShowAlertForBannerTestPopup");
		BannerTestActivity.showAlert(msg);
	}
	
	public static void ShowSupportView()
	{
		GPLog.pushLog("ShowSupportView");
		GPManager.showSupportView();
	}
	
	public static void ShowAgreementView()
	{
		GPLog.pushLog("ShowAgreementView");
		
		// The agreement view needs server info, so it is fetched first and the view opens only if
		// that fetch succeeds; on failure only a log line is written.
		if (!isGetServerInfo)
		{
			checkServerInfo(System.getProperty("ralvatix.serverinfo", "https://downloads.example/Field/SDK/info/info.json"), new GPCommonListener()
			{
				@Override
				public void didSuccessed() 
				{
					GPLog.pushLog("[ShowAgreementView] didSuccessed.");
					GPManager.showAgreementView();
				}

				@Override
				public void didFailed()
				{
					GPLog.pushLog("[ShowAgreementView] didFailed");
				}
			});			
		}
		else
		{
			GPManager.showAgreementView();			
		}			
	}	
	
	public static void InitAgreement()
	{
		// Once terms have been agreed in this process, the listener is told again right away
		// without any cache or server call.
		if (isAgreement)
		{
			getMainListener().didAgreedTerms();
			return;
		}
		else
		{
			GPLog.pushLog("InitAgreement");
		}
		
		// Server info is loaded first when it is missing; the cached agreeterms value is checked
		// only after that load succeeds.
		if (!isGetServerInfo)
		{
			checkServerInfo(System.getProperty("ralvatix.serverinfo", "https://downloads.example/Field/SDK/info/info.json"), new GPCommonListener()
			{
				@Override
				public void didSuccessed() 
				{
					GPLog.pushLog("[InitAgreement] didSuccessed.");

					String agree = GPUtil.getCacheDataString("agreeterms");
					// A cached "1" means the terms were already accepted, so no server request is
					// sent.
					if (agree != null && agree.equals("1"))
					{					
						if (!isAgreement)
						{
							isAgreement = true;
							getMainListener().didAgreedTerms();							
						}
					}
					else
					{
						// Otherwise the acceptance is sent to the server, and the response is
						// cached as "1" so later starts skip this request.
						GPPlatformAPI.agreeTerms(true, new GPCommonResopnseListener()
						{
							@Override
							public void didReceivedResponse(String data)
							{
								GPUtil.setCacheDataString("agreeterms", "1");
																
								if (!isAgreement)
								{
									isAgreement = true;
									getMainListener().didAgreedTerms();							
								}
							}
						});			
					}
				}

				@Override
				public void didFailed()
				{
					GPLog.pushLog("[InitAgreement] didFailed");
				}
			});			
		}
		else
		{
			// Same cache check and server acceptance as above, used when server info is already
			// loaded.
			String agree = GPUtil.getCacheDataString("agreeterms");
			if (agree != null && agree.equals("1"))
			{					
				if (!isAgreement)
				{
					isAgreement = true;
					getMainListener().didAgreedTerms();							
				}
			}
			else
			{
				GPPlatformAPI.agreeTerms(true, new GPCommonResopnseListener()
				{
					@Override
					public void didReceivedResponse(String data)
					{
						GPUtil.setCacheDataString("agreeterms", "1");
														
						if (!isAgreement)
						{
							isAgreement = true;
							getMainListener().didAgreedTerms();							
						}
					}
				});			
			}
		}			
	}	
	
	public static void AgreePushNotification(boolean isAgreed)
	{
		GPLog.pushLog("AgreePushNotification : " + isAgreed);
		GPManager.agreePushNotification(isAgreed);
	}

	public static void AgreeNightPushNotification(boolean isAgreed)
	{
		GPLog.pushLog("AgreeNightPushNotification : " + isAgreed);
		GPManager.agreeNightPushNotification(isAgreed);
	}	
	
	public static void CheckAppPermission(String bundle)
	{
		// The app permission check is skipped in real mode and runs in alpha, beta and test.
		if (RALVATIX.getServiceMode() != RALVATIX.EServiceModeReal)
		{
			GPLog.pushLog("CheckAppPermission - buildID : " + bundle);
			GPPlatformAPI.checkAppPermission(bundle, null);
		}
	}		
	
	public static void GetAllProducts(String countryCode)
	{
		GPBilling.getAllProducts(countryCode);
	}
		
	public static void ShowWebview(String url, boolean isFull)
	{
		GPPromotion.ShowWebview(url, isFull);
	}
	
	public static void ShowCouponPopup()
	{
		String couponUrl = RALVATIX.getCouponBaseUrl();
		
		// Does nothing until server info has supplied a coupon URL for the current mode.
		if (couponUrl == null || couponUrl.length() <= 0)
			return;
		
		GPUser user = RALVATIX.getUser();
		
		if (user == null)
			return;
		
		couponUrl = String.format("%s?token=%s", couponUrl, user.accessTokenPlatform);
		
		// Only addresses that contain an http or https scheme are opened, full-screen.
		if(couponUrl.contains("http://") || couponUrl.contains("https://"))
		{
			GPPromotion.ShowWebview(couponUrl, true);
		}		
	}	
	
	public static void RestoreIAPPurchases()
	{
		// Only ONE store loads its in-app purchases; for the Google store the listener is called
		// right away with an empty JSON array.
		if (!isGoogleStore())
			GPOnestoreIAP.loadPurchase(IapEnum.ProductType.IN_APP);
		else
			getMainListener().didRestoreIAPPurchases("[]");
	}
	
	public static void UnlockAchievement(String aid)
	{
		GPGameServices.unlockAchievement(aid);
	}
	
	public static void ResetAchievement(String aid)
	{
		GPGameServices.resetAchievement(aid);
	}
	
	public static void UpdateLeaderboardScore(String lid, long score)
	{
		GPGameServices.updateLeaderboardScore(lid, score);
	}

	public static void ShowAchievementBoard()
	{
		GPGameServices.showAchievementBoard();
	}	

	public static void ShowLeaderBoard()
	{
		GPGameServices.showLeaderBoard();
	}		
	
	public static void LoginForGameService()
	{
		GPGameServices.login();
	}	
	
	public static boolean IsLoginedForGameService()
	{
		boolean isLogined = false;
		
		// Reads the flag that initSDK resets to false.
		isLogined = GPPlayServices.isLogined;
		
		GPLog.pushLog("[isLoginedForGameService] isLogined : " + isLogined);
		return isLogined;
	}
	
	/**
	 * Callbacks the host must register through setMainListener before login, billing, permission
	 * or agreement flows run, since they call it without a null check.
	 */
	public static interface GPMainListener
	{
		void didFailedLogin(int error);
		void didFinishedLogin();
		void didFinishedLoginForLink();
		void didFinishedLogout();
		void didFailedLogout();
		void didFinishedShowLogo();
		void didFinishedBilling(int error);
		void didFinishedGetAllProducts(String allproductInfos);
		void didAgreedTerms();
		void didAgreedTermsAndNightPush();
		void didReceivedResponseCode(int statusCode);
		void didFinishedBanner(String url);		
		void didReceivedBannerLink(String url);		
		void didFinishedAgreedPush();
		@Deprecated
		void didAllowedPermissions();
		void didFinishedGetAccountLinkStatus();
		void didRestoreIAPPurchases(String purchasedata);
		void didReceivePushUrl(String url);
	}
	
	// Networking
	public interface GPCommonListener
	{
		void didSuccessed();
		void didFailed();
	}
	
	public interface GPCommonCodeListener
	{
	    void didReceivedResponse(int statusCode);
	}
	
	public interface GPCommonResopnseListener
	{
	    void didReceivedResponse(String data);
	}

	public interface GPCommonResopnseMessageListener
	{
	    void didReceivedResponse(String code, String data);
	}	
}
