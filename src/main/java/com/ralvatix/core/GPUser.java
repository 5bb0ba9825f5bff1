/*
 * Holds one player's account data as public fields, fills it from a JSON profile or resets it, and
 * serializes or duplicates it. toString and copy both skip null or empty strings field by field
 * and handle the booleans separately. toString writes JSON keys that mostly match the field names,
 * with uid written as "id". The constructor runs clearUserProfile, which resets only some of the
 * fields, so every new instance starts from those defaults. The class has no locking of its own.
 */
package com.ralvatix.core;

import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable user profile shared through RALVATIX. An empty string means "unset" in toString and copy.
 */
public class GPUser {
	// ------------------------------------------------------------------------------------------
	// member variables
	// ------------------------------------------------------------------------------------------
	public String uid = "";
	public String platformUID = "";
	public String provider = "1";
	public String gameID = "";
	public String email = "";
	public String name = "";
	public String pictureURL = "";
	public String gender = "";
	/**
	 * Chosen from RALVATIX.isGoogleStore() when the object is built; clearUserProfile recomputes
	 * it the same way, so a reset follows the store check made at that moment.
	 */
	public String market = RALVATIX.isGoogleStore() ? "2" : "3";
	public String accessToken = "";
	public String refreshToken = "";
	public String accessTokenPlatform = "";
	public String refreshTokenPlatform = "";
	public String locale = "";
	public String pushToken = "";
	public String gameToken = "";
	public boolean isLinked = false;
	public String cachedProvider = "";
	public String cachedPlatformUID = "";
	public String facebookID = "";
	public String googlePlusID = "";
	public String googlePlayID = "";
	public String facebookEmail = "";
	public String googlePlusEmail = "";
	public String googlePlayEmail = "";
	public int	platformType = GPConfig.EPlatformType.EPlatformTypeNone;
	public boolean isAgreedPush = true;
	public boolean isAgreedNightPush = false;
	public String paymentKey = "";
	// block info
	public String blockReason = "";
	public String blockStartDate = "";
	public String blockEndDate = "";
	// ------------------------------------------------------------------------------------------
	// constructors
	// ------------------------------------------------------------------------------------------
	public GPUser () {
		// Field initializers already set the same defaults for the fields this resets; the call
		// also writes a "clearUserProfile" log line for every new user, including each one made by
		// copy.
		clearUserProfile();
	}

	// ------------------------------------------------------------------------------------------
	// public methods
	// ------------------------------------------------------------------------------------------
	public void updateToken (String gameToken) {
		// Stores the argument as given, including null or an empty string, both of which toString
		// and copy then skip.
		this.gameToken = gameToken;
	}

