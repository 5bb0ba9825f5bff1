/*
 * Fetches banners for a named screen position and shows them one at a time in BannerActivity, and
 * also opens plain web pages in that activity. showBanner maps the name to a show type and asks
 * the platform API for either one event banner or a list of regular banners. Each response
 * callback refills the static bannerList and calls showBannerPopup, which shows or skips the head
 * of the list. Whenever nothing is shown, the main listener's didFinishedBanner is called with the
 * banner name, and "end" becomes "end_none" on the regular path. The static bannerActivity is
 * cleared here; the close, query and message helpers act only while it is non-null.
 */
package com.ralvatix.promotion;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ralvatix.core.GPConfig;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.BannerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPPromotion {
	public static String TAG = "GPPromotion";

	/**
	 * Shared by both request callbacks and by showBannerPopup; only index 0 is ever shown, and a
	 * skipped banner is removed from the front.
	 */
	public static List<GPBanner> bannerList = new ArrayList<GPBanner>();
	/**
	 * Never set in this class, only cleared by showBanner; closeBanner, isOpenedBanner and
	 * sendMessageForBanner all treat null as no banner open.
	 */
	public static BannerActivity bannerActivity = null;

	/**
	 * 배너띄우기
	 * @param name	배너위치
	 */
	public static void showBanner(final String name) {
		// The name is compared case-insensitively, so "InGame" maps to EBannerShowTypeIngame, and
		// any unrecognised name falls back to the main type.
		GPLog.pushLog("showBanner - name : " + name);
		
		int tempShowType = 0;
		if (name.toLowerCase().equals("login")) {
			tempShowType = GPConfig.EBannerShowType.EBannerShowTypeLogin;
		} else if (name.toLowerCase().equals("main")) {
			tempShowType = GPConfig.EBannerShowType.EBannerShowTypeMain;
		} else if (name.toLowerCase().equals("shop")) {
			tempShowType = GPConfig.EBannerShowType.EBannerShowTypeShop;
		} else if (name.toLowerCase().equals("end")) {
			tempShowType = GPConfig.EBannerShowType.EBannerShowTypeEnd;
		} else if (name.toLowerCase().equals("ingame")) {
			tempShowType = GPConfig.EBannerShowType.EBannerShowTypeIngame;
		} else if (name.toLowerCase().equals("eventauto")) {
			tempShowType = GPConfig.EBannerShowType.EBannerShowTypeEventAuto;
		} else if (name.toLowerCase().equals("eventmanual")) {
			tempShowType = GPConfig.EBannerShowType.EBannerShowTypeEventManual;
		} else {
			tempShowType = GPConfig.EBannerShowType.EBannerShowTypeMain;
		}
		final int showType = tempShowType;

		// 배너초기화
		bannerActivity = null;

		// 6: 이벤트 자동노출, 7: 이벤트 수동노출
		if (showType == GPConfig.EBannerShowType.EBannerShowTypeEventAuto || showType == GPConfig.EBannerShowType.EBannerShowTypeEventManual) {
			// The event path expects one object under "data" and builds a single banner from it,
			// without any orientation filtering.
			GPPlatformAPI.requestEventBanner(showType, new RALVATIX.GPCommonResopnseMessageListener() {
				@Override
				public void didReceivedResponse(String response, String msg) {
					GPLog.pushLog("showBanner - response : " + response);
					GPLog.pushLog("showBanner - msg : " + msg);
					// Cleared before parsing, so a failed response still leaves the list empty.
					bannerList.clear();

					try {
						JSONObject jsonObj = new JSONObject(response).getJSONObject("data");
						String direction = jsonObj.getString("direction");
						String linkUrl = jsonObj.getString("linkUrl");		// 이벤트배너 url

						int isShowAuto = jsonObj.getInt("showAuto");		// 3:노출안함, 2:오늘하루만 자동노출, 1:항상 자동노출
						GPLog.pushLog("showBanner - direction : " + direction);
						GPLog.pushLog("showBanner - linkUrl : " + linkUrl);
						GPLog.pushLog("showBanner - isShowAuto : " + isShowAuto);

						// 자동노출에 따른 url param 정리
                        if (showType == GPConfig.EBannerShowType.EBannerShowTypeEventAuto) {
                            // The parameter is added with "&", so linkUrl is expected to already
                            // contain a query string.
                            linkUrl += "&auto=true";
                        } else {
                            linkUrl += "&auto=false";
                        }

                        // 자동노출 옵션에 따라배너 노출 여부 결정
						if(isShowAuto == 2 && showType == GPConfig.EBannerShowType.EBannerShowTypeEventAuto) {
							// "showAuto" 2 limits the automatic banner to once a day: the date
							// stored under "event_banner" is compared with today's date. Manual
							// requests ignore showAuto entirely.
							String currentDate = GPUtil.getCurrentDate();
							String cacheDate = GPUtil.getCacheDataString("event_banner");
							if (cacheDate.equals(currentDate)) {
								GPLog.pushLog("[showBanner] It's already showed event banner for today.");
								RALVATIX.getMainListener().didFinishedBanner(msg);
								return;
							}
						} else if(isShowAuto == 3 && showType == GPConfig.EBannerShowType.EBannerShowTypeEventAuto){
							// "showAuto" 3 suppresses only the automatic request; a manual request
							// with the same value still shows the banner.
							GPLog.pushLog("[showBanner] It's not showing banner type.");
							RALVATIX.getMainListener().didFinishedBanner(msg);
							return;
                        }

						// 배너리스트 등록(1개)
						GPBanner banner = new GPBanner();
						// Event banners get a fixed type and no bannerID, showTime or link fields.
						banner.bannerType = GPConfig.EBannerType.EBannerTypeBigCenterLarge;
						banner.bannerURL = linkUrl;
						banner.bannerName = msg;

						bannerList.add(banner);
						GPLog.pushLog("banner : " + banner.toString());

						GPBanner getBanner = bannerList.get(0);

						if (showType == GPConfig.EBannerShowType.EBannerShowTypeEventAuto) {
							String todayDate = GPUtil.getCurrentDate();
							// Today's date is stored before the popup opens, so a later automatic
							// request that same day is skipped even if the activity does not
							// start.
							GPUtil.setCacheDataString("event_banner", todayDate);
						}

						showBannerPopup(getBanner.bannerType);
					} catch (JSONException e) {
						// A parse failure ends the banner step with the raw msg; unlike the
						// regular path, "end" is not renamed here.
						RALVATIX.getMainListener().didFinishedBanner(msg);
						e.printStackTrace();
					}
				}
			});
		} else {
			// The regular path reads "data" as a string holding a JSON array, parses each entry
			// with GPBanner.setData, and keeps only entries that suit the current orientation.
			GPPlatformAPI.requestBanner(showType, new RALVATIX.GPCommonResopnseMessageListener() {
				@Override
				public void didReceivedResponse(String response, String msg) {
					GPLog.pushLog("showBanner - response : " + response);

					try {
						// 배너리스트를 json array 로 정리
						JSONObject jsonObject = new JSONObject(response);
						String strArray = jsonObject.getString("data");
						JSONArray jsonArray = new JSONArray(strArray);
						GPBanner banner = null;
						JSONObject tempObj = null;
						GPLog.pushLog("showBanner - array : " + jsonArray);

						if (jsonArray == null) {
							String finishedName = msg;

							// Reporting "end_none" tells the listener that the end-position
							// request produced no banner; the same renaming is repeated on each
							// exit that shows nothing.
							if (finishedName.equals("end")) {
								finishedName = "end_none";
							}

							RALVATIX.getMainListener().didFinishedBanner(finishedName);
							return;
						}

						if (jsonArray.length() <= 0) {
							String finishedName = msg;
							
							if (finishedName.equals("end")) {
								finishedName = "end_none";
							}

							RALVATIX.getMainListener().didFinishedBanner(finishedName);
							return;
						}

						// Cleared only after a non-empty array arrives, so an empty response
						// leaves the previous list in place.
						bannerList.clear();

						// 배너 리스트보고 배너 노출여부 결정
						for (int i = 0 ; i < jsonArray.length() ; i++) {
							tempObj = jsonArray.getJSONObject(i);
							banner = new GPBanner();
							banner.setData(tempObj);
							// The request name overwrites bannerName, so every banner carries the
							// name that the finish callback reports.
							banner.bannerName = msg;
							GPLog.pushLog("banner : " + banner.toString());

							// A banner whose fields failed to parse, or whose layout belongs to
							// the other orientation, is dropped here.
							if (banner.isSameBannerType()) {
								bannerList.add(banner);
							}
						}
						
						GPLog.pushLog("banner size : " + bannerList.size());
						if (bannerList.size() > 0 ) {
							GPBanner getBanner = bannerList.get(0);
							showBannerPopup(getBanner.bannerType);
						} else {
							String finishedName = msg;
							
							if (finishedName.equals("end")) {
								finishedName = "end_none";
							}

							RALVATIX.getMainListener().didFinishedBanner(finishedName);
							return;
						}
					} catch (JSONException e) {
						String finishedName = msg;
						
						if (finishedName.equals("end")) {
							finishedName = "end_none";
						}

						RALVATIX.getMainListener().didFinishedBanner(finishedName);
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * The argument is only logged and passed on; the banner shown is always bannerList.get(0). The
	 * method returns silently when there is no context or the list is empty. When the head was
	 * hidden for today it is removed and the method recurses, so a list of three such banners
	 * triggers three didFinishedBanner calls and then returns.
	 */
	public static void showBannerPopup(int bannerType) {
		GPLog.pushLog("showBannerPopup - type : " + bannerType);
		Context context = RALVATIX.getContext();
		
		if (context == null) {
			return;
		}
		
		if (bannerList.size() <= 0) {
			return;
		}
		
		GPBanner banner = bannerList.get(0);

		if (banner == null) {
			return;
		}

        // %s formats a null bannerID as "null", so an event banner checks the key "banner_null".
        String key = String.format("banner_%s", banner.bannerID);
        String currentDate = GPUtil.getCurrentDate();
        String cacheDate = GPUtil.getCacheDataString(key);

        if (cacheDate.equals(currentDate)) {	// 오늘하루 보지않기일 경우 다음단계로
            GPLog.pushLog(String.format("[%s] banner is not showing for today.", key));
            RALVATIX.getMainListener().didFinishedBanner(banner.bannerName);

            // After remove(0) the recursive call moves to the next banner, and it stops at the
            // size check once the list is empty.
            if (bannerList.size() > 0) {
                bannerList.remove(0);
                showBannerPopup(bannerType);
            }
        } else {
			// The shared flag is raised just before the activity starts; nothing in this class
			// lowers it.
			RALVATIX.isShowActivity = true;
			Intent mIntent = new Intent(context, BannerActivity.class);
			mIntent.putExtra("bannerID", banner.bannerID);
			mIntent.putExtra("bannerName", banner.bannerName);
			mIntent.putExtra("bannerType", banner.bannerType);
			mIntent.putExtra("bannerURL", banner.bannerURL);
			mIntent.putExtra("showTime", banner.showTime);
			mIntent.putExtra("linkType", banner.linkType);
			mIntent.putExtra("linkURL", banner.linkURL);
			mIntent.putExtra("showToday", banner.showToday);

			context.startActivity(mIntent);
		}
	}
	
	/**
	 * Closing is delegated to the open activity; when none is registered the call does nothing.
	 */
	public static void closeBanner() {
		if (bannerActivity != null) {
			bannerActivity.pushClose();
		}
	}
	
	public static boolean isOpenedBanner() {
		boolean isopened = false;
		
		if (bannerActivity != null) {
			isopened = true;
		}
		
		return isopened;
	}

	/**
	 * An empty or null url is rejected before any state changes. The layout follows the current
	 * orientation: for example, portrait with isFull true gives EBannerTypeWebVerticalCenterFull.
	 * The banner never enters bannerList, and bannerID, linkType and linkURL are passed as null
	 * extras.
	 */
	public static void ShowWebview(String url, boolean isFull) {
		if (url == null || url.length() <= 0) {
			GPLog.pushLog("[showWebView] url is not valid.");
			return;
		}

		Context mContext = RALVATIX.getContext();

		if (mContext == null) {
			return;
		}

		int bannerType = GPConfig.EBannerType.EBannerTypeNone;
		GPBanner mBanner = new GPBanner();

		// Set before the orientation lookup and the intent, so it stays raised even if starting
		// the activity fails.
		RALVATIX.isShowActivity = true;

		int orientation = RALVATIX.getContext().getResources().getConfiguration().orientation;
		GPLog.pushLog("[showWebView] orientation : " + orientation);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isFull) {
				bannerType = GPConfig.EBannerType.EBannerTypeWebVerticalCenterFull;
			} else {
				bannerType = GPConfig.EBannerType.EBannerTypeWebVerticalCenter;
			}
		} else {
			if (isFull) {
				bannerType = GPConfig.EBannerType.EBannerTypeWebHorizontalCenterFull;
			} else {
				bannerType = GPConfig.EBannerType.EBannerTypeWebHorizontalCenter;
			}
		}

		mBanner.bannerType = bannerType;
		mBanner.bannerURL = url;
		mBanner.isWebviewType = true;

		GPLog.pushLog("[showWebView] banner : " + mBanner);

		Intent mIntent = new Intent(mContext, BannerActivity.class);
		mIntent.putExtra("bannerID", mBanner.bannerID);
		mIntent.putExtra("bannerName", mBanner.bannerName);
		mIntent.putExtra("bannerType", mBanner.bannerType);
		mIntent.putExtra("bannerURL", mBanner.bannerURL);
		mIntent.putExtra("showTime", mBanner.showTime);
		mIntent.putExtra("linkType", mBanner.linkType);
		mIntent.putExtra("linkURL", mBanner.linkURL);
		mIntent.putExtra("showToday", mBanner.showToday);
		// Only this path sends the isWebviewType extra; the intents built in showBannerPopup leave
		// it out.
		mIntent.putExtra("isWebviewType", mBanner.isWebviewType);

		mContext.startActivity(mIntent);
	}

	/**
	 * Messages go only to an open banner activity, and they are dropped while bannerActivity is
	 * null.
	 */
	public static void sendMessageForBanner(String message) {
		if (bannerActivity != null) {
			bannerActivity.sendMessageForBanner(message);
		}
	}
}
