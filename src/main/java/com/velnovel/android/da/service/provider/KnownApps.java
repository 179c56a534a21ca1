/*
 * Central table of fixed identifiers used to classify usage. It holds browser package names and
 * package-name lists grouped by traffic kind: streaming, high usage, video and UDP-based calling.
 * It also holds tethering interface names, plus synthetic integer uids with display labels for
 * usage that belongs to no installed package. The synthetic uids are offsets from two private
 * bases, one for network pseudo-apps and one for battery pseudo-apps, so the two groups occupy
 * separate numeric ranges. Only shouldAppBeDisplayedAsOSServices holds logic; everything else is
 * constant data read elsewhere.
 */
package com.velnovel.android.da.service.provider;

public class KnownApps {

    /*Package Names*/

    public static final String ANDROID_BROWSER = "com.android.browser";

    /**
     * Like ANDROID_BROWSER, each browser package constant in this group has a streaming uid
     * constant with a matching name further down, for example OPERA_MINI_BROWSER and
     * OPERA_MINI_STREAMING_UID.
     */
    public static final String GOOGLE_BROWSER = "com.google.android.browser";

    public static final String CHROME_BROWSER = "com.android.chrome";

    public static final String FIREFOX_BROWSER = "org.mozilla.firefox";

    public static final String DOLPHIN_MINI_BROWSER = "com.dolphin.browser";

    public static final String DOLPHIN_BROWSER = "mobi.mgeek.TunnyBrowser";

    public static final String OPERA_MINI_BROWSER = "com.opera.mini.android";

    public static final String OPERA_MOBILE_BROWSER = "com.opera.browser";

    /**
     * It starts with a space so it can be appended straight to a display name: "Player" plus this
     * suffix gives "Player (Streaming)".
     */
    public static final String STREAMING_MEDIA_APP_SUFFIX = " (Streaming)";

    /**
     * Category lists are independent plain arrays, so a package that belongs to several categories
     * has to be listed in each one. Many entries here also appear in highUsageApps and
     * videoAppList.
     */
    public static final String[] streamingApps = new String[] {
        "com.google.android.youtube",
        "com.google.android.videos",
        "com.google.android.apps.maps",
        "com.google.android.street",
        "com.google.android.voicesearch",
        "com.google.android.apps.translate",
        "com.google.android.apps.listen",
        "com.sec.android.app.videoplayer",
        "air.WatchESPN",
        "net.flixster.android",
        "com.imdb.mobile",
        "com.fandango",
        "com.aol.mobile.moviefone",
        "com.netflix.mediaclient",
        "com.rhythmnewmedia.tvdotcom",
        "com.treemolabs.apps.cbsnews",
        "com.gotv.crackle.handset",
        "com.hulu.plus",
        "com.hulu.plus.jp",
        "com.HBO",
        "com.playon.playonapp",
        "com.orbnetworks.android.orblive",
        "com.orbnetworks.android.orblivefreenew",
        "com.gzero.filmon",
        "com.motorola.videoplayer",
        "com.google.android.gallery3d",
        "com.mobitv.client.tmobiletvhd",
        "com.mobitv.client.tmobiletv",
        "com.mobitv.tablet.tmobiletv",
        "com.mobitv.client.mobitv",
        "com.rdio.android.ui",
        "com.jangomobile.android",
        "com.grooveshark.android.v1",
        "com.rhapsody",
        "com.avaw.luklukpro",
        "com.pandora.android",
        "tunein.player",
        "radiotime.player",
        "com.slacker.radio",
        "com.android.DroidLivePlayer",
        "mediau_full.player",
        "net.uloops.android_full",
        "com.scannerradio",
        "com.audioaddict.di",
        "com.audioaddict.jr",
        "com.audioaddict.sky",
        "com.imbc.mini",
        "com.radioin",
        "com.stitcher.app",
        "com.airkast.espn",
        "com.spotify.mobile",
        "com.mog"
    };

    // List of tethering interface names
    public static final String[] tetheringApps = new String[] {
        "usb0",
        "wl0.1",
        "wl0.2",
        "wl0.3",
        "wl0.4"
    };

