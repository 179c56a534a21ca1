package com.velnovel.android.da.common.sdk;

import android.content.Context;

import com.velnovel.android.da.common.utilities.ResourceUtil;
import com.velnovel.android.da.common.utilities.StringUtil;

/**
 * Utility Class for SuperApp definitions
 *
 */
public class SuperApps 
{
	/**
	 * Base of the Uid Range reserved for Pseudo UIDS
	 */
	private static final int PSEUDO_APP_UID_BASE = 20999;
	/**
	 * Base of the Uid Range reserved for Pseudo battery UIDS
	 */
	private static final int PSEUDO_BATTERY_APP_UID_BASE = 22999;
    /**
     * Enum of supported SuperApps
     * 
     */
    public static enum SuperAppEnum
    {
    	/**
    	 * OS Services
    	 */
    	OS_SERVICES(OS_SERVICES_UID, 
    				"AppName_OSServices", 
    				"OS Services", 
    				"1.0.0.0", 
    				"OS Services"),
    	/**
    	 * USB Tethering
    	 */
    	USB_TETHERING(21019, 
    				"usb_tethering", 
    				"Usb Tethering", 
    				"1.0.0.0", 
    				"USB Tethering"),
    	/**
    	 * WIFI Tethering
    	 */
    	WIFI_TETHERING(21020, 
    				"wifi_tethering", 
    				"Wifi Tethering", 
    				"1.0.0.0", 
    				"Wi-Fi Tethering"),
    	/**
    	 * Streaming Media
    	 */
    	STREAMING_MEDIA(STREAMING_MEDIA_UID, 
    				"streaming_media", 
    				"system.media", 
    				"1.0.0.0", 
    				"Streaming Media"),
    				
    	/**
    	 * Untracked OS usages
    	 */
    	UNTRACKED_USAGES(UNTRACKED_USAGES_UID, 
    				"android_untracked_usages", 
    				"Android Untracked Usages", 
    				"1.0.0.0", 
    				"Android Untracked Usages"),

    	/**
    	 * Any Tethering -> PseudoApp for ANY Tethering that doesn't get categorized into USB or WIFI tethering traffic
    	 */
    	ANY_TETHERING(21021, 
    				"any_tethering", 
    				"All Tethering", 
    				"1.0.0.0",
    				"Tethering &amp; portable hotspot"),
    				
    	/**
    	 * Engine Health Check
    	 */
    	ENGINE_HEALTH_CHECK(21022, 
    				"engine_health_check", 
    				"com.velnovel.phoenix", 
    				"7.8.5", 
    				"Engine Health Check");
    	
		/**
		 * Assigned only in the constructor, so each constant's values stay as declared.
		 */
		private int mUid;
		private String mDisplayNameResName;
		private String mPackageNameResName;
		private String mVersionString;
		private String mDefaultDisplayName;
		
		/**
		 * Constructor
		 * @param iUid SuperApp Uid
		 * @param szDisplayNameResName Display Name Resource Name
		 * @param szPackageNameResName Package Name Resource Name
		 * @param szVersionString Version String
		 * @param szDefaultDisplayName Default Display Name
		 */
		SuperAppEnum(int iUid, String szDisplayNameResName, String szPackageNameResName, String szVersionString, String szDefaultDisplayName)
		{
			mUid = iUid;
			mDisplayNameResName = szDisplayNameResName;
			mPackageNameResName = szPackageNameResName;
			mVersionString = szVersionString;
			mDefaultDisplayName = szDefaultDisplayName;
		}
		
        /**
         * Gets the number of SuperApps supported
         * @return number of supported SuperApps
         */
        public final static int getSuperAppsCount() {	
        	// values() builds a new array on every call. The count is simply the number of
        	// constants declared above.
        	return SuperAppEnum.values().length;
        }
        
        /**
         * Gets the UID of this SuperApp
         * @return the application's UID
         */
		public final int getUid()
		{
			return mUid;
		}
		
        /**
         * Gets the formatted display name associated with this SuperApp
         * @return the application display name
         */
		public final String getDisplayName(Context context)
		{
			// The lookup is by resource name, so renaming the string resource silently falls back
			// to the default name below.
			String szDisplayName = ResourceUtil.getStringResourceByName(context,mDisplayNameResName);

			// Both a missing resource and an empty one fall back to the hard-coded default display
			// name.
			if (StringUtil.isEmpty(szDisplayName))			
			{
				szDisplayName = mDefaultDisplayName;
			}
			
			return szDisplayName;
		}
		
        /**
         * Gets the package name associated with this SuperApp
         * @return the application's package name
         */
		public final String getPackageName()
		{
			// Returns the stored string as given, without any resource lookup, despite the field's
			// name.
			return mPackageNameResName;
		}
		
        /**
         * Gets the version name associated with this SuperApp
         * @return the application's version name
         */
		public final String getVersionString()
		{
			return mVersionString;
		}
		
		/**
		 * Get default display name associated with this SuperApp.
		 * @return the default display name
		 */
		public final String getDefaultDisplayName()
		{
			return mDefaultDisplayName;
		}
    }
	
