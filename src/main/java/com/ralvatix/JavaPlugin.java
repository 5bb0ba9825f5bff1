package com.ralvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.iap.GPBilling;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AccountInfoActivity;
import com.ralvatix.layout.LogViewerActivity;
import com.ralvatix.notification.GPPush;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Static bridge called from Unity. Most methods log and then forward to RALVATIX, GPUtil, GPBilling
 * or AccountInfoActivity.
 */
public class JavaPlugin extends UnityPlayerActivity {
    private static Context mContext;
    private static int platformType = 0;

    /////////////////////////////////////////////////////
    // Activity events handed on to the SDK
    /////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RALVATIX.mUnityPlayer = mUnityPlayer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        RALVATIX.onCRStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RALVATIX.onCRStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RALVATIX.onCRResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RALVATIX.onCRPause(this);
    }

    @Override
    protected void onDestroy() {
        RALVATIX.onCRDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RALVATIX.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RALVATIX.isAllowedAllPermissions(grantResults);
    }


    /////////////////////////////////////////////////////
    // Main API
    /////////////////////////////////////////////////////

    /**
     * All initialization function of the SDK.
     * @param gameKey   MUST : A unique key for user authentication on the SDK.
     * @param serviceMode SERVER MODE
     * @param isGoogleStore MUST : if true, google play store, otherwise onestore
     * @param activity  MUST : Activity of main
     */
    public static void javaInitSDK(String gameKey, int serviceMode, boolean isGoogleStore, Activity activity)
    {
        // postDelayed with 0 still queues the work on the main looper, so initSDK runs later on
        // the main thread, not inside this call.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RALVATIX.initSDK(gameKey, serviceMode, isGoogleStore, activity);
            }
        }, 0);
        // This log is written when the init is queued, before initSDK has run.
        GPLog.pushLog("[JavaPlugin] javaInitSDK - gameKey : " + gameKey + " serviceMode : " + serviceMode + " activity : " + activity);
    }

    /**
     * Initialize firebase for sending push message
     * @param appId     MUST : Your unique appId on Google Firebase
     * @param apiKey    MUST : Your unique api key on Google Firebase
     * @param activity  MUST : Activity of main
     */
    public static void javaInitPush(String appId, String apiKey, Activity activity) {
        // Firebase is set up only when both values are non-empty. Otherwise nothing happens and
        // nothing is logged, and a null argument throws here.
        if(appId.length() > 0 && apiKey.length() > 0) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GPPush.initFirebase(activity, appId, apiKey);
                }
            }, 0);
            GPLog.pushLog("[JavaPlugin] javaInitPush - appId : " + appId + " activity : " + activity);
        }
    }

    /**
     * Get current service mode
     * @return  ALPHA : 테스트 환경, BETA : 베타 환경, REAL : 서비스 환경
     */
    public static String javaGetServiceMode()
    {
        // An empty cache value reports ALPHA. The value TEST, which javaSetServiceMode can store,
        // is also returned as is.
        String mode = GPUtil.getCacheDataString("servicemode");
        if(mode.length() <= 0)
            mode = "ALPHA";
        return mode;
    }

    /**
     * Set current service mode
     * @param mode : 0 : BETA, 1 : REAL, 100 : TEST, otherwise ALPHA
     */
    public static void javaSetServiceMode(int mode)
    {
        // Mapping: 0 → BETA/0, 1 → REAL/1, 100 → TEST/100, any other value (for example 2 or -1) →
        // ALPHA/-1. The cached string is what javaGetServiceMode later returns.
        String serviceMode = "ALPHA";
        if(mode == RALVATIX.EServiceModeBeta)
            serviceMode = "BETA";
        else if(mode == RALVATIX.EServiceModeReal)
            serviceMode = "REAL";
        else if(mode == RALVATIX.EServiceModeTest)
            serviceMode = "TEST";

        if(serviceMode.equals("ALPHA")) {
            GPUtil.setCacheDataString("servicemode", "ALPHA");
            RALVATIX.setServiceMode(RALVATIX.EServiceModeAlpha);
        }
        else if(serviceMode.equals("BETA")) {
            GPUtil.setCacheDataString("servicemode", "BETA");
            RALVATIX.setServiceMode(RALVATIX.EServiceModeBeta);
        }
        else if(serviceMode.equals("REAL")) {
            GPUtil.setCacheDataString("servicemode", "REAL");
            RALVATIX.setServiceMode(RALVATIX.EServiceModeReal);
        }
        else if(serviceMode.equals("TEST")) {
            GPUtil.setCacheDataString("servicemode", "TEST");
            RALVATIX.setServiceMode(RALVATIX.EServiceModeTest);
        }
    }

    /**
     *  Logs in with the given package type.
     * @param packageType   login package type
     */
    public static int javaLogin(int packageType) {
        GPLog.pushLog("[JavaPlugin] javaLogin - type : " + packageType);
        // The SDK's result is returned unchanged.
        return RALVATIX.Login(packageType);
    }
    /**
     *  Logs in with the given package type for account linkage.
     *  @param packageType   login package type
     *  @param checkLinked   passed on to the SDK's link login
     */
    public static int javaLoginForLink(int packageType, boolean checkLinked) {
        GPLog.pushLog("[JavaPlugin] javaLogin - type : " + packageType + " checkLinked : " + checkLinked);
        return RALVATIX.LoginForLink(packageType, checkLinked);
    }

    /**
     * Pop up the login popup so that user can select package type that he wants to login
     */
    public static void javaShowLoginPopup()
    {
        GPLog.pushLog("[JavaPlugin] javaShowLoginPopup");
        // Uses whatever context RALVATIX holds at the moment, which can be a screen that swapped
        // itself in.
        RALVATIX.ShowLoginPopup(RALVATIX.getContext());
    }

    /**
     * Logout.
     */
    public static void javaLogout()
    {
        GPLog.pushLog("[JavaPlugin] javaLogout");
        RALVATIX.Logout();
    }

    /**
     * Shows the logo popup.
     * @param activity MUST : Activity of main
     */
    public static void javaShowLogoPopup(Activity activity)
    {
        GPLog.pushLog("[JavaPlugin] javaShowLogoPopup");
        RALVATIX.ShowLogoPopup(activity);
    }

    public static void javaShowLogViewer() {
        // No FLAG_ACTIVITY_NEW_TASK is set, so the RALVATIX context must be an Activity. A null
        // context throws here.
        Intent intent = new Intent(RALVATIX.getContext(), LogViewerActivity.class);
        RALVATIX.getContext().startActivity(intent);
        GPLog.pushLog("[JavaPlugin] javaShowLogViewer");
    }

    public static void javaShowAccountInfo() {
        Intent intent = new Intent(RALVATIX.getContext(), AccountInfoActivity.class);
        // setFlags replaces all flags on the intent with this single flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        RALVATIX.getContext().startActivity(intent);

        GPLog.pushLog("[JavaPlugin] javaShowAccountInfo");
    }

    /**
     * All cache data is erased.
     */
    public static void javaClearAllCaches()
    {
        GPUtil.clearAllCache();

        // -1 matches the ALPHA that javaGetServiceMode reports once the cache is empty, so the SDK
        // mode and the reported mode agree.
        RALVATIX.setServiceMode(RALVATIX.EServiceModeAlpha);

        GPLog.pushLog("[JavaPlugin] javaClearAllCaches.");
    }

    /**
     * Get user data of current.
     * @return  string of GPUser, or empty if there is no user
     */
    public static String javaGetUser() {
        GPLog.pushLog("[JavaPlugin] javaGetUser");
        GPUser mUser = RALVATIX.getUser();
        // Returns "" rather than null, so the caller always receives a string.
        if(mUser == null)
            return "";

        GPLog.pushLog("[JavaPlugin] User Profile : " + mUser.toString());
        return mUser.toString();
    }

    /**
     * Send Message for push notification
     * @param delaySeconds  Delay Time
     * @param message   Push Message
     */
    public static void javaSendLocalPushNotification(int delaySeconds, String message)
    {
        RALVATIX.SendLocalPushNotification(delaySeconds, message);
    }

    /**
     * Send Message for push notification
     * @param delaySeconds  Delay Time
     * @param message   Push Message
     * @param soundName   Sound Name to indicate if user want to, ex) alert.wav, chime.mp3
     */
    public static void javaSendLocalPushNotification(int delaySeconds, String message, String soundName)
    {
        RALVATIX.SendLocalPushNotification(delaySeconds, message, soundName);
    }

    /**
     * Show alert popup on screen
     * @param message message to indicate
     */
    public static void javaShowAlert(String message)
    {
        GPLog.pushLog("[javaShowAlert] message : " + message);
        // While the account-info activity is being opened or is showing, the alert is dropped and
        // only logged.
        if( RALVATIX.isCallAccountInfoActivity == true ){
            GPLog.pushLog("[javaShowAlert] isCallAccountInfoActivity is true");
        }else if(RALVATIX.isShowAccountInfoActivity == true){
            GPLog.pushLog("[javaShowAlert] isShowAccountInfoActivity is true");
        }else {
            // The dialog is built and shown directly, not posted, so this must be called on a
            // thread with a Looper, normally the main thread.
            AlertDialog.Builder alert = new AlertDialog.Builder(RALVATIX.getContext());

            TextView view = new TextView(RALVATIX.getContext());

            // One line more than GPUtil.getLines reports. For example, if it reports 2, the view
            // gets 3 lines.
            view.setLines(GPUtil.getLines(message)+1);
            view.setText(message);
            view.setGravity(Gravity.CENTER);

            alert.setView(view);
            alert.setPositiveButton(R.string.string_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alert.show();
        }
    }

    public static void javaShowToastMessage(String message)
    {
        Toast.makeText(RALVATIX.getContext(), message, Toast.LENGTH_LONG).show();
    }

    // Purchase an item by productID
    public static void javaPurchaseItem(String productID) {
        GPBilling.purchaseItem(productID);
    }

    // Purchase an item by productID with store type (true : google play store, false : onestore)
    public static void javaPurchaseItem(String productID, boolean isGooglePlay) {

        // Store type is 0 for Google Play and 1 for the other store. It is set before purchaseItem
        // so this purchase uses it, and it stays set for later one-argument calls.
        if( isGooglePlay ) RALVATIX.setStoreType(RALVATIX.STORE_GOOGLE);
        else                RALVATIX.setStoreType(RALVATIX.STORE_ONESTORE);

        GPBilling.purchaseItem(productID);
    }

    public static void javaShowAlertLinkConfirm(){
        AccountInfoActivity.showAlertLinkAccount();
    }

    public static void javaGetAccountLinkStatus(){
        RALVATIX.GetAccountLinkStatus();
    }

    public static void javaShowAlertAccountInfo(String message){
        GPLog.pushLog("[javaShowAlertAccountInfo] message : " + message);
        // An empty message is ignored. A null message throws.
        if(message.length() > 0) {
            AccountInfoActivity.showAlert(message);
        }
    }

    public static void javaShowBanner(String placement) {
        GPLog.pushLog("javaShowBanner - type : " + placement);
        RALVATIX.ShowBanner(placement);
    }

    public static void javaShowBannerTestPopup() {
        GPLog.pushLog("javaShowBannerTestPopup");
        RALVATIX.ShowBannerTestPopup();
    }

    public static void javaCloseBanner() {
        GPLog.pushLog("javaCloseBanner");
        RALVATIX.CloseBanner();
    }

    public static void javaSendMessageForBanner(String message) {
        GPLog.pushLog("javaSendMessageForBanner : " + message);
        RALVATIX.SendMessageForBanner(message);
    }

    public static boolean javaShowAgreementView() {
        return RALVATIX.IsOpenedBanner();
    }

    /**
     * show popup view to contact to support service
     */
    public static void javaShowSupportView() {
        GPLog.pushLog("javaShowSupportView");
        RALVATIX.ShowSupportView();
    }

    /**
     * Shows the agreement view, with the given alert message if it is not empty
     */
    public static void javaShowAgreementView(String alertMess) {
        GPLog.pushLog("javaShowAgreementView - message : " + alertMess);
        // An empty message leaves any earlier pushAlertMessage in place.
        if (alertMess.length() > 0)
            RALVATIX.pushAlertMessage = alertMess;
        RALVATIX.ShowAgreementView();
    }

    public static void javaInitAgreement() {
        GPLog.pushLog("javaInitAgreement");
        RALVATIX.InitAgreement();
    }

    public static void javaAgreePushNotification(boolean isAgree) {
        GPLog.pushLog("javaAgreePushNotification : " + isAgree);
        RALVATIX.AgreePushNotification(isAgree);
    }

    public static void javaAgreeNightPushNotification(boolean isAgree) {
        GPLog.pushLog("javaAgreeNightPushNotification : " + isAgree);
        RALVATIX.AgreeNightPushNotification(isAgree);
    }

    public static void javaPushLog(String message) {
        GPLog.pushLog(message);        
    }

    public static void javaSetUnityBuild(boolean isUnity) {
        GPLog.pushLog("javaSetUnityBuild : " + isUnity);
        RALVATIX.isUnityBuild = isUnity;
    }

    public static void javaRestoreLogin()
    {
        GPLog.pushLog("javaRestoreLogin");
        RALVATIX.RestoreLogin();
    }

    public static void javaForceCrash(){
        GPLog.pushLog("javaForceCrash");

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // context stays null, so this runnable throws a NullPointerException on the main
                // thread.
                Context context = null;
                Intent crashApp = new Intent(context, null);
                context.startActivity(crashApp);
            }
        });
    }

    public static void javaCheckAppPermission(String buildID){
        GPLog.pushLog("javaCheckAppPermission - buildID : " + buildID);
        RALVATIX.CheckAppPermission(buildID);
    }

    public static void javaGetAllProducts(String countryCode) {
        GPLog.pushLog("javaGetAllProducts - countryCode : " + countryCode);
        RALVATIX.GetAllProducts(countryCode);
    }

    public static void javaShowWebview(String url, boolean isFull) {
        GPLog.pushLog("javaShowWebview - url : " + url + " isFull : " + isFull);
        RALVATIX.ShowWebview(url, isFull);
    }

    public static void javaShowPermissionAlert() {
        GPLog.pushLog("javaCheckPermission");
        RALVATIX.showPermissionAlert();
    }

    public static void javaShowCouponPopup() {
        GPLog.pushLog("javaShowCouponPopup");
        RALVATIX.ShowCouponPopup();
    }

    public static void javaExitApp() {
        // Nothing happens without a context. The cast requires the context to be an Activity, and
        // System.exit(0) then ends the whole process.
        if(RALVATIX.getContext() != null) {
            ((Activity) RALVATIX.getContext()).finish();
            System.exit(0);
        }
    }

    public static void javaRestoreIAPPurchases()
    {
        RALVATIX.RestoreIAPPurchases();
    }

    /*
    * 업적 설정
    */

    public static void javaUnlockAchievement(String aid)
    {
        // The id is passed through unchanged. The GameServiceActivity buttons call the same SDK
        // method.
        RALVATIX.UnlockAchievement(aid);
    }

    public static void javaResetAchievement(String aid){
        RALVATIX.ResetAchievement(aid);
    }

    /*
    * 리더보드 점수 업데이트
    */

    public static void javaUpdateLeaderboardScore(String lid, long score)
    {
        // The score is passed as a primitive long, unlike the boxed Long used by the sample
        // screen.
        RALVATIX.UpdateLeaderboardScore(lid, score);
    }

    public static void javaShowAchievementBoard(){
        RALVATIX.ShowAchievementBoard();
    }
    public static void javaShowLeaderBoard(){
        RALVATIX.ShowLeaderBoard();
    }
    public static void javaLoginForGameService(){
        RALVATIX.LoginForGameService();
    }
    public static boolean javaIsLoginedForGameService(){
        return RALVATIX.IsLoginedForGameService();
    }
}