    /**
     * The first entry is the literal "system.media", the same value as
     * STREAMING_MEDIA_PACKAGE_NAME. Unlike videoAppList, this array uses the literal, so changing
     * that constant would not change this entry. Besides media apps, it lists calling packages,
     * one of which is also in udpApps.
     */
    public static final String[] highUsageApps = new String[] {
        "system.media",
        "com.netflix.mediaclient",
        "com.google.android.youtube",
        "com.google.android.videos",
        "air.WatchESPN",
        "net.flixster.android",
        "com.imdb.mobile",
        "com.fandango",
        "com.aol.mobile.moviefone",
        "com.rhythmnewmedia.tvdotcom",
        "com.treemolabs.apps.cbsnews",
        "com.gotv.crackle.handset",
        "com.hulu.plus",
        "com.hulu.plus.jp",
        "com.HBO",
        "com.playon.playonapp",
        "com.orbnetworks.android.orblive",
        "com.orbnetworks.android.orblivefreenew",
        "com.gzero.filmon",
        "com.skype.raider",
        "com.vivox.bobsled",
        "com.bobsledmessaging.android",
        "com.rdio.android.ui",
        "com.jangomobile.android",
        "com.grooveshark.android.v1",
        "com.rhapsody",
        "com.avaw.luklukpro",
        "com.pandora.android",
        "tunein.player",
        "radiotime.player",
        "com.slacker.radio",
        "com.android.DroidLivePlayer",
        "mediau_full.player",
        "net.uloops.android_full",
        "com.scannerradio",
        "com.audioaddict.di",
        "com.audioaddict.jr",
        "com.audioaddict.sky",
        "com.imbc.mini",
        "com.radioin",
        "com.stitcher.app",
        "com.airkast.espn",
        "com.spotify.mobile",
        "com.mog",
        "com.google.android.apps.listen"
    };

    // static strings

    public static final String STREAMING_MEDIA_PACKAGE_NAME = "system.media";

    /* Video Apps*/

    // packages from the High Traffic Apps list that were video apps
    public static final String[] videoAppList = new String[] {
        STREAMING_MEDIA_PACKAGE_NAME,
        "com.netflix.mediaclient",
        "com.google.android.youtube",
        "com.google.android.videos",
        "air.WatchESPN",
        "net.flixster.android",
        "com.imdb.mobile",
        "com.fandango",
        "com.aol.mobile.moviefone",
        "com.rhythmnewmedia.tvdotcom",
        "com.treemolabs.apps.cbsnews",
        "com.gotv.crackle.handset",
        "com.hulu.plus",
        "com.hulu.plus.jp",
        "com.HBO",
        "com.playon.playonapp",
        "com.orbnetworks.android.orblive",
        "com.orbnetworks.android.orblivefreenew",
        "com.gzero.filmon"
    };

    /* UDP Apps */

    // List of apps which communicate using UDP instead of TCP
    public static final String[] udpApps = new String[] {
        "com.skype.raider",
        "com.fring",
        "jp.naver.line.android",
        "com.sgiggle.production",
        "com.viber.voip",
        "com.kakao.talk",
        "com.oovoo",
        "es.tid.yarn",
        "com.google.android.talk"
    };

    /* Pseudo App UIDs */

    private final static int PSEUDO_APP_UID_BASE = 20999;

    /**
     * Network pseudo-app uids are PSEUDO_APP_UID_BASE plus a small offset, here 20999 + 8 = 21007.
     * The offsets used run from 5 to 14, giving uids 21004 through 21013.
     */
    public static final int ANDROID_BROWSER_STREAMING_UID = PSEUDO_APP_UID_BASE + 8;

    public static final int GOOGLE_BROWSER_STREAMING_UID = PSEUDO_APP_UID_BASE + 7;

    /**
     * The value is 20999 + 5 = 21004, and PKT_COUNT_UID is 20999 + 6 = 21005. These two are the
     * uids that shouldAppBeDisplayedAsOSServices accepts.
     */
    public static final int OS_SERVICES_UID = PSEUDO_APP_UID_BASE + 5;

