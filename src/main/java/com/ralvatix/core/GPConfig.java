/*
 * Defines the SDK's shared integer codes, grouped by nested interface: service mode, platform,
 * response, billing, banner and store codes. It also holds three version numbers and a table of
 * purchase response messages. Nothing here runs; other code compares or stores these values.
 * Interface fields are implicitly public, static and final, so a class can implement one of these
 * interfaces and use its names unqualified. The value 0 appears in most groups, so a code has
 * meaning only together with its group.
 */
package com.ralvatix.core;

public class GPConfig {
	/**
	 * Alpha, Beta and Real sit at -1, 0 and 1, and Test is set apart at 100, so a range test such
	 * as mode <= 1 leaves Test out.
	 */
	public interface EServiceMode {
		public static final int EServiceModeAlpha	= -1;
		public static final int EServiceModeBeta	= 0;
		public static final int EServiceModeReal	= 1;

		public static final int EServiceModeTest	= 100;
	};
	
	/**
	 * Values fall in three bands: -1 to 1, 1000 to 1001, and 10000; because of the gaps these
	 * codes cannot index an array directly.
	 */
	public interface EPlatformType {
		public static final int EPlatformTypeNone		= -1;
		public static final int EPlatformTypeFacebook	= 0;
		public static final int EPlatformTypeGooglePlus	= 1;
		
		public static final int EPlatformTypeGuest		= 1000;
		public static final int EPlatformTypeGooglePlay = 1001;
		public static final int EPlatformTypeAuto		= 10000;
	}
	
	/**
	 * Codes fall in bands: 0, -1 to -7, 100 to 901, -1000 to -1002, and 10001 to 10005.
	 */
	public interface EResponseCode {
		public static final int EResponseCodeOK						            = 0;
		
    	public static final int EResponseCodeFail							= -1;
	    public static final int EResponseCodeError						    = -2;
	    
		public static final int EResponseCodeLoginCanceled				= -3;
		
		public static final int EResponseCodeLoginFailedGoogle			= -5;
		public static final int EResponseCodeLoginFailedFacebook			= -6;
		public static final int EResponseCodeLoginFailedLink    = -7;

		public static final int EResponseCodeResponseAlreadyLinked	= 201;
		public static final int EResponseCodeResponseOK					= 0;
		
    	public static final int EResponseCodeNetworkError					= -1000;
	    public static final int EResponseCodeRequestError					= -1001;
	    public static final int EResponseCodeResponseError					= -1002;
		
		public static final int EResponseCodeInvalidToken					= 901;
		
		public static final int EResponseCodeBlockUser					= 100;
	

	    /**
	     * GPGSCanceled is 0, the same as OK and ResponseOK, so a check for 0 can't tell a cancel
	     * from a success, and a switch can list only one of the three.
	     */
	    public static final int EResponseCodeGPGSCanceled                   = 0;
	    public static final int EResponseCodeGPGSReconnectRequired          = 10001;
	    public static final int EResponseCodeGPGSSignInFailed 	 		    = 10002;
	    public static final int EResponseCodeGPGSLicenseFailed 		 		= 10003;
	    public static final int EResponseCodeGPGSAppMisconfigured 	 		= 10004;
	    public static final int EResponseCodeGPGSLeftRoom 	 			    = 10005;
	};
	
	/**
	 * Failure names are negative and success names are zero or above, so state >= 0 covers both
	 * success values.
	 */
	public interface EBillingState {
	    public static final int EBILLING_FAILED 						    = -1;
	    public static final int EBILLING_CANCELED 	 						= -2;
	    
	    public static final int EBILLING_SUCCESSED           				= 0;
	    public static final int EBILLING_SUCCESSED_VERIFY	 	    		= 1;
	};
	
	/**
	 * Starts at 1, so an int field left at its default of 0 matches neither type.
	 */
	public interface EBillingType {
		public static final int EBILLING_TYPE_CONSUMABLE	 		   		= 1;
		public static final int EBILLING_TYPE_SUBSCRIPTION 	 	    		= 2;
	};
	
	public interface EResponseType {
		public static final int EResponseTypeOK 							= 0;
	    public static final int EResponseTypeError	 	   					= 1;
	};
	
	/**
	 * Runs from 0 to 15 with no gaps, and 0 means no banner, so the value can index a 16-entry
	 * table.
	 */
	public interface EBannerType {
		public static final int EBannerTypeNone							= 0;
		public static final int EBannerTypeSlideVerticalTop				= 1;
		public static final int EBannerTypeSlideVerticalBottom			= 2;
		public static final int EBannerTypeSlideHorizontalTop			= 3;
		public static final int EBannerTypeSlideHorizontalBottom		= 4;
		public static final int EBannerTypeBigVerticalCenter			= 5;
		public static final int EBannerTypeBigVerticalCenterFull		= 6;
		public static final int EBannerTypeBigHorizontalCenter			= 7;
		public static final int EBannerTypeBigHorizontalCenterFull		= 8;
		
		public static final int EBannerTypeWebVerticalCenter			= 9;
		public static final int EBannerTypeWebHorizontalCenter			= 10;
		public static final int EBannerTypeWebVerticalCenterFull		= 11;
		public static final int EBannerTypeWebHorizontalCenterFull		= 12;
		
		public static final int EBannerTypeEndingVerticalCenter			= 13;
		public static final int EBannerTypeEndingHorizontalCenter		= 14;
		public static final int EBannerTypeBigCenterLarge				= 15;
};
	
	/**
	 * Starts at 1, so 0 is not a show type.
	 */
	public interface EBannerShowType {
		public static final int EBannerShowTypeLogin			= 1;
	    public static final int EBannerShowTypeMain	 	   		= 2;
	    public static final int EBannerShowTypeShop	 	   		= 3;
	    public static final int EBannerShowTypeEnd	 	   		= 4;
	    public static final int EBannerShowTypeIngame	 	   	= 5;
	    public static final int EBannerShowTypeEventAuto	 	= 6;
	    public static final int EBannerShowTypeEventManual	 	= 7;
	};
	
	public interface EBannerActionType {
		public static final int EBannerActionTypeShow						= 0;
	    public static final int EBannerActionTypeLinkTouch	 	   			= 1;
	    public static final int EBannerActionTypeLinkPayment	 	   		= 2;
	};
	
	/**
	 * Google Play store is 0, which is also the default value of an int field.
	 */
	public interface EStoreType {
		public static final int EStoreTypeGooglePlayStore 					= 0;
	    public static final int EStoreTypeOneStore 	 			   			= 1;
	};
	
	public static final int MAJOR_VERSION 								= 0;
	public static final int MINOR_VERSION 								= 9;
	public static final int BUNDLE_VERSION 								= 1;
	
	
	/**
	 * Indexed 0 to 8; for example, index 1 gives "User pressed back or canceled a dialog", and any
	 * index outside that range throws ArrayIndexOutOfBoundsException.
	 */
	public static String [] EIAPResponseMessage = {
		"Success", 
		"User pressed back or canceled a dialog", 
		"Network connection is down", 
		"Billing API version is not supported for the type requested", 
		"Requested product is not available for purchase", 
		"Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest", 
		"Fatal error during the API action", 
		"Failure to purchase since item is already owned",
		"Failure to consume since item is not owned"
	};
}