	public void updateMyProfile (String profile) {
		// Logs the raw profile text before parsing, so whatever it contains ends up in the log.
		GPLog.pushLog("[updateMyProfile] profile : " + profile);
		
		try {
			// Text that is not a JSON object makes the constructor throw, the exception is
			// printed, and no field changes.
			JSONObject jobject = new JSONObject(profile);
			// Each key is read only if present and not JSON null, and absent keys keep the current
			// value, so a partial profile merges into existing data. getString coerces non-string
			// values, so an id of 42 becomes "42".
			if (!jobject.isNull("id"))
				uid = jobject.getString("id");
			if (!jobject.isNull("email"))
				email = jobject.getString("email");
			if (!jobject.isNull("name"))
				name = jobject.getString("name");
			if (!jobject.isNull("gender"))
				gender = jobject.getString("gender");
			if (!jobject.isNull("locale"))
				locale = jobject.getString("locale");
			if (!jobject.isNull("picture"))
				pictureURL = jobject.getString("picture");
			GPLog.pushLog("[parseMyProfile] user : " + uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void clearUserProfile () {
		GPLog.pushLog("clearUserProfile");
		// Resets identity, token, link and consent fields. It leaves gameID, accessTokenPlatform,
		// refreshTokenPlatform, pushToken, cachedProvider, cachedPlatformUID, paymentKey and the
		// block fields with their current values.
		uid = "";
		platformUID = "";
		provider = "1";
		email = "";
		name = "";
		pictureURL = "";
		gender = "";
		market = RALVATIX.isGoogleStore() ? "2" : "3";
		accessToken = "";
		refreshToken = "";
		locale = "";
		gameToken = "";
		facebookID = "";
		googlePlusID = "";
		googlePlayID = "";
		facebookEmail = "";
		googlePlusEmail = "";
		googlePlayEmail = "";
		isLinked = false;
		isAgreedPush = true;
		isAgreedNightPush = false;
		platformType = GPConfig.EPlatformType.EPlatformTypeNone;
	}

	@Override
	public String toString () {
		// Omits every string field that is null or empty, so a freshly constructed user yields
		// only provider, market and the always-written keys below. cachedProvider and
		// cachedPlatformUID are never written.
		JSONObject object = new JSONObject();
		try {
			if (uid != null && uid.length() > 0)
				object.put("id", uid);
			
			if (platformUID != null && platformUID.length() > 0)
				object.put("platformUID", platformUID);
			
			if (provider != null && provider.length() > 0)
				object.put("provider", provider);
			
			if (gameID != null && gameID.length() > 0)
				object.put("gameID", gameID);
			
			if (email != null && email.length() > 0)
				object.put("email", email);
			
			if (name != null && name.length() > 0)
				object.put("name", name);
			
			if (pictureURL != null && pictureURL.length() > 0)
				object.put("pictureURL", pictureURL);
			
			if (gender != null && gender.length() > 0)
				object.put("gender", gender);
			
			if (market != null && market.length() > 0)
				object.put("market", market);
			
			if (accessToken != null && accessToken.length() > 0)
				object.put("accessToken", accessToken);
			
			if (refreshToken != null && refreshToken.length() > 0)
				object.put("refreshToken", refreshToken);
			
			if (accessTokenPlatform != null && accessTokenPlatform.length() > 0)
				object.put("accessTokenPlatform", accessTokenPlatform);
			
			if (refreshTokenPlatform != null && refreshTokenPlatform.length() > 0)
				object.put("refreshTokenPlatform", refreshTokenPlatform);
			
			if (locale != null && locale.length() > 0)
				object.put("locale", locale);

			if (pushToken != null && pushToken.length() > 0)
				object.put("pushToken", pushToken);

			if (gameToken != null && gameToken.length() > 0)
				object.put("gameToken", gameToken);
			
			// isLinked is written only when true, as the string "true"; a false value leaves the
			// key out rather than writing "false".
			if (isLinked) {
				object.put("isLinked", String.format("%b", isLinked));
			}
			
			if (facebookID != null && facebookID.length() > 0) {
				object.put("facebookID", facebookID);
			}
			
			if (googlePlusID != null && googlePlusID.length() > 0) {
				object.put("googlePlusID", googlePlusID);
			}
			
			if (googlePlayID != null && googlePlayID.length() > 0) {
				object.put("googlePlayID", googlePlayID);
			}
			if (facebookEmail != null && facebookEmail.length() > 0)
			{
				object.put("facebookEmail", facebookEmail);
			}
			
			if (googlePlusEmail != null && googlePlusEmail.length() > 0) {
				object.put("googlePlusEmail", googlePlusEmail);
			}
			
			if (googlePlayEmail != null && googlePlayEmail.length() > 0) {
				object.put("googlePlayEmail", googlePlayEmail);
			}
			
			// Unlike isLinked, both push flags are always written, as the strings "true" or
			// "false" from %b, not as JSON booleans.
			object.put("isAgreedPush", String.format("%b", isAgreedPush));
			object.put("isAgreedNightPush", String.format("%b", isAgreedNightPush));
			
			if (paymentKey != null && paymentKey.length() > 0) {
				object.put("paymentKey", paymentKey);
			}
			
			if (blockReason != null && blockReason.length() > 0) {
				object.put("blockReason", blockReason);
			}
			
			if (blockStartDate != null && blockStartDate.length() > 0) {
				object.put("blockStartDate", blockStartDate);
			}
			
			if (blockEndDate != null && blockEndDate.length() > 0) {
				object.put("blockEndDate", blockEndDate);
			}
			
			// platformType is always written as a decimal string, so 3 becomes "3", and readers
			// must parse it back to an int.
			object.put("platformType", String.format("%d", platformType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		// If a put throws, the exception is printed and the keys added before it are still
		// returned.
		return object.toString();
	}
	
	public GPUser copy () {
		// The new user starts from constructor defaults. Each field below overwrites a default
		// only when the source value is non-null and non-empty, so an empty source provider leaves
		// the copy's "1" and an empty market leaves the recomputed store value.
		GPUser user = new GPUser();
		
		// Booleans are copied unconditionally since they have no unset state.
		user.isLinked			= this.isLinked;
		user.isAgreedPush		= this.isAgreedPush;
		user.isAgreedNightPush	= this.isAgreedNightPush;
		
		if (this.cachedProvider != null && this.cachedProvider.length() > 0) {
			user.cachedProvider	= this.cachedProvider;
		}
		
		// The source's platformUID, not its cachedPlatformUID, fills the copy's cachedPlatformUID;
		// platformUID is then copied again into platformUID below.
		if (this.platformUID != null && this.platformUID.length() > 0) {
			user.cachedPlatformUID	= this.platformUID;
		}
		
		if (this.uid != null && this.uid.length() > 0) {
			user.uid	= this.uid;
		}
		
		if (this.platformUID != null && this.platformUID.length() > 0) {
			user.platformUID	= this.platformUID;
		}
		
		if (this.provider != null && this.provider.length() > 0) {
			user.provider	= this.provider;
		}
		
		if (this.gameID != null && this.gameID.length() > 0) {
			user.gameID	= this.gameID;
		}
		
		if (this.email != null && this.email.length() > 0) {
			user.email	= this.email;
		}
		
		if (this.name != null && this.name.length() > 0) {
			user.name	= this.name;
		}
		
		if (this.pictureURL != null && this.pictureURL.length() > 0) {
			user.pictureURL	= this.pictureURL;
		}
		
		if (this.gender != null && this.gender.length() > 0) {
			user.gender	= this.gender;
		}
		
		if (this.market != null && this.market.length() > 0) {
			user.market	= this.market;
		}
		
		if (this.accessToken != null && this.accessToken.length() > 0) {
			user.accessToken	= this.accessToken;
		}
		
		if (this.refreshToken != null && this.refreshToken.length() > 0) {
			user.refreshToken	= this.refreshToken;
		}
		
		if (this.accessTokenPlatform != null && this.accessTokenPlatform.length() > 0) {
			user.accessTokenPlatform	= this.accessTokenPlatform;
		}
		
		if (this.refreshTokenPlatform != null && this.refreshTokenPlatform.length() > 0) {
			user.refreshTokenPlatform	= this.refreshTokenPlatform;
		}
		
		if (this.locale != null && this.locale.length() > 0) {
			user.locale	= this.locale;
		}
		
		if (this.pushToken != null && this.pushToken.length() > 0) {
			user.pushToken	= this.pushToken;
		}
		
		if (this.gameToken != null && this.gameToken.length() > 0) {
			user.gameToken	= this.gameToken;
		}
		
		if (this.facebookID != null && this.facebookID.length() > 0) {
			user.facebookID	= this.facebookID;
		}
		
		if (this.googlePlusID != null && this.googlePlusID.length() > 0) {
			user.googlePlusID	= this.googlePlusID;
		}
		
		if (this.googlePlayID != null && this.googlePlayID.length() > 0) {
			user.googlePlayID	= this.googlePlayID;
		}
		
		if (this.facebookEmail != null && this.facebookEmail.length() > 0) {
			user.facebookEmail	= this.facebookEmail;
		}
		
		if (this.googlePlusEmail != null && this.googlePlusEmail.length() > 0) {
			user.googlePlusEmail	= this.googlePlusEmail;
		}
		
		if (this.googlePlayEmail != null && this.googlePlayEmail.length() > 0) {
			user.googlePlayEmail	= this.googlePlayEmail;
		}
		
		if (this.paymentKey != null && this.paymentKey.length() > 0) {
			user.paymentKey	= this.paymentKey;
		}
		
		if (this.blockReason != null && this.blockReason.length() > 0) {
			user.blockReason	= this.blockReason;
		}
		
		if (this.blockStartDate != null && this.blockStartDate.length() > 0) {
			user.blockStartDate	= this.blockStartDate;
		}
		
		if (this.blockEndDate != null && this.blockEndDate.length() > 0) {
			user.blockEndDate	= this.blockEndDate;
		}
		
		// platformType is not assigned above, so the copy carries the value set by
		// clearUserProfile in the constructor.
		return user;
	}
}
