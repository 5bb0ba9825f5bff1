/*
 * Wraps the platform server's HTTP API for a game SDK: login, account linking and logout, purchase
 * init, verification and restore, product lists, banners, terms and push consent, an app
 * permission check and remote logging. Each public static method builds a JSON body or query from
 * the shared user from RALVATIX.getUser(), the device from RALVATIX.getDevice() and static fields
 * in GPBilling. It sends the request through GPNetwork and reports through the caller's listener
 * and often through RALVATIX.getMainListener() as well. Most replies carry a numeric code where 0
 * means success. On an invalid-token code, a method runs checkValidAPI, which checks the token at
 * /auth/check, refreshes it at /auth/refresh from the cached refresh token if the check fails, and
 * then repeats the original call. Token changes are written both to the user object and to the
 * cache keys accesstoken and refreshtoken, and later calls read them from those places.
 */
package com.ralvatix.interfaces;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPConfig;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPNetwork;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.iap.GPBilling;
import com.ralvatix.layout.AccountInfoActivity;
import com.ralvatix.support.GPSupport;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge Delegate Class Platform
 */
public class GPPlatformAPI {
    /**
     * Every request method reads the current user from RALVATIX.getUser() and returns without any
     * callback when it is null. The platform token goes in the x-user-token header, and all
     * results arrive through asynchronous GPNetwork callbacks.
     */
    private static String TAG = "GPPlatformAPI";

    /**
     * Created lazily by getInstance. Every request method in the class is static, so this object
     * holds no state and only gives callers one shared reference.
     */
    private static GPPlatformAPI instance = null;

    /**
     * 싱글톤 인스턴스를 반환한다.(Return Singleton instance)
     *
     * @return 싱글톤 인스턴스(singleton instance)
     */
    public synchronized static GPPlatformAPI getInstance() {
        // The check and the assignment run under the class lock taken by the synchronized static
        // method, so two threads calling at once still get the same object.
        if (instance == null) {
            instance = new GPPlatformAPI();
        } // end-if

        return instance;
    }

    private static void clearCachePlatformInfo() {
    }

    private static String toReceiptString(byte[] data, String signature) {
        return null;
    }

    /**
     * 로그인 정보를 Platform 서버로 요청한다.(Send request login to the platform)
     *
     * @param listener CommonListener
     */
    public static void login(final RALVATIX.GPCommonListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/account/login");

        GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        // This log goes out before any of the three requests below, so it records that login
        // began, whatever the outcome. user.platformType here is still the value from before this
        // call, because the /account/login success path sets it only later.
        sendLog("Login", "login is successed : " + user.platformType, null);

        // Both flags are read once here for the debug log and again just below to pick the
        // request, so a change between the two reads would make the log and the path differ.
        GPLog.pushLog("[checkLinkAccount] RALVATIX.isCheckLinked : " + RALVATIX.isCheckLinked + " RALVATIX.isLoginLink : " + RALVATIX.isLoginLink);

        // Only one of three requests is made per call: /account/checklink when isCheckLinked is
        // set, /account/link when isLoginLink is set, and /account/login otherwise. The caller's
        // listener is used only on the /account/login path. The other two paths report through the
        // main listener or RALVATIX.RestoreLogin.
        if (RALVATIX.isCheckLinked) {
            // On success checkLinked stores the returned userKey in user.platformUID. Either way
            // the main listener's didFinishedLoginForLink is called, and user.isLinked is what
            // tells it which outcome happened.
            checkLinked(new RALVATIX.GPCommonListener() {
                @Override
                public void didSuccessed() {
                    user.isLinked = true;
                    RALVATIX.getMainListener().didFinishedLoginForLink();
                }

                @Override
                public void didFailed() {
                    user.isLinked = false;
                    RALVATIX.getMainListener().didFinishedLoginForLink();
                }
            });
        } else {
            if (RALVATIX.isLoginLink) {
                GPLog.pushLog("[checkLinkAccount] GPPlatformAPI.linkAccount");
                // linkAccount also calls the main listener's didFailedLogin on most of its own
                // failure paths, so RestoreLogin below can run alongside that report.
                linkAccount(new RALVATIX.GPCommonListener() {
                    @Override
                    public void didSuccessed() {

                    }

                    @Override
                    public void didFailed() {
                        // A failed link falls back to RALVATIX.RestoreLogin. A successful link needs
                        // no further step here.
                        RALVATIX.RestoreLogin();
                    }
                });
            } else {
                // Stays null when there is no platform token. A first login then goes out with no
                // header list at all, not with an empty x-user-token.
                List<GPNetwork.NameValuePairEx> pair = null;

                // A token left by an earlier login or loaded into the user is reused here. On
                // success the server sends a new pair that replaces it below.
                String accessToken = user.accessTokenPlatform;

                if (accessToken != null && accessToken.length() > 0) {
                    pair = new ArrayList<GPNetwork.NameValuePairEx>();
                    pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));
                } else {
                    GPLog.pushLog("[login] accessToken is not valid.");
                } // end-if

                // A missing device also ends the call with no listener call. The header list is
                // already built at that point, but the block fields below are not yet reset.
                final GPDevice device = RALVATIX.getDevice();
                if(device == null){
                    return;
                }

                // Block details from an earlier attempt are cleared before each request. After
                // this call they are non-empty only when this reply carried the block code with
                // non-empty values in blockInfo.
                user.blockReason = "";
                user.blockStartDate = "";
                user.blockEndDate = "";

                // Optional fields are put only when non-empty, so the server sees a missing key,
                // not an empty string. utc, market, os and sdkVersion go in on every successful
                // build of the body.
                final JSONObject jsonParam = new JSONObject();
                try {
                    // Called before any device field is read below, so the body uses whatever
                    // setDevice leaves in the device object for the current context.
                    device.setDevice(RALVATIX.getContext());

                    // gameID and isAgreedNightPush are written on the shared user before the
                    // request, so they keep these values even if the request fails.
                    user.gameID = RALVATIX.getGameKey();
                    user.isAgreedNightPush = GPSupport.isAgreedNightPush;

                    // provider, uid, email, pushToken and the device strings must be non-null,
                    // because length() is called on each of them without a null check.
                    if (user.provider.length() > 0)
                        jsonParam.put("idpKey", user.provider);
                    if (user.uid.length() > 0)
                        jsonParam.put("idpUserID", user.uid);
                    if (user.email.length() > 0)
                        jsonParam.put("idpEmail", user.email);
                    if (RALVATIX.getGameKey().length() > 0)
                        jsonParam.put("gameKey", RALVATIX.getGameKey());
                    if (device.mobileID.length() > 0)
                        jsonParam.put("deviceKey", device.mobileID);
                    if (device.carrierName.length() > 0)
                        jsonParam.put("carrier", device.carrierName);
                    if (device.country.length() > 0)
                        jsonParam.put("countryCode", device.country);
                    jsonParam.put("utc", GPUtil.getCurrnetGMTRegion());
                    if (device.locale.length() > 0)
                        jsonParam.put("language", device.locale);
                    // market is "2" on Google store builds and "3" otherwise, and os is always
                    // "2". linkAccount, agreeTerms and the three push consent calls repeat the
                    // same mapping.
                    if (RALVATIX.isGoogleStore())
                        jsonParam.put("market", "2");
                    else
                        jsonParam.put("market", "3");
                    if (device.mobileModel.length() > 0)
                        jsonParam.put("model", device.mobileModel);
                    jsonParam.put("os", "2");
                    if (device.osVersion.length() > 0)
                        jsonParam.put("osVersion", device.osVersion);
                    if (user.pushToken.length() > 0)
                        jsonParam.put("pushKey", user.pushToken);
                    // The version name comes from the app context. sdkVersion is sent every time,
                    // and gameVersion is left out when the name is empty.
                    String versionName = GPUtil.getVersionName(RALVATIX.getContext());
                    jsonParam.put("sdkVersion", RALVATIX.getSdkVersion());
                    if (versionName.length() > 0)
                        jsonParam.put("gameVersion", versionName);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.didFailed();
                    } // end-if
                } // end-try

                // The two log lines differ only so that toString is never called on a null header
                // list.
                if (pair == null)
                    GPLog.pushLog("[login] url : " + url + " header : " + "null" + " body : " + jsonParam.toString());
                else
                    GPLog.pushLog("[login] url : " + url + " header : " + pair.toString() + " body : " + jsonParam.toString());

                // The whole body, including identity and device fields, also goes to the server
                // log through a separate sendLog request.
                sendLog("Login Platform", "login is started. body : " + jsonParam.toString(), null);

