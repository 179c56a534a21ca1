/*
 * Holds a static lookup table of named telephone areas, each tagged with a lowercase two-letter
 * country code and the three-digit area codes that belong to it. The static initializer fills the
 * table once, when the class is first used. The entries expose plain public fields and the list is
 * a public static ArrayList, so callers read and change it directly.
 */
package com.velnovel.android.da.service.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KnownAreaCodes {

    /* Sub-Classes */

    public static class AreaCodeEntry {

        public String mAreaName;
        public String mIso;

        /**
         * Each code list is a new ArrayList copied from Arrays.asList, so it can grow or shrink,
         * unlike the fixed-size list that asList returns.
         */
        public List<String> mAreaCodes;

        public AreaCodeEntry(String iso, String areaName, List<String> areaCodes) {

            mIso = iso;
            mAreaName = areaName;
            mAreaCodes = areaCodes;
        }
    }

    /* Variables */

    public static ArrayList<AreaCodeEntry> sTable = new ArrayList<AreaCodeEntry>(4);

    /* Static Constructor */

    static {

        // Canada - Lower Mainland
        sTable.add(new AreaCodeEntry("ca", "Lower Mainland",
                new ArrayList<String>(Arrays.asList("604", "778"))));

        // Canada - Toronto
        sTable.add(new AreaCodeEntry("ca", "Greater Toronto Area",
                new ArrayList<String>(Arrays.asList("416", "647", "437", "905", "289", "365"))));

        // US - New York
        sTable.add(new AreaCodeEntry("us", "New York Area",
                new ArrayList<String>(Arrays.asList("212", "917", "718", "347", "929"))));

        // US - Seattle
        sTable.add(new AreaCodeEntry("us", "Seattle Area",
                new ArrayList<String>(Arrays.asList("206", "253", "425", "360", "509"))));
    }
};
