/*
 * Turns one promotion entry from a server JSON object into banner fields, and checks whether its
 * layout suits the screen's current orientation. setData reads the entry, maps the "bannerType",
 * "direction" and "location" strings to one GPConfig.EBannerType constant, then calls
 * isEqualBannerType to cache the orientation check in isSameBannerType. The promotion code calls
 * setData on each entry it receives and keeps the banner only when isSameBannerType() is true.
 * toString renders the fields as a JSON string for logging.
 */
package com.ralvatix.promotion;

import android.content.Context;
import android.content.res.Configuration;

import com.ralvatix.core.GPConfig;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

import org.json.JSONException;
import org.json.JSONObject;

public class GPBanner {
	public static String TAG = "GPBanner";

	/**
	 * Filled from the JSON "promotionKey"; the promotion code builds its per-banner cache key from
	 * it, so banners made without setData leave it null.
	 */
	public String bannerID;
	public String bannerURL;
	public int bannerType = GPConfig.EBannerType.EBannerTypeNone;	//배너타입(1:VT, 2:VB, 3:HT, 4:HB, 5:VC, 6:VF, 7:HC, 8:HF, 9:C-V, 10:C-H, 11:F-V, 12:F-H, 13:S-V, 14:S-H, 15:SHOW-URL)
	public String bannerName = "";
	public float showTime = 0.0f;
	public String linkURL;
	public String linkType;
	/**
	 * Filled from the JSON "isNotShow" boolean, not from a key of the same name.
	 */
	public boolean showToday = false;

	/**
	 * Computed once, as the last step of setData; it keeps its default false when parsing throws
	 * before that step.
	 */
	public boolean isSameBannerType = false;

	/**
	 * When true, isEqualBannerType accepts any banner type; setData never sets it, so it must be
	 * set before setData runs to change the result.
	 */
	public boolean isWebviewType = false;


