/*
 * Collects the SDK's fixed strings: server path fragments for account, terms, token, banner,
 * purchase, log, push and product calls, web page paths, the keys under which values are cached,
 * and a log file name. The class only declares constants, and other code builds full addresses and
 * reads or writes the cache with them.
 */
package com.ralvatix.core;

public class GPConstants {

    public static final String RALVATIX_TITLE = "Gong SDK";

    // API
    public static final String RALVATIX_API_VERSION = "/v1.0";

    /**
     * Paths start with "/" and hold no scheme or host, so they only work when joined after a base
     * address.
     */
    public static final String RALVATIX_API_LOGIN = "/account/login";
    public static final String RALVATIX_API_CHECK_ACCOUNT_LINK = "/account/checklink";
    public static final String RALVATIX_API_ACCOUNT_STATUS = "/account/link";
    public static final String RALVATIX_API_LOGOUT = "/account/logout";
    public static final String RALVATIX_API_AGREE_TERMS = "/terms/agree";
    public static final String RALVATIX_API_AGREE_TERMS_URL = "/terms/url";
    public static final String RALVATIX_API_GET_ACCESSTOKEN = "/auth/refresh";
    public static final String RALVATIX_API_CHECK_ACCESSTOKEN = "/auth/check";
    public static final String RALVATIX_API_REQUEST_BANNER = "/promotions";
    public static final String RALVATIX_API_REQUEST_EVENT_BANNER = "/dashboards";

    public static final String RALVATIX_API_INIT_PURCHASE = "/purchase/init";
    public static final String RALVATIX_API_VERIFY_RECEIP = "/purchase/verify";
    public static final String RALVATIX_API_LOG_IAP = "/purchase/logfail";
    public static final String RALVATIX_API_SEND_LOG = "/log/sdk";
    /**
     * Entries ending in "?" take a query string appended directly. For example,
     * RALVATIX_API_OPEN_PUSH + "a=1" gives "/data/push/openPush.aspx?a=1".
     */
    public static final String RALVATIX_API_BANNER_ACTION = "/Promotion/Action.aspx?";
    public static final String RALVATIX_API_OPEN_PUSH = "/data/push/openPush.aspx?";
    public static final String RALVATIX_API_AGREE_PUSH = "/data/push/pushAgree.aspx?";

    public static final String RALVATIX_API_GET_ALL_PRODUCTS = "/product/list";

    // URL
    public static final String RALVATIX_URL_SUPPORT = "/web/cs?";
    /**
     * Both URL paths end in "?", so their query string is appended with no separator.
     */
    public static final String RALVATIX_URL_AGREEMENT = "/Service/CSCenter/Type5/View5.aspx?";

    // CACHE_KEY
    public static final String RALVATIX_CACHE_KEY_UUID = "uuid";
    /**
     * Cache keys must stay distinct, because two constants with the same text would read and
     * overwrite the same cached entry.
     */
    public static final String RALVATIX_CACHE_KEY_ACCESSTOKEN = "accesstoken";
    public static final String RALVATIX_CACHE_KEY_REFRESHTOKEN = "refreshtoken";
    public static final String RALVATIX_CACHE_KEY_PLATFORM_TYPE = "platformtype";
    public static final String RALVATIX_CACHE_KEY_SERVICE_MODE = "servicemode";
    public static final String RALVATIX_CACHE_KEY_AGREE_TERMS = "agreeterms";
    public static final String RALVATIX_CACHE_KEY_NOTICE_LIST_SHOW = "noticelist";
    public static final String RALVATIX_CACHE_KEY_PUSH_EXTRAS = "push_extras";
    public static final String RALVATIX_CACHE_KEY_PERMISSION_ALLOW = "permission_allow";

    // ETC
    public static final String RALVATIX_LOG_FILENAME = "log.txt";
}