                // This overload takes a header list and a body. The token calls and the banner
                // action use another overload that takes "POST" where this one takes the list.
                GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(), new GPNetwork.GPNetworkListener() {
                    @Override
                    public void didFinished(HttpResponse response, String result) {
                        // Every reply, success or not, is written to the debug log in full before
                        // it is parsed.
                        GPLog.pushLog("[login] result : " + result + " response : " + response);

                        // The raw reply is also forwarded to the server log through sendLog, which
                        // starts a request of its own.
                        sendLog("Login Platform", "[login] response : " + result, null);

                        try {
                            // A reply that is not a JSON object throws JSONException and goes to
                            // the outer catch. There the listener gets didFailed and
                            // excuteLoginEvent gets an empty string.
                            JSONObject jsonObj = new JSONObject(result);

                            if (jsonObj != null) {
                                // getInt accepts the code as a JSON number or as a numeric string.
                                // A missing code throws and is handled like a parse failure.
                                if (jsonObj.getInt("code") == 0) {
                                    // All five fields read on this branch must be present.
                                    // getString throws on a missing key, which sends control to
                                    // the catch with didFailed, although fields read before the
                                    // missing one have already been written.
                                    user.platformUID = jsonObj.getString("userKey");
                                    user.accessTokenPlatform = jsonObj.getString("accessToken");
                                    user.refreshTokenPlatform = jsonObj.getString("refreshToken");
                                    // allowNotice counts as off only for the strings "0" and
                                    // "false". Any other value, for example "1", "true" or "Y",
                                    // turns it on.
                                    user.isAgreedPush = (jsonObj.getString("allowNotice").equals("0") || jsonObj.getString("allowNotice").equals("false")) ? false : true;
                                    user.isAgreedNightPush = (jsonObj.getString("allowNight").equals("0") || jsonObj.getString("allowNight").equals("false")) ? false : true;
                                    // isLinked follows from the returned userKey alone: an empty
                                    // string gives false, and any other value gives true.
                                    user.isLinked = user.platformUID.length() > 0;

                                    // Both tokens are cached because getAccessToken reads the
                                    // refresh token from the cache key refreshtoken, not from the
                                    // user object.
                                    GPUtil.setCacheDataString("accesstoken", user.accessTokenPlatform);
                                    GPUtil.setCacheDataString("refreshtoken", user.refreshTokenPlatform);

                                    // The platform type is copied from RALVATIX when the reply
                                    // arrives, so user.platformType matches
                                    // RALVATIX.getPlatformType() as of this response.
                                    user.platformType = RALVATIX.getPlatformType();

                                    // Only a login that finds cachedPlatformUID empty fills it.
                                    // Later logins leave it alone, so it keeps the first userKey
                                    // even if the server later returns a different one. If that
                                    // first userKey was empty, the field stays empty and the next
                                    // success tries again.
                                    if(user.cachedPlatformUID.length() <= 0){
                                        user.cachedPlatformUID = user.platformUID;
                                    }

                                    // RALVATIX.isCheckLinked is read again when the response arrives,
                                    // not when the request was sent. The snapshot in
                                    // userInfoBefore is taken only while the flag is still false
                                    // at that moment.
                                    if(!RALVATIX.isCheckLinked){
                                        // The copy is made after every field above has been set,
                                        // so the snapshot holds the new tokens, userKey and push
                                        // flags.
                                        RALVATIX.userInfoBefore = user.copy();
                                        GPLog.pushLog("[login] User(Before) : " + RALVATIX.userInfoBefore.toString());
                                    } // end-if

                                    // The caller hears success only after the user fields and the
                                    // cache have been updated, so its callback can already read
                                    // the new tokens.
                                    if (listener != null) {
                                        listener.didSuccessed();
                                    } // end-if

                                    GPLog.pushLog("[login] successed - platformUID " + user.platformUID);
                                } else {
                                    // 100: account is blocked
                                    if (jsonObj.getInt("code") == GPConfig.EResponseCode.EResponseCodeBlockUser) {
                                        try {
                                            // blockInfo is read with getString and parsed into an
                                            // object of its own. A JSON error here is caught
                                            // locally, so the listener below still gets didFailed.
                                            JSONObject jsonBlockInfoObj = new JSONObject(jsonObj.getString("blockInfo"));

                                            if (jsonBlockInfoObj != null) {
                                                String reason = jsonBlockInfoObj.getString("description");
                                                String startDate = jsonBlockInfoObj.getString("startDate");
                                                String endDate = jsonBlockInfoObj.getString("endDate");

                                                GPLog.pushLog("[login] description : " + reason);
                                                GPLog.pushLog("[login] startDate : " + startDate);
                                                GPLog.pushLog("[login] endDate : " + endDate);

                                                // Each block field is replaced only when the server
                                                // value is non-empty, so a missing date stays as the
                                                // empty string set before the request.
                                                if (reason != null && reason.length() > 0) {
                                                    user.blockReason = reason;
                                                }

                                                if (startDate != null && startDate.length() > 0) {
                                                    user.blockStartDate = startDate;
                                                }

                                                if (endDate != null && endDate.length() > 0) {
                                                    user.blockEndDate = endDate;
                                                }
                                            } // end-if
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } // end-try
                                    } // end-if

                                    // Every non-zero code, block or not, ends in didFailed. A
                                    // caller can tell a block apart only by reading
                                    // user.blockReason or the dates.
                                    if (listener != null) {
                                        listener.didFailed();
                                    } // end-if
                                } // end-if
                            } // end-if

                            // excuteLoginEvent gets the raw reply for code 0 and for non-zero
                            // codes alike. It gets an empty string only after a parse or
                            // missing-field error, or a network failure.
                            GPManager.excuteLoginEvent(result);
                        } catch (JSONException e) {
                            GPLog.pushLog("[login] exception : " + e);

                            sendLog("Logout Platform", "[login] exception : " + e, null);

                            if (listener != null) {
                                listener.didFailed();
                            } // end-if

                            GPManager.excuteLoginEvent("");

                            e.printStackTrace();
                        } // end-try
                    }

                    @Override
                    public void didFailed(String error) {
                        // A network failure has no reply to parse. The listener hears didFailed,
                        // the sent body is logged instead, and the login event gets an empty
                        // string.
                        if (listener != null) {
                            listener.didFailed();
                        } // end-if

                        sendLog("Login Platform", "[login] failed : " + jsonParam.toString(), null);

                        GPManager.excuteLoginEvent("");

                        GPLog.pushLog("[login] error : " + error);
                    }
                });
            } // end-if
        } // end-if
    }

    /**
     * 로그아웃 정보를 Platform 서버로 요청한다.(Send request logout to the platform)
     *
     * @param listener CommonListener
     */
    public static void logout(final RALVATIX.GPCommonListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/account/logout");

        GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        // Logout needs a platform token. Without one, the server is never contacted and both the
        // main listener and the caller are told it failed.
        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            GPLog.pushLog("[logout] url : " + url + " header : " + pair.toString());

            sendLog("Logout Platform", "logout is started.", null);

            // This overload takes only the URL, the header list and a listener, so the logout
            // request has no JSON body and the token header is all it sends.
            GPNetwork.sendAsyncRequest(url, pair, new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[logout] result : " + result + " response : " + response);

                    sendLog("Logout Platform", "[logout] response : " + result, null);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            if (Integer.parseInt(jsonObj.getString("code")) == 0) {
                                // The user is read again when the reply arrives, not taken from
                                // the call. If none exists by then, the callback returns without
                                // notifying anyone.
                                GPUser user = RALVATIX.getUser();
                                if (user == null) {
                                    return;
                                } // end-if

                                // The stored token and profile are cleared first, then the
                                // platform tokens. The cache keys are overwritten with empty
                                // strings, so a later getAccessToken finds no refresh token and
                                // fails at once.
                                user.updateToken("");
                                user.clearUserProfile();

                                user.accessTokenPlatform = "";
                                user.refreshTokenPlatform = "";

                                GPUtil.setCacheDataString("accesstoken", user.accessTokenPlatform);
                                GPUtil.setCacheDataString("refreshtoken", user.refreshTokenPlatform);

                                // The platform type is reset both in RALVATIX and in the cache key
                                // platformtype.
                                RALVATIX.setPlatformType(GPConfig.EPlatformType.EPlatformTypeNone);
                                GPUtil.setCacheDataInt("platformtype", GPConfig.EPlatformType.EPlatformTypeNone);

                                GPLog.pushLog("[logout] successed");

                                // Callers see this order: the caller's listener first, then the
                                // account screen refresh if it is showing, then the main
                                // listener's didFinishedLogout.
                                if (listener != null) {
                                    listener.didSuccessed();
                                } // end-if

                                if (RALVATIX.isShowAccountInfoActivity) {
                                    AccountInfoActivity.updateControls();
                                } // end-if

                                // didFinishedLogout comes last, after the user, the cache and the
                                // platform type have been reset, so the main listener sees the
                                // logged-out state.
                                RALVATIX.getMainListener().didFinishedLogout();
                            } else if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                                GPLog.pushLog("[logout] accesstoken is invalid.");

                                // After a successful check or refresh, logout starts again from
                                // the top and reads the token that getAccessToken may just have
                                // stored.
                                checkValidAPI(new RALVATIX.GPCommonListener() {
                                    @Override
                                    public void didSuccessed() {
                                        logout(listener);
                                    }

                                    @Override
                                    public void didFailed() {
                                        if (listener != null) {
                                            listener.didFailed();
                                        } // end-if

                                        RALVATIX.getMainListener().didFailedLogout();
                                    }
                                });
                            } else {
                                // Any other code is a plain failure and is reported to both the
                                // caller and the main listener.
                                if (listener != null) {
                                    listener.didFailed();
                                } // end-if

                                RALVATIX.getMainListener().didFailedLogout();
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[logout] exception : " + e);

                        sendLog("Logout Platform", "[logout] exception : " + e, null);

                        e.printStackTrace();

                        if (listener != null) {
                            listener.didFailed();
                        } // end-if

                        RALVATIX.getMainListener().didFailedLogout();
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[logout] error : " + error);

                    sendLog("Logout Platform", "[logout] error : " + error, null);

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if

                    RALVATIX.getMainListener().didFailedLogout();
                }
            });
        } else {
            // With no token the main listener is told before the caller's listener, which is the
            // reverse of the order on the success path.
            GPLog.pushLog("[logout] accessToken is not valid.");

            RALVATIX.getMainListener().didFailedLogout();

            if (listener != null) {
                listener.didFailed();
            } // end-if
        } // end-if
    }

    /**
     * 상품 정보를 Platform 서버로 요청한다.(Send request purchased to the platform)
     *
     * @param listener CommonListener
     */
    public static void verifyItem(final RALVATIX.GPCommonListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/purchase/verify");

        // Declared final so the reply callback sets or clears paymentKey on this same user object,
        // even if RALVATIX.getUser() returns another object by then.
        final GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            // The body is built from static GPBilling fields, not from arguments. initPurchase
            // stores GPBilling.paymentKey, and the receipt fields must be filled before this call
            // too.
            JSONObject jsonParam = new JSONObject();
            try {
                if (GPBilling.paymentKey.length() > 0)
                    jsonParam.put("paymentKey", GPBilling.paymentKey);

                // Google store builds send purchaseToken as receiptData, and other builds send
                // purchaseReceipt under the same key. An empty value leaves receiptData out.
                if(RALVATIX.isGoogleStore()) {
                    if (GPBilling.purchaseToken.length() > 0)
                        jsonParam.put("receiptData", GPBilling.purchaseToken);
                }
                else{
                    if (GPBilling.purchaseReceipt.length() > 0)
                        jsonParam.put("receiptData", GPBilling.purchaseReceipt);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } // end-try

            GPLog.pushLog("[verifyItem] url : " + url + " body : " + jsonParam.toString());

            // The body, receipt included, is also copied to the server log through sendLog.
            sendLog("Billing", "[verifyItem] body : " + jsonParam.toString(), null);

            GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(),new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[verifyItem] result : " + result + " response : " + response);

                    sendLog("Billing", "[verifyItem] response : " + result, null);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            // On code 0 the billing key is copied to user.paymentKey. The failure
                            // paths below clear it to an empty string, except the 901 branch,
                            // which leaves it as it is.
                            if (Integer.parseInt(jsonObj.getString("code")) == 0) {
                                user.paymentKey = GPBilling.paymentKey;

                                if (listener != null)
                                    listener.didSuccessed();
                            } else if (Integer.parseInt(jsonObj.getString("code")) == 901) {
                                GPLog.pushLog("[verifyItem] accesstoken is invalid.");

                                checkValidAPI(new RALVATIX.GPCommonListener() {
                                    @Override
                                    public void didSuccessed() {
                                        // verifyItem restarts from the top, so the body is rebuilt
                                        // from GPBilling as it stands at retry time.
                                        verifyItem(listener);
                                    }

                                    @Override
                                    public void didFailed() {
                                        if (listener != null)
                                            listener.didFailed();
                                    }
                                });
                            } else {
                                user.paymentKey = "";

                                if (listener != null) {
                                    listener.didFailed();
                                } // end-if
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[verifyItem] exception : " + e);

                        sendLog("Billing", "[verifyItem] exception : " + e, null);

                        e.printStackTrace();

                        user.paymentKey = "";

                        if (listener != null) {
                            listener.didFailed();
                        } // end-if
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[verifyItem] error : " + error);

                    sendLog("Billing", "[verifyItem] error : " + error, null);

                    user.paymentKey = "";

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if
                }
            });
        } else {
            // Without a token no request is made, user.paymentKey is left as it was, and only the
            // caller hears didFailed.
            GPLog.pushLog("[verifyItem] accessToken is not valid.");

            if (listener != null) {
                listener.didFailed();
            } // end-if
        } // end-if
    }

    /**
     * 상품 정보를 Platform 서버로 요청한다.(Send request purchased to the platform)
     *
     * @param listener CommonListener
     */
    public static void verifyItemForRestore(final RALVATIX.GPCommonListener listener) {
        String url;

        // The path gets a store suffix. For a base URL B it is B/purchase/verify/play on Google
        // store builds and B/purchase/verify/one otherwise.
        if(RALVATIX.isGoogleStore())
            url = String.format("%s%s/play", RALVATIX.getPlatformBaseUrl(), "/purchase/verify");
        else
            url = String.format("%s%s/one", RALVATIX.getPlatformBaseUrl(), "/purchase/verify");

        GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            JSONObject jsonParam = new JSONObject();
            try {
                // Google store builds send a single purchaseToken. Other builds send two arrays
                // built from GPBilling.restoreProductIds and GPBilling.restorePurchaseIds.
                if(RALVATIX.isGoogleStore()){
                    if (GPBilling.purchaseToken.length() > 0)
                        jsonParam.put("receiptData", GPBilling.purchaseToken);
                }else{
                    // When the list is null the key gets the string "[]". Otherwise each id is
                    // copied into a JSONArray in iteration order.
                    if (GPBilling.restoreProductIds != null && GPBilling.restoreProductIds.toString().length() > 0) {
                        JSONArray productIdsList = new JSONArray();

                        for (String item : GPBilling.restoreProductIds) {
                            productIdsList.put(item);
                        }

                        jsonParam.put("productIds", productIdsList);
                    }else{
                        jsonParam.put("productIds", "[]");
                    }

                    // receiptDatas follows the same rule, using GPBilling.restorePurchaseIds.
                    if (GPBilling.restorePurchaseIds != null && GPBilling.restorePurchaseIds.toString().length() > 0) {
                        JSONArray purchaseIdList = new JSONArray();

                        for (String item : GPBilling.restorePurchaseIds) {
                            purchaseIdList.put(item);
                        }

                        jsonParam.put("receiptDatas", purchaseIdList);
                    }else{
                        jsonParam.put("receiptDatas", "[]");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } // end-try

            GPLog.pushLog("[verifyItemForRestore] url : " + url + " body : " + jsonParam.toString());

            // This request has no invalid-token retry. Any non-zero code is reported as an empty
            // restore.
            GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(),new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[verifyItemForRestore] result : " + result + " response : " + response);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            if (Integer.parseInt(jsonObj.getString("code")) == 0) {
                                // Even with code 0, a missing or null paymentKeys gives the main
                                // listener the string "[]" and the caller didFailed.
                                if(!jsonObj.isNull("paymentKeys")){
                                    String paymentKeys = jsonObj.getString("paymentKeys");

                                    JSONObject obj = new JSONObject();
                                    JSONArray ary = new JSONArray();

                                    // paymentKeys is parsed as an array and matched to
                                    // GPBilling.restoreProductIds by position. For example, ids
                                    // [a, b] with keys [k1, k2] give
                                    // {"list":[{"productId":"a","paymentKey":"k1"},{"productId":"b","paymentKey":"k2"}]}.
                                    // If there are fewer keys than ids, getString throws and the
                                    // catch reports "[]".
                                    JSONArray paymentList = new JSONArray(paymentKeys);
                                    int paymentIndex = 0;
                                    for (String item : GPBilling.restoreProductIds) {
                                        String payment = paymentList.getString(paymentIndex);
                                        paymentIndex++;

                                        JSONObject objKey = new JSONObject();
                                        objKey.put("productId", item);
                                        objKey.put("paymentKey", payment.toString());

                                        ary.put(objKey);
                                    } // end-for

                                    obj.put("list", ary);

                                    GPLog.pushLog("[verifyItemForRestore] responseList : " + obj.toString());

                                    // The main listener gets the whole object as text first. The
                                    // caller's listener then gets didSuccessed with no data.
                                    RALVATIX.getMainListener().didRestoreIAPPurchases(obj.toString());

                                    if (listener != null) {
                                        listener.didSuccessed();
                                    }
                                }else{
                                    RALVATIX.getMainListener().didRestoreIAPPurchases("[]");

                                    if (listener != null) {
                                        listener.didFailed();
                                    } // end-if
                                } // end-if
                            } else {
                                // On each handled outcome after the request is sent, the main
                                // listener gets exactly one didRestoreIAPPurchases call, either
                                // the list or "[]".
                                RALVATIX.getMainListener().didRestoreIAPPurchases("[]");

                                if (listener != null) {
                                    listener.didFailed();
                                } // end-if
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[verifyItemForRestore] exception : " + e);

                        e.printStackTrace();

                        RALVATIX.getMainListener().didRestoreIAPPurchases("[]");

                        if (listener != null) {
                            listener.didFailed();
                        } // end-if
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[verifyItemForRestore] error : " + error);

                    RALVATIX.getMainListener().didRestoreIAPPurchases("[]");

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if
                }
            });
        } else {
            // With no token, only the caller hears didFailed, and didRestoreIAPPurchases is not
            // called on this path.
            GPLog.pushLog("[verifyItemForRestore] accessToken is not valid.");

            if (listener != null) {
                listener.didFailed();
            } // end-if
        } // end-if
    }

    /**
     * 결제 실패 로그를 Platform 서버로 전송한다.(Send purchase failure log to the platform)
     *
     * @param code return code
     * @param msg return message
     * @param listener CommonListener
     */
    public static void logIAP(String code, String msg, final RALVATIX.GPCommonListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/purchase/logfail");

        GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            // code and msg must be non-null, because length() is called on both, and empty ones
            // are left out of the body. paymentKey is whatever GPBilling.paymentKey holds at call
            // time.
            JSONObject jsonParam = new JSONObject();
            try {
                if (GPBilling.paymentKey.length() > 0)
                    jsonParam.put("paymentKey", GPBilling.paymentKey);

                if (code.length() > 0)
                    jsonParam.put("returnCode", code);

                if (msg.length() > 0)
                    jsonParam.put("returnMessage", msg);

            } catch (JSONException e) {
                e.printStackTrace();
            } // end-try

            GPLog.pushLog("[logIAP] url : " + url + " body : " + jsonParam.toString());

            GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(),new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[logIAP] result : " + result + " response : " + response);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            // There is no token retry here. Any non-zero code, the invalid-token
                            // one included, is reported as didFailed.
                            if (Integer.parseInt(jsonObj.getString("code")) == 0) {
                                if (listener != null) {
                                    listener.didSuccessed();
                                }
                            } else {
                                if (listener != null) {
                                    listener.didFailed();
                                } // end-if
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[logIAP] exception : " + e);

                        e.printStackTrace();

                        if (listener != null) {
                            listener.didFailed();
                        } // end-if
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[logIAP] error : " + error);

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if
                }
            });
        } else {
            GPLog.pushLog("[logIAP] accessToken is not valid.");

            if (listener != null) {
                listener.didFailed();
            } // end-if
        } // end-if
    }

    /**
     * Platform에서 현재 계정의 연동 상태를 가져온다.(Retrieve the current account of the platform)
     *
     * @param listener CommonListener
     */
    public static void getAccountLinkStatus(final RALVATIX.GPCommonListener listener) {
        // The same /account/link path serves this header-only lookup, the lookup in
        // checkLinkAccount and the body post in linkAccount.
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/account/link");

        final GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            GPLog.pushLog("[getAccountStatus] url : " + url + " header : " + pair.toString());

            GPNetwork.sendAsyncRequest(url, pair, new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[getAccountStatus] result : " + result + " response : " + response);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            if (Integer.parseInt(jsonObj.getString("code")) == 0) {
                                // data is read as a string and then parsed as an array of link
                                // entries. Each entry has idpKey and idpUserID, and may have
                                // idpUserEmail.
                                String value = jsonObj.getString("data");

                                JSONArray arrayValue = new JSONArray(value);

                                // All six link fields are cleared before the loop, so a provider
                                // missing from the reply ends up empty and does not keep an old
                                // id.
                                user.facebookID = "";
                                user.googlePlusID = "";
                                user.googlePlayID = "";
                                user.facebookEmail = "";
                                user.googlePlusEmail = "";
                                user.googlePlayEmail = "";

                                // For example, [{"idpKey":"4","idpUserID":"p1"}] sets googlePlayID
                                // to p1 and leaves the other five fields empty. Entries with other
                                // idpKey values are logged but not stored. When two entries share
                                // an idpKey, the later one wins for the id, while a later empty
                                // email keeps the earlier email.
                                for (int i = 0; i < arrayValue.length(); i++) {
                                    JSONObject storeObject = arrayValue.getJSONObject(i);

                                    String idp = storeObject.getString("idpKey");
                                    String userUID = storeObject.getString("idpUserID");
                                    String email = "";
                                    // isNull is true both for a missing key and for JSON null, so
                                    // either case leaves email as an empty string.
                                    if(!storeObject.isNull("idpUserEmail"))
                                        email = storeObject.getString("idpUserEmail");

                                    if (idp.length() > 0 && userUID.length() > 0) {
                                        // idpKey: "3" Facebook, "5" Google+, "4" Google Play
                                        if (idp.equals("3")) {
                                            user.facebookID = userUID;

                                            if (email.length() > 0) {
                                                user.facebookEmail = email;
                                            }
                                        } else if (idp.equals("5")) {
                                            user.googlePlusID = userUID;

                                            if (email.length() > 0) {
                                                user.googlePlusEmail = email;
                                            }
                                        } else if (idp.equals("4")) {
                                            user.googlePlayID = userUID;

                                            if (email.length() > 0) {
                                                user.googlePlayEmail = email;
                                            }
                                        } // end-if

                                        GPLog.pushLog("[getAccountStatus] idp : " + idp + " userID : " + userUID + " email : " + email);
                                    } // end-if
                                }

                                // On success the main listener hears first, then the caller.
                                // Failures reach only the caller's listener.
                                RALVATIX.getMainListener().didFinishedGetAccountLinkStatus();

                                if (listener != null) {
                                    listener.didSuccessed();
                                } // end-if
                            } else if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                                GPLog.pushLog("[getAccountLinkStatus] accesstoken is invalid.");

                                checkValidAPI(new RALVATIX.GPCommonListener() {
                                    @Override
                                    public void didSuccessed() {
                                        getAccountLinkStatus(listener);
                                    }

                                    @Override
                                    public void didFailed() {
                                        if (listener != null) {
                                            listener.didFailed();
                                        } // end-if
                                    }
                                });
                            } else {
                                // Other codes leave the six link fields unchanged, because they
                                // are cleared only inside the success branch.
                                if (listener != null) {
                                    listener.didFailed();
                                } // end-if
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[getAccountStatus] exception : " + e);

                        e.printStackTrace();

                        if (listener != null) {
                            listener.didFailed();
                        } // end-if
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[GetAccountLinkStatus] error : " + error);

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if
                }
            });
        } else {
            GPLog.pushLog("[getAccountStatus] accessToken is not valid.");

            if (listener != null) {
                listener.didFailed();
            } // end-if
        } // end-if
    }

    /**
     * Platform에서 배너 미디어 URL 리스트를 가져온다.(Retrieve the banner media url list from the platform)
     *
     * @param type 배너 노출 위치(banner position)
     * @param listener CommonResopnseMessageListener
     */
    public static void requestBanner(final int type, final RALVATIX.GPCommonResopnseMessageListener listener) {
        // A type outside the range from EBannerShowTypeLogin to EBannerShowTypeIngame returns at
        // once without calling the listener.
        if(type < GPConfig.EBannerShowType.EBannerShowTypeLogin || type > GPConfig.EBannerShowType.EBannerShowTypeIngame)
            return;

        GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        // A type inside the range that matches none of the five constants keeps typeString empty.
        // The URL then ends in "/promotions/" and the callback gets an empty type name.
        String typeString = "";
        if (type == GPConfig.EBannerShowType.EBannerShowTypeLogin) {
            typeString = "login";
        } else if (type == GPConfig.EBannerShowType.EBannerShowTypeMain) {
            typeString = "main";
        } else if (type == GPConfig.EBannerShowType.EBannerShowTypeShop) {
            typeString = "shop";
        } else if (type == GPConfig.EBannerShowType.EBannerShowTypeEnd) {
            typeString = "end";
        } else if (type == GPConfig.EBannerShowType.EBannerShowTypeIngame) {
            typeString = "ingame";
        } // end-if

        List<GPNetwork.NameValuePairEx> pair = null;

        String accessToken = user.accessTokenPlatform;

        // With a token, the request goes out whatever the service mode.
        if (accessToken != null && accessToken.length() > 0) {
            pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));
        } else {
            GPLog.pushLog("[requestBanner] accessToken is not valid.");

            // Without a token, banners are still requested only when RALVATIX.getServiceMode()
            // returns 100, and then the literal header value "test" is sent. In any other mode the
            // listener gets ("", "") at once.
            if (RALVATIX.getServiceMode() != RALVATIX.EServiceModeTest) {
                if (listener != null) {
                    listener.didReceivedResponse("", "");
                } // end-if

                return;
            } // end-if

            pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", "test"));
        } // end-if

        // Copied to a final local so the anonymous callback can pass it back as the second
        // argument of didReceivedResponse.
        final String typeName = typeString;

        // For EBannerShowTypeShop, for example, the URL is the base URL followed by
        // /promotions/shop.
        String url = String.format("%s%s/%s", RALVATIX.getPlatformBaseUrl(), "/promotions", typeString);

        GPLog.pushLog("[requestBanner] url : " + url + " header : " + pair.toString());

        // On success the whole raw reply goes to the caller, and parsing the banner list is left
        // to the listener.
        GPNetwork.sendAsyncRequest(url, pair, new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String result) {
                GPLog.pushLog("[requestBanner] result : " + result + " response : " + response);

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    if (jsonObj != null) {
                        if (Integer.parseInt(jsonObj.getString("code")) == 0) {
                            if (listener != null) {
                                listener.didReceivedResponse(result, typeName);
                            } // end-if
                        } else if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                            GPLog.pushLog("[requestBanner] accesstoken is invalid.");

                            checkValidAPI(new RALVATIX.GPCommonListener() {
                                @Override
                                public void didSuccessed() {
                                    // The retry calls requestBanner with the same type and
                                    // listener, so the range check and the token read run again.
                                    requestBanner(type, listener);
                                }

                                @Override
                                public void didFailed() {
                                    if (listener != null) {
                                        listener.didReceivedResponse("", "");
                                    } // end-if
                                }
                            });
                        } else {
                            // Every failure path reports two empty strings, so a listener can
                            // treat an empty first argument as "no banners".
                            if (listener != null) {
                                listener.didReceivedResponse("", "");
                            } // end-if
                        } // end-if
                    } // end-if
                } catch (JSONException e) {
                    GPLog.pushLog("[requestBanner] exception : " + e);

                    e.printStackTrace();

                    if (listener != null) {
                        listener.didReceivedResponse("", "");
                    } // end-if
                } // end-try
            }

            @Override
            public void didFailed(String error) {
                GPLog.pushLog("[requestBanner] error : " + error);

                if (listener != null) {
                    listener.didReceivedResponse("", "");
                } // end-if
            }
        });
    }

    /**
     * Platform에서 이벤트 배너 미디어 URL 리스트를 가져온다.(Retrieve the banner media url list from the platform)
     *
     * @param type 배너 노출 위치(banner position)
     * @param listener CommonResopnseMessageListener
     */
    public static void requestEventBanner(final int type, final RALVATIX.GPCommonResopnseMessageListener listener) {
        // Only the two event types get through. Anything outside the range from
        // EBannerShowTypeEventAuto to EBannerShowTypeEventManual returns without a callback.
        if(type < GPConfig.EBannerShowType.EBannerShowTypeEventAuto || type > GPConfig.EBannerShowType.EBannerShowTypeEventManual)
            return;

        GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        String typeString = "";
        if (type == GPConfig.EBannerShowType.EBannerShowTypeEventAuto) {
            typeString = "eventauto";
        } else if (type == GPConfig.EBannerShowType.EBannerShowTypeEventManual) {
            typeString = "eventmanual";
        } // end-if

        List<GPNetwork.NameValuePairEx> pair = null;

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));
        } else {
            GPLog.pushLog("[requestEventBanner] accessToken is not valid.");

            // As in requestBanner, with no token the call goes on only in the test service mode,
            // using the header value test.
            if (RALVATIX.getServiceMode() != RALVATIX.EServiceModeTest) {
                if (listener != null) {
                    listener.didReceivedResponse("", "");
                } // end-if

                return;
            } // end-if

            pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", "test"));
        } // end-if

        final String typeName = typeString;

        // The type is not sent to the server: both event types request the same /dashboards URL.
        // typeName ("eventauto" or "eventmanual") only comes back in the callback, so the caller
        // can tell which request answered.
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/dashboards");

        GPLog.pushLog("[requestEventBanner] url : " + url + " header : " + pair.toString());

        GPNetwork.sendAsyncRequest(url, pair, new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String result) {
                GPLog.pushLog("[requestEventBanner] result : " + result + " response : " + response);

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    if (jsonObj != null) {
                        if (Integer.parseInt(jsonObj.getString("code")) == 0) {
                            if (listener != null) {
                                listener.didReceivedResponse(result, typeName);
                            } // end-if
                        } else if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                            GPLog.pushLog("[requestEventBanner] accesstoken is invalid.");

                            checkValidAPI(new RALVATIX.GPCommonListener() {
                                @Override
                                public void didSuccessed() {
                                    // The retry repeats the same type, so the range check and the
                                    // token read run again.
                                    requestEventBanner(type, listener);
                                }

                                @Override
                                public void didFailed() {
                                    if (listener != null) {
                                        listener.didReceivedResponse("", "");
                                    } // end-if
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.didReceivedResponse("", "");
                            } // end-if
                        } // end-if
                    } // end-if
                } catch (JSONException e) {
                    GPLog.pushLog("[requestEventBanner] exception : " + e);

                    e.printStackTrace();

                    if (listener != null) {
                        listener.didReceivedResponse("", "");
                    } // end-if
                } // end-try
            }

            @Override
            public void didFailed(String error) {
                GPLog.pushLog("[requestEventBanner] error : " + error);

                if (listener != null) {
                    listener.didReceivedResponse("", "");
                } // end-if
            }
        });
    }

    /**
     * Platform서버에 노출된 배너 미디어에 대한 반응을 전송한다.(Send response to the banner media of the platform)
     *
     * @param stage 반응 종류(response type)
     * @param bannerID 미디어 고유번호(banner key)
     * @param listener CommonResopnseListener
     */
    public static void sendBannerAction(final int stage, final String bannerID, final RALVATIX.GPCommonResopnseListener listener) {
        // The URL ends in "?" with no query, and all data goes in the JSON body.
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/Promotion/Action.aspx?");

        GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        GPDevice device = RALVATIX.getDevice();
        if(device == null){
            return;
        }

        // A null or empty bannerID returns without a callback, so pPMIdx below is always present
        // when the request is sent.
        if (bannerID == null || bannerID.length() <= 0) {
            return;
        } // end-if

        // Keys here use a p prefix (pGameIdx, pUserKey, pLinkToken, pIDP, pPMIdx, pStage), unlike
        // the camel-case keys of the other calls.
        JSONObject jsonParam = new JSONObject();
        try {
            if (RALVATIX.getGameKey().length() > 0)
                jsonParam.put("pGameIdx", RALVATIX.getGameKey());

            if (user.platformUID.length() > 0)
                jsonParam.put("pUserKey", user.platformUID);

            if (user.gameToken.length() > 0)
                jsonParam.put("pLinkToken", user.gameToken);

            if (user.provider.length() > 0)
                jsonParam.put("pIDP", user.provider);

            if (bannerID.length() > 0)
                jsonParam.put("pPMIdx", bannerID);

            // pStage goes in as a JSON number, not a string, and is put even when it is zero.
            jsonParam.put("pStage", stage);
        } catch (JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.didReceivedResponse("");
            } // end-if
        } // end-try

        GPLog.pushLog("[sendBannerAction] url : " + url + " body : " + jsonParam.toString());

        // This overload takes "POST" instead of a header list, so this code sends no x-user-token
        // with the call. The user's fields go in the body instead.
        GPNetwork.sendAsyncRequestJSON(url, "POST", jsonParam.toString(), new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String result) {
                GPLog.pushLog("[sendBannerAction] result : " + result + " response : " + response);

                // The raw reply is passed on without a code check. Only a network failure gives an
                // empty string.
                if (listener != null) {
                    listener.didReceivedResponse(result);
                } // end-if
            }

            @Override
            public void didFailed(String error) {
                GPLog.pushLog("[sendBannerAction] error : " + error);

                if (listener != null) {
                    listener.didReceivedResponse("");
                } // end-if
            }
        });
    }

    /**
     * Platform서버에 약관 동의 상태를 설정한다.(Set terms agreement status to the platform)
     *
     * @param isNightPush 야간 푸시동의 유무
     * @param listener CommonResopnseListener
     */
    public static void agreeTerms(boolean isNightPush, final RALVATIX.GPCommonResopnseListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/terms/agree");

        final GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        GPDevice device = RALVATIX.getDevice();
        if(device == null){
            return;
        }

        JSONObject jsonParam = new JSONObject();
        try {
            // allowNight comes from the argument, while allowNotice is sent as true whatever the
            // argument.
            jsonParam.put("allowNight", isNightPush);
            jsonParam.put("allowNotice", true);

            if (RALVATIX.getGameKey().length() > 0)
                jsonParam.put("gameKey", RALVATIX.getGameKey());
            if (device.mobileID.length() > 0)
                jsonParam.put("deviceKey", device.mobileID);
            if (device.carrierName.length() > 0)
                jsonParam.put("carrier", device.carrierName);
            if (device.country.length() > 0)
                jsonParam.put("countryCode", device.country);
            // utc is read from GPUtil.getCurrnetGMTRegion at request time and is put even when the
            // optional device fields are empty.
            jsonParam.put("utc", GPUtil.getCurrnetGMTRegion());
            if (device.locale.length() > 0)
                jsonParam.put("language", device.locale);
            if (RALVATIX.isGoogleStore())
                jsonParam.put("market", "2");
            else
                jsonParam.put("market", "3");
            if (device.mobileModel.length() > 0)
                jsonParam.put("model", device.mobileModel);
            jsonParam.put("os", "2");
            if (device.osVersion.length() > 0)
                jsonParam.put("osVersion", device.osVersion);
            if (user.pushToken.length() > 0)
                jsonParam.put("pushKey", user.pushToken);
        } catch (JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.didReceivedResponse("");
            } // end-if
        }

        GPLog.pushLog("[agreeTerms] url : " + url + " body : " + jsonParam.toString());

        // No header list is passed here, unlike the three push consent calls that post to the same
        // /terms/agree path with the token header.
        GPNetwork.sendAsyncRequestJSON(url, "POST", jsonParam.toString(), new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String result) {
                GPLog.pushLog("[agreeTerms] result : " + result + " response : " + response);

                // The flag is set whenever a reply arrives, whatever its code. Only didFailed
                // leaves it as it was.
                user.isAgreedNightPush = isNightPush;

                if (listener != null) {
                    listener.didReceivedResponse(result);
                } // end-if
            }

            @Override
            public void didFailed(String error) {
                GPLog.pushLog("[agreeTerms] error : " + error);

                if (listener != null) {
                    listener.didReceivedResponse("");
                } // end-if
            }
        });
    }

    /**
     * Platform서버에 푸시 열람을 전송한다.(Send push open to the platform)
     *
     * @param pushIdx push index
     * @param listener CommonResopnseListener
     */
    public static void openPushNotification(String pushIdx, final RALVATIX.GPCommonResopnseListener listener) {
        // No user or token is needed. The call goes ahead even when pushIdx is null or empty, and
        // then the body is the empty object {}.
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/data/push/openPush.aspx?");

        JSONObject jsonParam = new JSONObject();
        try {
            if (pushIdx != null && pushIdx.length() > 0) {
                jsonParam.put("pPushIdx", pushIdx);
            } // end-if
        } catch(JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.didReceivedResponse("");
            } // end-if
        } // end-try
    
        GPLog.pushLog("[openPushNotification] url : " + url + " body : " + jsonParam.toString());
    
        GPNetwork.sendAsyncRequestJSON(url, "POST", jsonParam.toString(), new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String result) {
                GPLog.pushLog("[openPushNotification] result : " + result + " response : " + response);
            
                if (listener != null) {
                    listener.didReceivedResponse(result);
                } // end-if
            }
        
            @Override
            public void didFailed(String error) {
                GPLog.pushLog("[openPushNotification] error : " + error);
            
                if (listener != null) {
                    listener.didReceivedResponse("");
                } // end-if
            }
        });
    }

    /**
     * Platform서버에 푸시동의 상태를 설정한다.(Set push agreement status to the platform)
     *
     * @param isAgree 푸시동의 여부
     * @param listener CommonResopnseListener
     */
    public static void agreePushNotification(boolean isAgree, final RALVATIX.GPCommonResopnseListener listener) {
        // Same path as agreeTerms, but sent with the token header list and with the invalid-token
        // retry.
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/terms/agree");

        final GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        GPDevice device = RALVATIX.getDevice();
        if(device == null){
            return;
        }

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            JSONObject jsonParam = new JSONObject();
            try {
                // Only allowNotice comes from the argument, and allowNight is not in this body.
                jsonParam.put("allowNotice", isAgree);

                if (RALVATIX.getGameKey().length() > 0)
                    jsonParam.put("gameKey", RALVATIX.getGameKey());
                if (device.mobileID.length() > 0)
                    jsonParam.put("deviceKey", device.mobileID);
                if (device.carrierName.length() > 0)
                    jsonParam.put("carrier", device.carrierName);
                if (device.country.length() > 0)
                    jsonParam.put("countryCode", device.country);
                jsonParam.put("utc", GPUtil.getCurrnetGMTRegion());
                if (device.locale.length() > 0)
                    jsonParam.put("language", device.locale);
                if (RALVATIX.isGoogleStore())
                    jsonParam.put("market", "2");
                else
                    jsonParam.put("market", "3");
                if (device.mobileModel.length() > 0)
                    jsonParam.put("model", device.mobileModel);
                jsonParam.put("os", "2");
                if (device.osVersion.length() > 0)
                    jsonParam.put("osVersion", device.osVersion);
                if (user.pushToken.length() > 0)
                    jsonParam.put("pushKey", user.pushToken);
            } catch (JSONException e) {
                e.printStackTrace();

                if (listener != null) {
                    listener.didReceivedResponse("");
                } // end-if
            }

            GPLog.pushLog("[agreePushNotification] url : " + url + "header : " + pair + " body : " + jsonParam.toString());

            GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(), new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[agreePushNotification] result : " + result + " response : " + response);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            if (Integer.parseInt(jsonObj.getString("code")) == 0) {
                                // user.isAgreedPush changes only on code 0. Other codes and errors
                                // leave it unchanged but still call didFinishedAgreedPush.
                                user.isAgreedPush = isAgree;

                                if (listener != null) {
                                    listener.didReceivedResponse(result);
                                } // end-if

                                RALVATIX.getMainListener().didFinishedAgreedPush();
                            } else if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                                GPLog.pushLog("[agreePushNotification] accesstoken is invalid.");

                                checkValidAPI(new RALVATIX.GPCommonListener() {
                                    @Override
                                    public void didSuccessed() {
                                        // isAgree is passed again, so the retried request sends
                                        // the same choice.
                                        agreePushNotification(isAgree, listener);
                                    }

                                    @Override
                                    public void didFailed() {
                                        if (listener != null) {
                                            listener.didReceivedResponse("");
                                        } // end-if

                                        RALVATIX.getMainListener().didFinishedAgreedPush();
                                    }
                                });
                            } else {
                                // A non-zero code that is not the token code passes the server's
                                // reply text to the caller. The network failure path passes an
                                // empty string instead.
                                if (listener != null) {
                                    listener.didReceivedResponse(result);
                                } // end-if

                                RALVATIX.getMainListener().didFinishedAgreedPush();
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[agreePushNotification] exception : " + e);

                        e.printStackTrace();

                        // On a parse error the raw text is still handed over, so the caller sees
                        // what the server sent.
                        if (listener != null) {
                            listener.didReceivedResponse(result);
                        } // end-if

                        RALVATIX.getMainListener().didFinishedAgreedPush();
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[agreePushNotification] error : " + error);

                    if (listener != null) {
                        listener.didReceivedResponse("");
                    } // end-if

                    RALVATIX.getMainListener().didFinishedAgreedPush();
                }
            });
        } else {
            // Without a token neither the server nor the main listener is contacted, and the
            // caller gets an empty string.
            GPLog.pushLog("[agreePushNotification] accessToken is not valid.");

            if (listener != null) {
                listener.didReceivedResponse("");
            } // end-if
        } // end-if
    }

    /**
     * Platform서버에 야간 푸시 동의 상태를 설정한다.(Set night push agreement status to the platform)
     *
     * @param isAgree 야간 푸시동의 여부
     * @param listener CommonResopnseListener
     */
    public static void agreeNightPushNotification(boolean isAgree, final RALVATIX.GPCommonResopnseListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/terms/agree");

        final GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        GPDevice device = RALVATIX.getDevice();
        if(device == null){
            return;
        }

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            JSONObject jsonParam = new JSONObject();
            try {
                // This mirrors agreePushNotification for the night setting. Only allowNight comes
                // from the argument, and only isAgreedNightPush is updated on code 0.
                jsonParam.put("allowNight", isAgree);

                if (RALVATIX.getGameKey().length() > 0)
                    jsonParam.put("gameKey", RALVATIX.getGameKey());
                if (device.mobileID.length() > 0)
                    jsonParam.put("deviceKey", device.mobileID);
                if (device.carrierName.length() > 0)
                    jsonParam.put("carrier", device.carrierName);
                if (device.country.length() > 0)
                    jsonParam.put("countryCode", device.country);
                jsonParam.put("utc", GPUtil.getCurrnetGMTRegion());
                if (device.locale.length() > 0)
                    jsonParam.put("language", device.locale);
                if (RALVATIX.isGoogleStore())
                    jsonParam.put("market", "2");
                else
                    jsonParam.put("market", "3");
                if (device.mobileModel.length() > 0)
                    jsonParam.put("model", device.mobileModel);
                jsonParam.put("os", "2");
                if (device.osVersion.length() > 0)
                    jsonParam.put("osVersion", device.osVersion);
                if (user.pushToken.length() > 0)
                    jsonParam.put("pushKey", user.pushToken);
            } catch (JSONException e) {
                e.printStackTrace();

                if (listener != null) {
                    listener.didReceivedResponse("");
                } // end-if
            }

            GPLog.pushLog("[agreeNightPushNotification] url : " + url + "header : " + pair + " body : " + jsonParam.toString());

            GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(), new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[agreeNightPushNotification] result : " + result + " response : " + response);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            if (Integer.parseInt(jsonObj.getString("code")) == 0) {
                                user.isAgreedNightPush = isAgree;

                                if (listener != null) {
                                    listener.didReceivedResponse(result);
                                } // end-if

                                // didFinishedAgreedPush serves both push settings, so the main
                                // listener cannot tell from this call alone which setting changed.
                                RALVATIX.getMainListener().didFinishedAgreedPush();
                            } else if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                                GPLog.pushLog("[agreeNightPushNotification] accesstoken is invalid.");

                                checkValidAPI(new RALVATIX.GPCommonListener() {
                                    @Override
                                    public void didSuccessed() {
                                        // The retry sends the same isAgree value after the token
                                        // check or refresh.
                                        agreeNightPushNotification(isAgree, listener);
                                    }

                                    @Override
                                    public void didFailed() {
                                        if (listener != null) {
                                            listener.didReceivedResponse("");
                                        } // end-if

                                        RALVATIX.getMainListener().didFinishedAgreedPush();
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.didReceivedResponse(result);
                                } // end-if

                                RALVATIX.getMainListener().didFinishedAgreedPush();
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[agreeNightPushNotification] exception : " + e);

                        e.printStackTrace();

                        if (listener != null) {
                            listener.didReceivedResponse(result);
                        } // end-if

                        RALVATIX.getMainListener().didFinishedAgreedPush();
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[agreeNightPushNotification] error : " + error);

                    if (listener != null) {
                        listener.didReceivedResponse("");
                    } // end-if

                    RALVATIX.getMainListener().didFinishedAgreedPush();
                }
            });
        } else {
            // As in agreePushNotification, a missing token gives only the caller an empty string.
            GPLog.pushLog("[agreeNightPushNotification] accessToken is not valid.");

            if (listener != null) {
                listener.didReceivedResponse("");
            } // end-if
        } // end-if
    }

    /**
     * Platform서버에 푸시 및 야간 푸시 동의 상태를 설정한다.(Set push and night push agreement status to the platform)
     *
     * @param listener CommonResopnseListener
     */
    public static void agreeAllPushNotification(final RALVATIX.GPCommonResopnseListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/terms/agree");

        final GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        GPDevice device = RALVATIX.getDevice();
        if(device == null){
            return;
        }

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            JSONObject jsonParam = new JSONObject();
            try {
                // Both values are read from the user object, not from arguments, so this call
                // re-sends the current in-memory choices. Set isAgreedPush and isAgreedNightPush
                // before calling it.
                jsonParam.put("allowNotice", user.isAgreedPush);
                jsonParam.put("allowNight", user.isAgreedNightPush);

                if (RALVATIX.getGameKey().length() > 0)
                    jsonParam.put("gameKey", RALVATIX.getGameKey());
                if (device.mobileID.length() > 0)
                    jsonParam.put("deviceKey", device.mobileID);
                if (device.carrierName.length() > 0)
                    jsonParam.put("carrier", device.carrierName);
                if (device.country.length() > 0)
                    jsonParam.put("countryCode", device.country);
                jsonParam.put("utc", GPUtil.getCurrnetGMTRegion());
                if (device.locale.length() > 0)
                    jsonParam.put("language", device.locale);
                if (RALVATIX.isGoogleStore())
                    jsonParam.put("market", "2");
                else
                    jsonParam.put("market", "3");
                if (device.mobileModel.length() > 0)
                    jsonParam.put("model", device.mobileModel);
                jsonParam.put("os", "2");
                if (device.osVersion.length() > 0)
                    jsonParam.put("osVersion", device.osVersion);
                if (user.pushToken.length() > 0)
                    jsonParam.put("pushKey", user.pushToken);
            } catch (JSONException e) {
                e.printStackTrace();

                if (listener != null) {
                    listener.didReceivedResponse("");
                } // end-if
            }

            GPLog.pushLog("[agreeAllPushNotification] url : " + url + "header : " + pair + " body : " + jsonParam.toString());

            GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(), new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[agreeAllPushNotification] result : " + result + " response : " + response);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            // No user field changes on success, because the values sent were the
                            // user's own.
                            if (Integer.parseInt(jsonObj.getString("code")) == 0) {
                                if (listener != null) {
                                    listener.didReceivedResponse(result);
                                } // end-if

                                RALVATIX.getMainListener().didFinishedAgreedPush();
                            } else if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                                GPLog.pushLog("[agreeAllPushNotification] accesstoken is invalid.");

                                checkValidAPI(new RALVATIX.GPCommonListener() {
                                    @Override
                                    public void didSuccessed() {
                                        // The retry rebuilds the body from the user's flags as
                                        // they stand at retry time.
                                        agreeAllPushNotification(listener);
                                    }

                                    @Override
                                    public void didFailed() {
                                        if (listener != null) {
                                            listener.didReceivedResponse("");
                                        } // end-if

                                        RALVATIX.getMainListener().didFinishedAgreedPush();
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.didReceivedResponse(result);
                                } // end-if

                                RALVATIX.getMainListener().didFinishedAgreedPush();
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[agreeAllPushNotification] exception : " + e);

                        e.printStackTrace();

                        if (listener != null) {
                            listener.didReceivedResponse(result);
                        } // end-if

                        RALVATIX.getMainListener().didFinishedAgreedPush();
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[agreeAllPushNotification] error : " + error);

                    if (listener != null) {
                        listener.didReceivedResponse("");
                    } // end-if

                    RALVATIX.getMainListener().didFinishedAgreedPush();
                }
            });
        } else {
            // Without a token only the caller hears an empty string. No request is made and the
            // main listener is not called.
            GPLog.pushLog("[agreeAllPushNotification] accessToken is not valid.");

            if (listener != null) {
                listener.didReceivedResponse("");
            } // end-if
        } // end-if
    }

    /**
     * 앱 퍼미션을 확인한다. 허용되지 않으면 메시지를 표시하고 앱을 종료한다.(Check app permission; if denied, show the message and exit)
     *
     * @param appKey 퍼미션을 체크할 앱의 키값
     * @param listener CommonResopnseListener
     */
    public static void checkAppPermission(String appKey, final RALVATIX.GPCommonResopnseListener listener) {
        // When RALVATIX.getServiceMode() returns 1, the check is skipped. A null or empty appKey also
        // skips it, and neither case calls the listener.
        if(RALVATIX.getServiceMode() == 1)
            return;

        if(appKey == null || appKey.length() <= 0)
            return;

        // The endpoint is the system property ralvatix.permission when it is set, otherwise the
        // built-in default. It does not use the platform base URL.
        String url = System.getProperty("ralvatix.permission", "https://permission.example/api/appPermission.aspx");

        JSONObject jsonParam = new JSONObject();
        try {
            // The given appKey is sent as build_id and the device UUID from GPUtil as
            // device_token.
            jsonParam.put("build_id", appKey);
            jsonParam.put("device_token", GPUtil.getDeviceUUID(RALVATIX.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.didReceivedResponse("");
            } // end-if
        } // end-try

        GPLog.pushLog("[checkAppPermission] url : " + url + " body : " + jsonParam.toString());

        GPNetwork.sendAsyncRequestJSON(url, "POST", jsonParam.toString(), new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String result) {
                GPLog.pushLog("[checkAppPermission] result : " + result + " response : " + response);

                try {
                    // The listener gets the raw reply before it is parsed. On a parse error it is
                    // therefore called twice: once with the reply and once with an empty string.
                    if (listener != null) {
                        listener.didReceivedResponse(result);
                    } // end-if

                    JSONObject jsonObj = new JSONObject(result);

                    if (jsonObj != null) {
                        // Any non-zero code shows the server's message in a dialog, and both of
                        // its exits end the process.
                        if (Integer.parseInt(jsonObj.getString("code")) != 0) {
                            String message = jsonObj.getString("message");

                            Context context = RALVATIX.getContext();
                            // With no context no dialog is shown and the app keeps running, even
                            // though the code was non-zero.
                            if (context != null) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                                TextView tv = new TextView(context);
                                // The line count is one more than GPUtil.getLines reports for the
                                // message, and the text is centred.
                                tv.setLines(GPUtil.getLines(message) + 1);
                                tv.setText(message);
                                tv.setGravity(Gravity.CENTER);
                                alert.setView(tv);

                                alert.setPositiveButton(R.string.string_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // System.exit(0) ends the whole process, not just the
                                        // current activity.
                                        System.exit(0);
                                    }
                                });
                                // Cancelling the dialog exits the same way the confirm button
                                // does.
                                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        System.exit(0);
                                    }
                                });
                                alert.show();
                            } // end-if
                        } // end-if
                    } // end-if
                } catch (JSONException e) {
                    GPLog.pushLog("[logIAP] exception : " + e);

                    if (listener != null) {
                        listener.didReceivedResponse("");
                    } // end-if

                    e.printStackTrace();
                } // end-try
            }

            @Override
            public void didFailed(String error) {
                GPLog.pushLog("[checkAppPermission] error : " + error);

                if (listener != null) {
                    listener.didReceivedResponse("");
                } // end-if
            }
        });
    }

    // Checks the access token; if it is not valid, tries to refresh it.
    private static void checkValidAPI(final RALVATIX.GPCommonListener listener) {
        // First checkAccessToken asks /auth/check. Only if that fails does getAccessToken call
        // /auth/refresh. didSuccessed means the user now holds a token the server accepted or one
        // it just issued, and the callers then repeat their request.
        checkAccessToken(new RALVATIX.GPCommonListener() {
            @Override
            public void didSuccessed() {
                if (listener != null) {
                    listener.didSuccessed();
                } // end-if
            }

            @Override
            public void didFailed() {
                // A failed check includes the case with no token at all, because checkAccessToken
                // fails at once then, so a refresh from the cached refresh token is still tried.
                getAccessToken(new RALVATIX.GPCommonListener() {
                    @Override
                    public void didSuccessed() {
                        if (listener != null) {
                            listener.didSuccessed();
                        } // end-if
                    }

                    @Override
                    public void didFailed() {
                        GPLog.pushLog("[checkValidAPI] It's not valid api.");

                        if (listener != null) {
                            listener.didFailed();
                        } // end-if
                    }
                });
            }
        });
    }

    /**
     * Posts the current access token, and the game key when set, to /auth/check. It reports
     * didSuccessed only for code 0; network errors, parse errors and other codes all report
     * didFailed.
     */
    private static void checkAccessToken(final RALVATIX.GPCommonListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/auth/check");

        JSONObject jsonParam = new JSONObject();
        try {
            GPUser user = RALVATIX.getUser();
            // With no user it returns without a callback, so checkValidAPI and the method waiting
            // on it never hear back.
            if(user == null)
                return;

            String accessToken = user.accessTokenPlatform;

            if (accessToken == null|| accessToken.length() <= 0) {
                GPLog.pushLog("[checkAccessToken] accessToken is null.");

                if (listener != null) {
                    listener.didFailed();
                } // end-if

                return;
            } // end-if

            jsonParam.put("accessToken", accessToken);

            // The game key goes in only when non-empty, so the body may hold just accessToken.
            if (RALVATIX.getGameKey().length() > 0)
                jsonParam.put("gameKey", RALVATIX.getGameKey());
        } catch (JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.didFailed();
            } // end-if
        }

        GPLog.pushLog("[checkAccessToken] url : " + url);

        // The token goes in the body, and no header list is passed with this overload.
        GPNetwork.sendAsyncRequestJSON(url, "POST", jsonParam.toString(), new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String result) {
                GPLog.pushLog("[checkAccessToken] result : " + result + " response : " + response);

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    if (jsonObj != null) {
                        if (jsonObj.getInt("code") == 0) {
                            if (listener != null) {
                                listener.didSuccessed();
                            } // end-if
                        } else {
                            if (listener != null) {
                                listener.didFailed();
                            } // end-if
                        } // end-if
                    } // end-if
                } catch (JSONException e) {
                    GPLog.pushLog("[checkAccessToken] exception : " + e);

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if

                    e.printStackTrace();
                } // end-try
            }

            @Override
            public void didFailed(String error) {
                if (listener != null) {
                    listener.didFailed();
                } // end-if

                GPLog.pushLog("[checkAccessToken] error : " + error);
            }
        });
    }

    /**
     * Trades the refresh token for a new token pair at /auth/refresh. On code 0 both new tokens
     * replace the user's fields and the cached values.
     */
    private static void getAccessToken(final RALVATIX.GPCommonListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/auth/refresh");

        final GPUser user = RALVATIX.getUser();
        if (user == null) {
            return;
        } // end-if

        JSONObject jsonParam = new JSONObject();
        String refreshToken = "";
        try {
            // The refresh token comes from the cache key refreshtoken, not from
            // user.refreshTokenPlatform. After logout that key holds an empty string, so the
            // refresh fails here at once.
            refreshToken = GPUtil.getCacheDataString("refreshtoken");
            if (refreshToken == null || refreshToken.length() <= 0){
                GPLog.pushLog("[getAccessToken] refreshToken is null.");

                if (listener != null) {
                    listener.didFailed();
                } // end-if

                return;
            } // end-if

            jsonParam.put("refreshToken", refreshToken);

            if (RALVATIX.getGameKey().length() > 0)
                jsonParam.put("gameKey", RALVATIX.getGameKey());
        } catch (JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.didFailed();
            } // end-if
        }

        GPLog.pushLog("[getAccessToken] url : " + url);

        GPNetwork.sendAsyncRequestJSON(url, "POST", jsonParam.toString(), new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String result) {
                GPLog.pushLog("[getAccessToken] result : " + result + " response : " + response);

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    if (jsonObj != null) {
                        if (jsonObj.getInt("code") == 0) {
                            // Both tokens must be in the reply. A missing one makes getString
                            // throw and the listener fail, but if only refreshToken is missing,
                            // accessToken has already been replaced.
                            user.accessTokenPlatform = jsonObj.getString("accessToken");
                            user.refreshTokenPlatform = jsonObj.getString("refreshToken");

                            // The new pair is cached so a later refresh uses the rotated refresh
                            // token, not the one just spent.
                            GPUtil.setCacheDataString("accesstoken", user.accessTokenPlatform);
                            GPUtil.setCacheDataString("refreshtoken", user.refreshTokenPlatform);

                            if (listener != null) {
                                listener.didSuccessed();
                            } // end-if
                        } else {
                            // A non-zero code leaves both tokens untouched.
                            if (listener != null) {
                                listener.didFailed();
                            } // end-if
                        } // end-if
                    } // end-if
                } catch (JSONException e) {
                    GPLog.pushLog("[getAccessToken] exception : " + e);

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if

                    e.printStackTrace();
                } // end-try
            }

            @Override
            public void didFailed(String error) {
                if (listener != null) {
                    listener.didFailed();
                } // end-if

                GPLog.pushLog("[getAccessToken] error : " + error);
            }
        });
    }

    /**
     * Platform서버에 약관 동의 정보를 확인한다.(Verify the terms of agreement on the platform)
     *
     * @param listener CommonListener
     */
    public static void checkAgreements(final RALVATIX.GPCommonListener listener) {
        // Validates the token first, then reads the consent settings from /terms/agree with a
        // header-only request. It copies allowNotice and allowNight into the user with the same
        // "0"/"false" rule as login.
        GPPlatformAPI.checkValidAPI(new RALVATIX.GPCommonListener() {
            @Override
            public void didSuccessed() {
                String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/terms/agree");

                GPUser user = RALVATIX.getUser();
                if (user == null) {
                    // A user missing at this point returns without calling the listener, even
                    // though the token step already succeeded.
                    return;
                } // end-if

                String accessToken = user.accessTokenPlatform;

                if (accessToken != null && accessToken.length() > 0) {
                    List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
                    pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

                    GPLog.pushLog("[checkAgreements] url : " + url + " header : " + pair.toString());

                    GPNetwork.sendAsyncRequest(url, pair, new GPNetwork.GPNetworkListener() {
                        @Override
                        public void didFinished(HttpResponse response, String result) {
                            GPLog.pushLog("[checkAgreements] result : " + result + " response : " + response);

                            try {
                                JSONObject jsonObj = new JSONObject(result);

                                if (jsonObj != null) {
                                    if (jsonObj.getInt("code") == 0) {
                                        // The user is read again at reply time, and if it is gone
                                        // no callback is made.
                                        GPUser user = RALVATIX.getUser();
                                        if(user == null)
                                            return;

                                        // For example, allowNotice "false" with allowNight "1"
                                        // gives isAgreedPush false and isAgreedNightPush true.
                                        user.isAgreedPush = (jsonObj.getString("allowNotice").equals("0") || jsonObj.getString("allowNotice").equals("false")) ? false : true;
                                        user.isAgreedNightPush = (jsonObj.getString("allowNight").equals("0") || jsonObj.getString("allowNight").equals("false")) ? false : true;

                                        if (listener != null) {
                                            listener.didSuccessed();
                                        } // end-if
                                    } else {
                                        // A non-zero code here gets no token retry, because the
                                        // token was validated just before this request.
                                        if (listener != null) {
                                            listener.didFailed();
                                        } // end-if
                                    } // end-if
                                } // end-if
                            } catch (JSONException e) {
                                GPLog.pushLog("[checkAgreements] exception : " + e);

                                if (listener != null) {
                                    listener.didFailed();
                                } // end-if

                                e.printStackTrace();
                            } // end-try
                        }

                        @Override
                        public void didFailed(String error) {
                            if (listener != null) {
                                listener.didFailed();
                            } // end-if

                            GPLog.pushLog("[checkAgreements] error : " + error);
                        }
                    });
                } else {
                    GPLog.pushLog("[checkAgreements] accessToken is not valid.");

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if
                } // end-if
            }

            @Override
            public void didFailed() {
                if (listener != null) {
                    listener.didFailed();
                } // end-if
            }
        });
    }

    /**
     * Fetches link entries from /account/link and looks for one whose provider matches checkIDP. A
     * match stores its id and email on the user and reports didSuccessed; no match reports
     * didFailed.
     */
    private static void checkLinkAccount(final int checkIDP, final RALVATIX.GPCommonListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/account/link");

        final GPUser user = RALVATIX.getUser();
        if(user == null)
            return;

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            GPLog.pushLog("[checkLinkAccount] url : " + url + " header : " + pair.toString());

            // The header, token included, is also sent to the server log through sendLog.
            sendLog("Link", "[checkLinkAccount] header : " + pair.toString(), null);

            GPNetwork.sendAsyncRequest(url, pair, new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[checkLinkAccount] result : " + result + " response : " + response);

                    sendLog("Link", "[checkLinkAccount] response : " + result, null);

                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // On the invalid-token code, the token is checked or refreshed and the
                        // same lookup is repeated with the same checkIDP.
                        if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                            GPLog.pushLog("[checkLinkAccount] accesstoken is invalid.");

                            checkValidAPI(new RALVATIX.GPCommonListener() {
                                @Override
                                public void didSuccessed() {
                                    checkLinkAccount(checkIDP, listener);
                                }

                                @Override
                                public void didFailed() {
                                    if (listener != null) {
                                        listener.didFailed();
                                    } // end-if
                                }
                            });
                        } else {
                            JSONArray arrayValue = new JSONArray(result);
                            for (int i = 0; i < arrayValue.length(); i++) {
                                JSONObject storeObject = arrayValue.getJSONObject(i);

                                String idp = storeObject.getString("idpKey");
                                String userUID = storeObject.getString("idpUserID");
                                String email = "";
                                if(!storeObject.isNull("idpUserEmail"))
                                    email = storeObject.getString("idpUserEmail");

                                if (idp.length() > 0 && userUID.length() > 0) {
                                    GPLog.pushLog("[checkLinkAccount] idp : " + idp + " userID : " + userUID + " email : " + email);

                                    // checkIDP selects one provider: LOGIN_FACEBOOK matches idpKey "3",
                                    // LOGIN_GOOGLEPLUS matches "5", and LOGIN_GOOGLEPLAY matches "4". The
                                    // first matching entry stores its id and ends the call.
                                    if (checkIDP == RALVATIX.LOGIN_FACEBOOK && idp.equals("3")) {
                                        user.facebookID = userUID;

                                        if (email.length() > 0) {
                                            user.facebookEmail = email;
                                        } // end-if

                                        if (listener != null) {
                                            listener.didSuccessed();
                                        } // end-if

                                        return;
                                    } else if (checkIDP == RALVATIX.LOGIN_GOOGLEPLUS && idp.equals("5")) {
                                        user.googlePlusID = userUID;

                                        if (email.length() > 0) {
                                            user.googlePlusEmail = email;
                                        } // end-if

                                        if (listener != null) {
                                            listener.didSuccessed();
                                        } // end-if

                                        return;
                                    } else if (checkIDP == RALVATIX.LOGIN_GOOGLEPLAY && idp.equals("4")) {
                                        user.googlePlayID = userUID;

                                        if (email.length() > 0) {
                                            user.googlePlayEmail = email;
                                        } // end-if

                                        if (listener != null) {
                                            listener.didSuccessed();
                                        } // end-if

                                        return;
                                    } // end-if
                                } // end-if
                            } // end-for

                            // Reached when no entry matches checkIDP. This method never touches
                            // the other providers' fields.
                            if (listener != null) {
                                listener.didFailed();
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[checkLinkAccount] exception : " + e);

                        sendLog("Link", "[checkLinkAccount] exception : " + e, null);

                        e.printStackTrace();

                        if (listener != null) {
                            listener.didFailed();
                        } // end-if
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[checkLinkAccount] error : " + error);

                    sendLog("Link", "[checkLinkAccount] error : " + error, null);

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if
                }
            });
        } else {
            GPLog.pushLog("[checkLinkAccount] accessToken is not valid.");

            if (listener != null) {
                listener.didFailed();
            } // end-if
        } // end-if
    }

    /**
     * Posts the user's provider and provider uid to /account/checklink. Code 0 with a non-empty
     * userKey stores it as user.platformUID and reports success.
     */
    private static void checkLinked(final RALVATIX.GPCommonListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/account/checklink");

        final GPUser user = RALVATIX.getUser();
        if(user == null)
            return;

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            JSONObject jsonParam = new JSONObject();
            try {
                // Only provider and uid go in the body; unlike linkAccount, no device fields are
                // sent.
                if (user.provider.length() > 0)
                    jsonParam.put("idpKey", user.provider);

                if (user.uid.length() > 0)
                    jsonParam.put("idpUserID", user.uid);
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.didFailed();
                } // end-if
            } // end-try

            GPLog.pushLog("[checkLinked] url : " + url + " header : " + pair.toString() + " body : " + jsonParam.toString());

            sendLog("Link", "[checkLinked] body : " + jsonParam.toString(), null);

            GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(), new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[checkLinked] result : " + result + " response : " + response);

                    sendLog("Link", "[checkLinked] response : " + result, null);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            // Code 0 is not enough on its own. An empty userKey counts as failure
                            // and platformUID keeps its old value.
                            if (jsonObj.getInt("code") == 0) {
                                String userKey = jsonObj.getString("userKey");
                                if(userKey == null || userKey.length() <= 0) {
                                    if (listener != null) {
                                        listener.didFailed();
                                    } // end-if

                                    return;
                                } // end-if

                                user.platformUID = userKey;

                                if (listener != null) {
                                    listener.didSuccessed();
                                } // end-if
                            } else if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                                GPLog.pushLog("[checkLinked] accesstoken is invalid.");

                                checkValidAPI(new RALVATIX.GPCommonListener() {
                                    @Override
                                    public void didSuccessed() {
                                        // After a token refresh the same provider and uid are
                                        // posted again, read from the user as it stands then.
                                        checkLinked(listener);
                                    }

                                    @Override
                                    public void didFailed() {
                                        if (listener != null) {
                                            listener.didFailed();
                                        } // end-if
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.didFailed();
                                } // end-if
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[checkLinked] exception : " + e);

                        sendLog("Link", "[checkLinked] exception : " + e, null);

                        if (listener != null) {
                            listener.didFailed();
                        } // end-if

                        e.printStackTrace();
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[checkLinked] error : " + error);

                    sendLog("Link", "[checkLinked] error : " + error, null);

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if
                }
            });
        } else {
            GPLog.pushLog("[checkLinked] accessToken is not valid.");

            if (listener != null) {
                listener.didFailed();
            } // end-if
        } // end-if
    }

    /**
     * Posts the same identity and device body as login to /account/link with the token header.
     * Code 0 with a userKey updates platformUID and both push flags.
     */
    private static void linkAccount(final RALVATIX.GPCommonListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/account/link");

        final GPUser user = RALVATIX.getUser();
        if(user == null)
            return;

        GPDevice device = RALVATIX.getDevice();
        if(device == null){
            return;
        }

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            JSONObject jsonParam = new JSONObject();
            try {
                // setDevice runs first so the device fields below come from the current context,
                // as in login.
                device.setDevice(RALVATIX.getContext());

                if (user.provider.length() > 0)
                    jsonParam.put("idpKey", user.provider);
                if (user.uid.length() > 0)
                    jsonParam.put("idpUserID", user.uid);
                if (user.email.length() > 0)
                    jsonParam.put("idpEmail", user.email);
                if (RALVATIX.getGameKey().length() > 0)
                    jsonParam.put("gameKey", RALVATIX.getGameKey());
                if (device.mobileID.length() > 0)
                    jsonParam.put("deviceKey", device.mobileID);
                if (device.carrierName.length() > 0)
                    jsonParam.put("carrier", device.carrierName);
                if (device.country.length() > 0)
                    jsonParam.put("countryCode", device.country);
                jsonParam.put("utc", GPUtil.getCurrnetGMTRegion());
                if (device.locale.length() > 0)
                    jsonParam.put("language", device.locale);
                if (RALVATIX.isGoogleStore())
                    jsonParam.put("market", "2");
                else
                    jsonParam.put("market", "3");
                if (device.mobileModel.length() > 0)
                    jsonParam.put("model", device.mobileModel);
                jsonParam.put("os", "2");
                if (device.osVersion.length() > 0)
                    jsonParam.put("osVersion", device.osVersion);
                if (user.pushToken.length() > 0)
                    jsonParam.put("pushKey", user.pushToken);
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.didFailed();
                } // end-if
            } // end-try

            GPLog.pushLog("[linkAccount] url : " + url + " body : " + jsonParam.toString());

            sendLog("Link", "[linkAccount] body : " + jsonParam.toString(), null);

            GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(), new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[linkAccount] result : " + result + " response : " + response);

                    sendLog("Link", "[linkAccount] response : " + result, null);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            if (jsonObj.getInt("code") == 0) {
                                String userKey = jsonObj.getString("userKey");
                                // An empty userKey fails both the caller and the main listener
                                // with EResponseCodeLoginFailedLink, and the early return skips
                                // excuteLoginEvent.
                                if(userKey == null || userKey.length() <= 0) {
                                    if (listener != null) {
                                        listener.didFailed();
                                    } // end-if

                                    RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeLoginFailedLink);
                                    return;
                                } // end-if

                                user.platformUID = userKey;

                                // Same "0"/"false" rule as login: for example allowNotice "0"
                                // turns isAgreedPush off and "1" turns it on.
                                user.isAgreedPush = (jsonObj.getString("allowNotice").equals("0") || jsonObj.getString("allowNotice").equals("false")) ? false : true;
                                user.isAgreedNightPush = (jsonObj.getString("allowNight").equals("0") || jsonObj.getString("allowNight").equals("false")) ? false : true;

                                if (listener != null) {
                                    listener.didSuccessed();
                                } // end-if
                            } else {
                                if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                                    GPLog.pushLog("[linkAccount] accesstoken is invalid.");

                                    checkValidAPI(new RALVATIX.GPCommonListener() {
                                        @Override
                                        public void didSuccessed() {
                                            linkAccount(listener);
                                        }

                                        @Override
                                        public void didFailed() {
                                            if (listener != null) {
                                                listener.didFailed();
                                            } // end-if

                                            RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeLoginFailedLink);
                                        }
                                    });

                                    // This return skips excuteLoginEvent for the invalid-token
                                    // reply. If the retried linkAccount gets a reply, it reaches
                                    // excuteLoginEvent on its own.
                                    return;
                                } else {
                                    // Other non-zero codes fail only the caller's listener, not
                                    // the main listener, and still pass the reply to
                                    // excuteLoginEvent below.
                                    if (listener != null) {
                                        listener.didFailed();
                                    } // end-if
                                } // end-if
                            } // end-if

                            // Reached for code 0 with a userKey and for other non-token codes, so
                            // the login event sees the server reply in both cases.
                            GPManager.excuteLoginEvent(result);
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[linkAccount] exception : " + e);

                        sendLog("Link", "[linkAccount] exception : " + e, null);

                        if (listener != null) {
                            listener.didFailed();
                        } // end-if

                        RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeLoginFailedLink);

                        e.printStackTrace();
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[linkAccount] error : " + error);

                    sendLog("Link", "[linkAccount] error : " + error, null);

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if

                    RALVATIX.getMainListener().didFailedLogin(GPConfig.EResponseCode.EResponseCodeLoginFailedLink);
                }
            });
        } else {
            // A missing token fails only the caller's listener, and didFailedLogin is not called.
            // When login is the caller, that didFailed then runs RestoreLogin.
            GPLog.pushLog("[linkAccount] accessToken is not valid.");

            if (listener != null) {
                listener.didFailed();
            } // end-if
        } // end-if
    }

    /**
     * 약관 URL을 요청한다.(Send request to the term url)
     *
     * @param listener CommonListener
     */
    public static void getTermsUrls(final RALVATIX.GPCommonListener listener) {
        final GPUser user = RALVATIX.getUser();
        if(user == null)
            return;

        GPDevice device = RALVATIX.getDevice();
        if(device == null){
            return;
        }

        // setDevice runs before device.locale is read, so the language query uses the value it
        // sets.
        device.setDevice(RALVATIX.getContext());

        // For example, base B, game key g1 and locale ko give B/terms/url?gamekey=g1&language=ko.
        String url = String.format("%s%s?gamekey=%s&language=%s", RALVATIX.getPlatformBaseUrl(), "/terms/url", RALVATIX.getGameKey(), device.locale);

        GPLog.pushLog("[getTermsUrls] url : " + url);

        // No token is needed here, and the header list is null.
        GPNetwork.sendAsyncRequest(url, null, new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String result) {
                GPLog.pushLog("[getTermsUrls] result : " + result + " response : " + response);

                try {
                    // This reply is a bare JSON array with no code field, unlike most replies in
                    // this class.
                    JSONArray arrayValue = new JSONArray(result);
                    for (int i = 0; i < arrayValue.length(); i++) {
                        JSONObject storeObject = arrayValue.getJSONObject(i);

                        String agreeType = storeObject.getString("agreeType");
                        String urlString = storeObject.getString("url");

                        if (agreeType.length() > 0 && urlString.length() > 0) {
                            // agreeType "001" fills GPSupport.termUrl1 and "003" fills termUrl2.
                            // Other types, such as "002", are only logged. A stored URL stays as
                            // it was if the reply lacks its type.
                            if (agreeType.equals("001")) {
                                GPSupport.termUrl1 = urlString;
                            } else if (agreeType.equals("003")) {
                                GPSupport.termUrl2 = urlString;
                            } // end-if

                            GPLog.pushLog("[getTermsUrls] agreeType : " + agreeType + " url : " + urlString);
                        } // end-if
                    } // end-for

                    // Success is reported after the loop even if no entry matched, including for
                    // an empty array.
                    if (listener != null) {
                        listener.didSuccessed();
                    } // end-if
                } catch (JSONException e) {
                    GPLog.pushLog("[getTermsUrls] exception : " + e);

                    e.printStackTrace();

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if
                } // end-try
            }

            @Override
            public void didFailed(String error) {
                GPLog.pushLog("[getTermsUrls] error : " + error);

                if (listener != null) {
                    listener.didFailed();
                } // end-if
            }
        });
    }

    /**
     * 구매 초기화를 Platform 서버에 요청한다.(Send request init purchase to the platform)
     *
     * @param productID 상품 아이디(product id)
     * @param listener CommonCodeListener
     */
    public static void initPurchase(final String productID, final RALVATIX.GPCommonCodeListener listener) {
        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/purchase/init");

        GPUser user = RALVATIX.getUser();
        if(user == null)
            return;

        GPDevice device = RALVATIX.getDevice();
        if(device == null){
            return;
        }

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            JSONObject jsonParam = new JSONObject();
            try {
                // productID must not be null, and an empty one is left out of the body.
                if (productID.length() > 0)
                    jsonParam.put("marketProductKey", productID);
            } catch (JSONException e) {
                e.printStackTrace();

                if (listener != null) {
                    // -1 is the failure value this method gives the listener. It is used for JSON
                    // errors, network failure, a missing token, an empty paymentKey and a failed
                    // token refresh.
                    listener.didReceivedResponse(-1);
                } // end-if
            }

            GPLog.pushLog("[initPurchase] url : " + url + " body : " + jsonParam.toString());

            sendLog("Billing", "[initPurchase] body : " + jsonParam.toString(), null);

            GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(), new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[initPurchase] result : " + result + " response : " + response);

                    sendLog("Billing", "[initPurchase] response : " + result, null);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            if (jsonObj.getInt("code") == 0) {
                                // The new key is kept in the static GPBilling.paymentKey, where
                                // verifyItem and logIAP read it. An empty key reports -1 and
                                // leaves the previous value.
                                String key = jsonObj.getString("paymentKey");
                                if(key == null || key.length() <= 0) {
                                    if (listener != null) {
                                        listener.didReceivedResponse(-1);
                                    } // end-if

                                    return;
                                } // end-if

                                GPBilling.paymentKey = key;

                                if (listener != null) {
                                    // Success passes the server code on to the listener, and that
                                    // code is 0 on this branch.
                                    listener.didReceivedResponse(jsonObj.getInt("code"));
                                } // end-if
                            } else {
                                if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                                    GPLog.pushLog("[initPurchase] accesstoken is invalid.");

                                    checkValidAPI(new RALVATIX.GPCommonListener() {
                                        @Override
                                        public void didSuccessed() {
                                            // The retry reuses productID, so a new paymentKey is
                                            // requested with the refreshed token.
                                            initPurchase(productID, listener);
                                        }

                                        @Override
                                        public void didFailed() {
                                            if (listener != null) {
                                                listener.didReceivedResponse(-1);
                                            } // end-if
                                        }
                                    });
                                } else
                                    if (listener != null) {
                                        // Other server codes reach the listener unchanged, so
                                        // callers see the server's own code, not the local -1.
                                        listener.didReceivedResponse(jsonObj.getInt("code"));
                                    } // end-if
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[initPurchase] exception : " + e);

                        sendLog("Billing", "[initPurchase] exception : " + e, null);

                        if (listener != null) {
                            listener.didReceivedResponse(-1);
                        } // end-if

                        e.printStackTrace();
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[initPurchase] error : " + error);

                    sendLog("Billing", "[initPurchase] error : " + error, null);

                    if (listener != null) {
                        listener.didReceivedResponse(-1);
                    } // end-if
                }
            });
        } else {
            GPLog.pushLog("[initPurchase] accessToken is not valid.");

            if (listener != null) {
                listener.didReceivedResponse(-1);
            } // end-if
        } // end-if
    }

    /**
     * Platform에서 상품 목록을 가져와 콜백으로 반환한다.(Retrieve the product list from the platform)
     *
     * @param region 지역 코드(country code)
     * @param listener CommonResopnseListener
     */
    public static void getAllProducts(String region, final RALVATIX.GPCommonResopnseListener listener) {
        final GPUser user = RALVATIX.getUser();
        if(user == null)
            return;

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            // region goes into CountryCode as given. For example, region KR gives the base URL
            // followed by /product/list?CountryCode=KR.
            String url = String.format("%s%s?CountryCode=%s", RALVATIX.getPlatformBaseUrl(), "/product/list", region);

            GPLog.pushLog("[getAllProducts] url : " + url + " header : " + pair.toString());

            GPNetwork.sendAsyncRequest(url, pair, new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[getAllProducts] result : " + result + " response : " + response);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            if (jsonObj.getInt("code") == 0) {
                                // A present list is re-serialised through JSONArray, so both the
                                // caller and the main listener get array text. A missing or null
                                // list sends "{}" to both.
                                if(!jsonObj.isNull("list")){
                                    String list = jsonObj.getString("list");
                                    JSONArray jsonListAry = new JSONArray(list);

                                    if (listener != null) {
                                        listener.didReceivedResponse(jsonListAry.toString());
                                    } // end-if

                                    // The main listener gets the same array text right after the
                                    // caller.
                                    RALVATIX.getMainListener().didFinishedGetAllProducts(jsonListAry.toString());
                                }else{
                                    if (listener != null) {
                                        listener.didReceivedResponse("{}");
                                    } // end-if

                                    RALVATIX.getMainListener().didFinishedGetAllProducts("{}");
                                } // end-if
                            } else {
                                if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                                    GPLog.pushLog("[getAllProducts] accesstoken is invalid.");

                                    checkValidAPI(new RALVATIX.GPCommonListener() {
                                        @Override
                                        public void didSuccessed() {
                                            getAllProducts(region, listener);
                                        }

                                        @Override
                                        public void didFailed() {
                                            // When the token retry fails, only the caller's
                                            // listener hears "{}", and didFinishedGetAllProducts
                                            // is not called on this path.
                                            if (listener != null) {
                                                listener.didReceivedResponse("{}");
                                            } // end-if
                                        }
                                    });
                                } else {
                                    if (listener != null) {
                                        listener.didReceivedResponse("{}");
                                    } // end-if

                                    // The other failure paths send "{}" to both listeners.
                                    RALVATIX.getMainListener().didFinishedGetAllProducts("{}");
                                } // end-if
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[getAllProducts] exception : " + e);

                        e.printStackTrace();

                        if (listener != null) {
                            listener.didReceivedResponse("{}");
                        } // end-if

                        RALVATIX.getMainListener().didFinishedGetAllProducts("{}");
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[getAllProducts] error : " + error);

                    if (listener != null) {
                        listener.didReceivedResponse("{}");
                    } // end-if

                    RALVATIX.getMainListener().didFinishedGetAllProducts("{}");
                }
            });
        } else {
            GPLog.pushLog("[getAllProducts] accessToken is not valid.");

            if (listener != null) {
                listener.didReceivedResponse("{}");
            } // end-if

            // Without a token no request is made, and both listeners still get "{}".
            RALVATIX.getMainListener().didFinishedGetAllProducts("{}");
        } // end-if
    }

    /**
     * Platform에서 상품 목록을 가져와 콜백으로 반환한다.(Retrieve the product list from the platform)
     *
     * @param region 지역 코드(country code)
     * @param listener CommonResopnseListener
     */
    public static void getAllProductsWithStore(String region, final RALVATIX.GPCommonResopnseListener listener) {
        final GPUser user = RALVATIX.getUser();
        if(user == null)
            return;

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            List<GPNetwork.NameValuePairEx> pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));

            String url = String.format("%s%s?CountryCode=%s", RALVATIX.getPlatformBaseUrl(), "/product/list", region);

            GPLog.pushLog("[getAllProductsWithStore] url : " + url + " header : " + pair.toString());

            GPNetwork.sendAsyncRequest(url, pair, new GPNetwork.GPNetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String result) {
                    GPLog.pushLog("[getAllProductsWithStore] result : " + result + " response : " + response);

                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        if (jsonObj != null) {
                            if (jsonObj.getInt("code") == 0) {
                                if(!jsonObj.isNull("list")){
                                    String list = jsonObj.getString("list");
                                    JSONArray jsonListAry = new JSONArray(list);

                                    // This differs from getAllProducts only on success with a
                                    // list: here the main listener is not told, so the caller
                                    // alone receives the products. Failure paths still send "{}"
                                    // to didFinishedGetAllProducts.
                                    if (listener != null) {
                                        listener.didReceivedResponse(jsonListAry.toString());
                                    } // end-if
                                }else{
                                    if (listener != null) {
                                        listener.didReceivedResponse("{}");
                                    } // end-if

                                    RALVATIX.getMainListener().didFinishedGetAllProducts("{}");
                                } // end-if
                            } else {
                                if (Integer.parseInt(jsonObj.getString("code")) == GPConfig.EResponseCode.EResponseCodeInvalidToken) {
                                    GPLog.pushLog("[getAllProductsWithStore] accesstoken is invalid.");

                                    checkValidAPI(new RALVATIX.GPCommonListener() {
                                        @Override
                                        public void didSuccessed() {
                                            // The retry repeats the same region after the token
                                            // check or refresh.
                                            getAllProductsWithStore(region, listener);
                                        }

                                        @Override
                                        public void didFailed() {
                                            if (listener != null) {
                                                listener.didReceivedResponse("{}");
                                            } // end-if
                                        }
                                    });
                                } else {
                                    if (listener != null) {
                                        listener.didReceivedResponse("{}");
                                    } // end-if

                                    RALVATIX.getMainListener().didFinishedGetAllProducts("{}");
                                } // end-if
                            } // end-if
                        } // end-if
                    } catch (JSONException e) {
                        GPLog.pushLog("[getAllProductsWithStore] exception : " + e);

                        e.printStackTrace();

                        if (listener != null) {
                            listener.didReceivedResponse("{}");
                        } // end-if

                        RALVATIX.getMainListener().didFinishedGetAllProducts("{}");
                    } // end-try
                }

                @Override
                public void didFailed(String error) {
                    GPLog.pushLog("[getAllProductsWithStore] error : " + error);

                    if (listener != null) {
                        listener.didReceivedResponse("{}");
                    } // end-if

                    RALVATIX.getMainListener().didFinishedGetAllProducts("{}");
                }
            });
        } else {
            GPLog.pushLog("[getAllProductsWithStore] accessToken is not valid.");

            if (listener != null) {
                listener.didReceivedResponse("{}");
            } // end-if

            RALVATIX.getMainListener().didFinishedGetAllProducts("{}");
        } // end-if
    }

    /**
     * Log를 서버로 전송한다.(Send log to the platform)
     *
     * @param key the key log type
     * @param value the log value
     * @param listener CommonListener
     */
    public static void sendLog(String key, String value, final RALVATIX.GPCommonListener listener) {
        // With no user nothing is sent, so login's first sendLog and every other log call depend
        // on RALVATIX holding a user.
        GPUser user = RALVATIX.getUser();
        if(user == null)
            return;

        // The token header is optional here, and without a token the entry is still sent with no
        // header list.
        List<GPNetwork.NameValuePairEx> pair = null;

        String accessToken = user.accessTokenPlatform;

        if (accessToken != null && accessToken.length() > 0) {
            pair = new ArrayList<GPNetwork.NameValuePairEx>();
            pair.add(new GPNetwork.NameValuePairEx("x-user-token", accessToken));
        } // end-if

        String url = String.format("%s%s", RALVATIX.getPlatformBaseUrl(), "/log/sdk");

        JSONObject jsonParam = new JSONObject();
        try {
            // key and value must be non-null. Empty ones are left out, so sendLog("", "", null)
            // sends {}.
            if (key.length() > 0)
                jsonParam.put("logType", key);

            if (value.length() > 0)
                jsonParam.put("logBody", value);
        } catch (JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.didFailed();
            } // end-if
        }

        if (pair == null)
            GPLog.pushLog("[sendLog] url : " + url + " body : " + jsonParam.toString());
        else
            GPLog.pushLog("[sendLog] url : " + url + " header : " + pair.toString() + " body : " + jsonParam.toString());

        // Every call to sendLog in this class passes a null listener, so the results only reach
        // the debug log through the pushLog calls below.
        GPNetwork.sendAsyncRequestJSON(url, pair, jsonParam.toString(), new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String result) {
                GPLog.pushLog("[sendLog] result : " + result + " response : " + response);

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    if (jsonObj != null) {
                        if (jsonObj.getInt("code") == 0) {
                            if (listener != null) {
                                listener.didSuccessed();
                            } // end-if
                        } else {
                            if (listener != null) {
                                listener.didFailed();
                            } // end-if
                        } // end-if
                    } // end-if
                } catch (JSONException e) {
                    GPLog.pushLog("[sendLog] exception : " + e);

                    e.printStackTrace();

                    if (listener != null) {
                        listener.didFailed();
                    } // end-if
                } // end-try
            }

            @Override
            public void didFailed(String error) {
                GPLog.pushLog("[sendLog] error : " + error);

                if (listener != null) {
                    listener.didFailed();
                } // end-if
            }
        });
    }
}