	/**
	 * Every required key is read with a getter that throws JSONException when the key is missing,
	 * so a bad entry stops parsing partway through. Example: bannerType "2", direction "H",
	 * location "F" maps to EBannerTypeBigHorizontalCenterFull. A combination with no matching
	 * branch, such as "1" with location "C", keeps EBannerTypeNone.
	 */
	public void setData(JSONObject data) {
		try {
			final String strDirection = data.getString("direction");
			final String strLocation = data.getString("location");
			bannerID = data.getString("promotionKey");
			showToday = data.getBoolean("isNotShow");
			showTime = (float) data.getDouble("closeDuration");
			bannerURL = data.getString("promotionUrl");
			final String strPromotionType = data.getString("bannerType");
			// Reset before the mapping so that a call on a reused object cannot keep an earlier
			// type when nothing matches.
			bannerType = GPConfig.EBannerType.EBannerTypeNone;
			if (strPromotionType.equals("1")) {
				if (strDirection.equals("V") && strLocation.equals("T")) {
					bannerType = GPConfig.EBannerType.EBannerTypeSlideVerticalTop;
				} else if (strDirection.equals("V") && strLocation.equals("B")) {
					bannerType = GPConfig.EBannerType.EBannerTypeSlideVerticalBottom;
				} else if (strDirection.equals("H") && strLocation.equals("T")) {
					bannerType = GPConfig.EBannerType.EBannerTypeSlideHorizontalTop;
				} else if (strDirection.equals("H") && strLocation.equals("B")) {
					bannerType = GPConfig.EBannerType.EBannerTypeSlideHorizontalBottom;
				}
			} else if (strPromotionType.equals("2")) {
				if (strDirection.equals("V") && strLocation.equals("C")) {
					bannerType = GPConfig.EBannerType.EBannerTypeBigVerticalCenter;
				} else if (strDirection.equals("V") && strLocation.equals("F")) {
					bannerType = GPConfig.EBannerType.EBannerTypeBigVerticalCenterFull;
				} else if (strDirection.equals("H") && strLocation.equals("C")) {
					bannerType = GPConfig.EBannerType.EBannerTypeBigHorizontalCenter;
				} else if (strDirection.equals("H") && strLocation.equals("F")) {
					bannerType = GPConfig.EBannerType.EBannerTypeBigHorizontalCenterFull;
				}
			} else if (strPromotionType.equals("3")) {
				// Type "3" has only center layouts, so a "F" location leaves the type at None.
				if (strDirection.equals("V") && strLocation.equals("C")) {
					bannerType = GPConfig.EBannerType.EBannerTypeEndingVerticalCenter;
				} else if (strDirection.equals("H") && strLocation.equals("C")) {
					bannerType = GPConfig.EBannerType.EBannerTypeEndingHorizontalCenter;
				}
			} else if (strPromotionType.equals("4")) {
				if (strDirection.equals("V") && strLocation.equals("C")) {
					bannerType = GPConfig.EBannerType.EBannerTypeWebVerticalCenter;
				} else if (strDirection.equals("V") && strLocation.equals("F")) {
					bannerType = GPConfig.EBannerType.EBannerTypeWebVerticalCenterFull;
				} else if (strDirection.equals("H") && strLocation.equals("C")) {
					bannerType = GPConfig.EBannerType.EBannerTypeWebHorizontalCenter;
				} else if (strDirection.equals("H") && strLocation.equals("F")) {
					bannerType = GPConfig.EBannerType.EBannerTypeWebHorizontalCenterFull;
				}
			}

			// Must run after the mapping, because isEqualBannerType reads bannerType rather than
			// the raw strings.
			isSameBannerType = isEqualBannerType(strDirection, strLocation);

		} catch (JSONException e) {
			// The exception is only printed; fields already assigned keep their new values and
			// isSameBannerType stays false, so the caller filters this banner out.
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		JSONObject object = new JSONObject();

		try {
			object.put("bannerName", bannerName);
			object.put("bannerType", String.format("%d", bannerType));
			// %f always prints six decimals, so a showTime of 5 appears as "5.000000".
			object.put("showTime", String.format("%f", showTime));
			object.put("showToday", String.format("%b", showToday));
			object.put("isSameBannerType", String.format("%b", isSameBannerType));
			if (bannerID != null && bannerID.length() > 0) {
				object.put("bannerID", bannerID);
			}
			if (bannerURL != null && bannerURL.length() > 0) {
				object.put("bannerURL", bannerURL);
			}
			if (linkType != null && linkType.length() > 0) {
				object.put("linkType", linkType);
			}
			if (linkURL != null && linkURL.length() > 0) {
				object.put("linkURL", linkURL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	public boolean isSameBannerType() {
		return isSameBannerType;
	}

	/**
	 * Returns false when there is no context, and true for any web view banner. Otherwise both
	 * strings must be non-empty, and the mapped type must belong to the current orientation. A
	 * bannerType of None is in neither list, so an unmapped entry always fails.
	 */
	private boolean isEqualBannerType(String strDirection, String strLocation) {
		boolean equals = false;

		Context mContext = RALVATIX.getContext();

		if (mContext != null) {
			if (isWebviewType) {
				equals = true;
			} else {
				if ( (strDirection != null && strDirection.length() > 0) && (strLocation != null && strLocation.length() > 0) ) {
					int orientation = mContext.getResources().getConfiguration().orientation;
					GPLog.pushLog("[isEqualBannerType] orientation : " + orientation);

					// Any orientation other than portrait, including an undefined one, is checked
					// against the horizontal list.
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (bannerType == GPConfig.EBannerType.EBannerTypeSlideVerticalTop || bannerType == GPConfig.EBannerType.EBannerTypeSlideVerticalBottom ||
								bannerType == GPConfig.EBannerType.EBannerTypeBigVerticalCenter || bannerType == GPConfig.EBannerType.EBannerTypeBigVerticalCenterFull ||
								bannerType == GPConfig.EBannerType.EBannerTypeWebVerticalCenter || bannerType == GPConfig.EBannerType.EBannerTypeWebVerticalCenterFull ||
								bannerType == GPConfig.EBannerType.EBannerTypeEndingVerticalCenter) {
							equals = true;
						}
					} else {
						if (bannerType == GPConfig.EBannerType.EBannerTypeSlideHorizontalTop || bannerType == GPConfig.EBannerType.EBannerTypeSlideHorizontalBottom ||
								bannerType == GPConfig.EBannerType.EBannerTypeBigHorizontalCenter || bannerType == GPConfig.EBannerType.EBannerTypeBigHorizontalCenterFull ||
								bannerType == GPConfig.EBannerType.EBannerTypeWebHorizontalCenter || bannerType == GPConfig.EBannerType.EBannerTypeWebHorizontalCenterFull ||
								bannerType == GPConfig.EBannerType.EBannerTypeEndingHorizontalCenter) {
							equals = true;
						}
					}
				}
			}
		}

		return equals;
	}

}
