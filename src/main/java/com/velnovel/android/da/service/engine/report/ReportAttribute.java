/*
 * Maps each attribute to the XML attribute name that BaseReportSerializer writes. The
 * writeAttribute overloads read the name field, so that string, not the constant's name, appears
 * in the output.
 */
package com.velnovel.android.da.service.engine.report;

/**
 * ReportAttribute enumerates the attributes that can appear in a report
 */
public enum ReportAttribute
{
    /**
     * These are attributes of the header's id element, written by serializeToTempFile, together
     * with osversion and hardwareid.
     */
    PROTOCOL("protocol"), GUID("guid"), MDMVERSION("mdmversion"), BRANDEDVERSION("brandedversion"), OSTYPEID("ostypeid"),
            LASTUPDATE("lastupdate"), UTCTIME("utctime"), CURRENTUPDATE("currentupdate"),
    /**
     * DEVICE through MAC_ADDR include the device row columns, apart from hardwareid, deviceid and
     * advertisingid.
     */
    DEVICE("device"), ID("id"), IMEI("imei"), DEVICEID("deviceid"), MANUFACTURER("manufacturer"), MODEL("model"), SCREEN_SIZE("screen_size"),
        MAC_ADDR("mac_addr"),
    /**
     * DATETIME_T through SUB_SHA256 include the check-in row columns that CheckInReport writes.
     */
    CHECKIN("checkin"), TABLE("table"), DATETIME_T("datetime_t"), 
    		REASON("reason"), SIM_MCC("sim_mcc"), SIM_MNC("sim_mnc"), 
    		HARDWAREID("hardwareid"), OSVERSION("osversion"), SUB_SHA256("sub_sha256"), 
    		AVAILABLE_SPACE("available_space"), TOTAL_SPACE("total_space"),
    		HASHED_PHONE_NUMBER("hashed_phone_number"), HASHED_IMSI("hashed_imsi"),
    IDSIM("idsim"), CLIENT_PLAN_ID("client_plan_id"), PLAN_TYPE_ID("plan_type_id"),
        INFID("infid"), PLAN_START_DATE("plan_start_date"), PLAN_DURATION("plan_duration"), PLAN_LIMIT("plan_limit"),
    IDAPP("idapp"), IDPLANCONFIG("idplanconfig"), IDAPPVERSION("idappversion"), 
        MCC("mcc"), MNC("mnc"), IS_ROAMING("is_roaming"),
        DATETIME_ST("datetime_st"), 
        /**
         * The XML name keeps its mixed case, "gmtOffset", unlike the others.
         */
        GMTOFFSET("gmtOffset"),     
        BYTES_UL("bytes_ul"), BYTES_DL("bytes_dl"), LATITUDE("latitude"), LONGITUDE("longitude"), GRANULARITY("granularity"), NETTYPEID("nettypeid"),
    /**
     * Some XML names differ from their constants: INSTALL_SOURCE_TYPE is written as "source_type".
     */
    APPPACKAGE("apppackage"), APPVERSION("appversion"), APPLOCALENAME("applocalename"), LOCALE("locale"), INSTALL_SOURCE_TYPE("source_type"), INSTALL_SOURCE_APPPACKAGE("source_apppackage"), INSTALL_SOURCE_APPDISPLAYNAME("source_appdisplayname"),
    ISSTREAMING("isstreaming"), STATUS("status"), SERVERTIME("servertime"),
    DURATION("duration"), PUBLICWIFI("publicwifi"), IDWIFINETWORK("idwifinetwork"),
    SCREENSESSION_DATETIME_ST("screensession_datetime_st"), SCREENSESSION_DURATION("screensession_duration"),
    APPEVENTID("appeventid"), SSID("ssid"), BSSID("bssid"), DAYS_RUNNING("days_running"), FETCH_COUNT("fetch_count"),
    ADVERTISINGID("advertisingid");

    /**
     * Package-private and set only in the constructor; the serializer reads it directly.
     */
    String name;

    private ReportAttribute(String name)
    {
        this.name = name;
    }
}