    /**
     * This is a display label containing a space, not a name in package form, and it is paired
     * with OS_SERVICES_UID.
     */
    public static final String OS_SERVICES_PACKAGE_NAME = "OS Services";

    public static final int PKT_COUNT_UID = PSEUDO_APP_UID_BASE + 6;

    public static final String PKT_COUNT_PACKAGE_NAME = "Pkt Count";

    public static final int DOLPHIN_MINI_STREAMING_UID = PSEUDO_APP_UID_BASE + 10;

    public static final int DOLPHIN_STREAMING_UID = PSEUDO_APP_UID_BASE + 9;

    public static final int OPERA_MINI_STREAMING_UID = PSEUDO_APP_UID_BASE + 11;

    public static final int OPERA_MOBILE_STREAMING_UID = PSEUDO_APP_UID_BASE + 12;

    public static final int FIREFOX_STREAMING_UID = PSEUDO_APP_UID_BASE + 13;

    public static final int CHROME_STREAMING_UID = PSEUDO_APP_UID_BASE + 14;

    /**
     * Battery pseudo-app uids start one above this base: 22999 + 1 = 23000 for SCREEN_UID, up to
     * 22999 + 7 = 23006 for VOICE_CALLS_UID. That range is well clear of the 21004 to 21013
     * network range, and each uid is followed by its display label.
     */
    private static final int PSEUDO_BATTERY_APP_UID_BASE = 22999;

    public static final int SCREEN_UID = PSEUDO_BATTERY_APP_UID_BASE + 1;
    public static final String SCREEN_PACKAGE_NAME = "Screen";

    public static final int CELL_STANDBY_UID = PSEUDO_BATTERY_APP_UID_BASE + 2;
    public static final String CELL_STANDBY_PACKAGE_NAME = "Phone Standby";

    public static final int WIFI_STANDBY_UID = PSEUDO_BATTERY_APP_UID_BASE + 3;
    public static final String WIFI_STANDBY_PACKAGE_NAME = "Wifi Standby";

    public static final int BT_STANDBY_UID = PSEUDO_BATTERY_APP_UID_BASE + 4;
    public static final String BT_STANDBY_PACKAGE_NAME = "Bluetooth Standby";

    public static final int CPU_IDLE_UID = PSEUDO_BATTERY_APP_UID_BASE + 5;
    public static final String CPU_IDLE_PACKAGE_NAME = "CPU Idle";

    public static final int DEVICE_UID = PSEUDO_BATTERY_APP_UID_BASE + 6;
    public static final String DEVICE_PACKAGE_NAME = "Device";

    public static final int VOICE_CALLS_UID = PSEUDO_BATTERY_APP_UID_BASE + 7;
    public static final String VOICE_CALLS_PACKAGE_NAME = "Voice Calls";

    /* CNS Apps */

    /**
     * Mobile Hotspot Interface 1
     */
    public static final String MBM_SMARTHPHONE_HOTSPOT_IF_1 = "Mobile HotSpot";

    /**
     * Mobile Hotspot Interface 2
     */
    public static final String MBM_SMARTHPHONE_HOTSPOT_IF_2 = "Mobile HotSpot 2";

    /**
     * Mobile Hotspot Interface 3
     */
    public static final String MBM_SMARTHPHONE_HOTSPOT_IF_3 = "Mobile HotSpot 3";

    /**
     * Mobile Hotspot Interface 4
     */
    public static final String MBM_SMARTHPHONE_HOTSPOT_IF_4 = "Mobile HotSpot 4";

    /**
     * Returns true only for 21005 (PKT_COUNT_UID) and 21004 (OS_SERVICES_UID). Every other uid
     * returns false, including the browser streaming uids and all battery pseudo uids.
     */
    public static boolean shouldAppBeDisplayedAsOSServices(int uid) {

        return uid == PKT_COUNT_UID || uid == OS_SERVICES_UID;
    }
};