    /**
     * Uid of the OS Services
     */
    public static final int OS_SERVICES_UID = 21004;
    
    /**
     * Uid of the Packet Count Source Usage
     */
    public static final int PKT_COUNT_UID = 21005;    

    /**
     * Uid of the Streaming Media
     */
    private static final int STREAMING_MEDIA_UID = 1013;	  
    
    /**
     * Uid of the Android streaming Browser
     */
    public static final int GOOGLE_BROWSER_STREAMING_UID = 21006;	  

    /**
     * Uid of the AndroidDefaultBrowserVelnovelStreaming
     */
    public static final int ANDROID_BROWSER_STREAMING_UID = 21007;  

    /**
     * Uid of the Dolphin (Kanzi) browser
     */
      public static final int DOLPHIN_STREAMING_UID = 21008;  
    
    /**
     * Uid of the Dolphin Mini (TomCat) browser with no history
     */
    public static final int DOLPHIN_MINI_STREAMING_UID = 21009;  
    
    /**
     * Uid of the Opera Mini (TomCat)
     */
    public static final int OPERA_MINI_STREAMING_UID = 21010;  
    
    /**
     * Uid of the Opera Mobile (Kanzi)
     */
    public static final int OPERA_MOBILE_STREAMING_UID = 21011;
    
    /**
     * Uid of the Firefox (Fennec)
     */
    public static final int FIREFOX_STREAMING_UID = 21012;
    
    /**
     * Uid of Google Chrome
     */
    public static final int CHROME_STREAMING_UID = 21013;
    
    /**
     * Uid of the Untracked Usages
     */
    public static final int UNTRACKED_USAGES_UID = 21014;
    
    /**
     * Name of the USB0 interface
     */
    public static final String TETHER_USB0_IFNAME = "usb0";

    /**
     * Name of the WL0.1 interface
     */
    public static final String TETHER_WL01_IFNAME = "wl0.1";
    
    /**
     * Name of the WL0.2 interface
     */
    public static final String TETHER_WL02_IFNAME = "wl0.2";
    
    /**
     * Name of the WL0.3 interface
     */
    public static final String TETHER_WL03_IFNAME = "wl0.3";
    
    /**
     * Name of the WL0.4 interface
     */
    public static final String TETHER_WL04_IFNAME = "wl0.4";
    
    /**
     * Helper method to determine if Uid is a SuperApp Uid
     * 
     * @param iUid Uid to be checked
     * @return true if Uid value indicates a SuperApp Uid
     */
    public static boolean isSuperApp(int iUid)
    {
    	// Any uid at or above the base counts, including the battery base range. STREAMING_MEDIA's
    	// uid is 1013, below the base, so it is an enum constant that this check reports as false.
    	// The check only compares against the base: 20998 is false and 20999 is true.
    	return iUid >= PSEUDO_APP_UID_BASE;
    }

    /**
     * Helper method to determine if application identified by the Uid is OS Services
     * 
     * @param iUid Uid to be checked
     * @return always false
     */
    public static boolean getIsAppOsServices(int iUid)
    {
    	return false;
    }

    /**
     * Helper method to determine if application identified by the Uid is Streaming Media
     * 
     * @param iUid Uid to be checked
     * @return true if Uid is the Streaming Media application uid
     */
    public static boolean getIsAppMediaServices(int iUid)
    {
    	// Compares with the enum's stored uid. Changing that constant's uid changes what this
    	// matches.
    	return (iUid == SuperAppEnum.STREAMING_MEDIA.getUid());
    }
    
    /**
     * Helper method to determine if application identified by the Uid is Usb Tethered
     * 
     * @param iUid Uid to be checked
     * @return true if Uid is the Usb Tethering application uid
     */
    public static boolean getIsAppUsbTethering(int iUid)
    {
    	return (iUid == SuperAppEnum.USB_TETHERING.getUid());
    }
    
    /**
     * Helper method to determine if application identified by the Uid is wifi Tethered
     * 
     * @param iUid Uid to be checked
     * @return true if Uid is the Wifi Tethering application uid
     */
    public static boolean getIsAppWifiTethering(int iUid)
    {
    	return (iUid == SuperAppEnum.WIFI_TETHERING.getUid());
    }

    /**
     * Helper method to determine if application identified by the Uid is anytype Tethered
     * 
     * @param iUid Uid to be checked
     * @return true if Uid is the Any Tethering application uid
     */
    public static boolean getIsAppAnyTethering(int iUid)
    {
    	return (iUid == SuperAppEnum.ANY_TETHERING.getUid());
    }
    
    /**
     * Gets the base offset of UIDs reserved for SuperApps
     * 
     * @return the base offset of UIDs reserved for SuperApps
     */
    public static int getPseudoAppBaseUid() 
    {
    	return PSEUDO_APP_UID_BASE;
    }
    
    /**
	 * @return UIDs of SuperApps that are hidden from the Facetime view
	 */
	public static int[] getSuperAppUidsWithHiddenFacetime() {
		// A new array is built on each call, so callers can modify the result without affecting
		// later calls.
		return new int[] {
				SuperApps.SuperAppEnum.ENGINE_HEALTH_CHECK.getUid()
		};
	}
	
}
