package com.velnovel.android.da.service.engine.untracked.stats;

import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.netstats.DataUsageCollector;
import com.velnovel.android.da.service.engine.netstats.UsageSnapshot;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public final class UntrackedStatsStore {
    private DataUsageCollector context;

    public UntrackedStatsStore(DataUsageCollector context) {
        this.context = context;
    }
    public final void save(UsageSnapshot snapshot) {
        String path = getStoragePath();

        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;

        UntrackedStats usage = new UntrackedStats();
        usage.primary = snapshot.interfaceStats;
        usage.secondary = snapshot.mobileStats;
        usage.roaming = snapshot.roaming;
        if(snapshot.mobileNetwork==null) {
            usage.mcc = null;
        } else {
            usage.mcc = snapshot.mobileNetwork.getMcc();
        }
        if(snapshot.mobileNetwork==null) {
            usage.mnc = null;
        } else {
            usage.mnc = snapshot.mobileNetwork.getMnc();
        }
        if(snapshot.subscriber==null) {
            usage.hashedImsi = null;
        } else {
            usage.hashedImsi = snapshot.subscriber.getHashedIMSI();
        }
        usage.timestamp = snapshot.sessionStart.getTime();
        usage.timeZoneOffset = snapshot.timeZoneOffset;
        try {
            fileOutputStream = new FileOutputStream(path);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(usage);
        } catch (FileNotFoundException e) {
            Log.e("UntrackedUsageHelper", "Caught exception while persisting stats. ex: " + e.getMessage());
        } catch (IOException e) {
            Log.e("UntrackedUsageHelper", "Caught exception while persisting stats. ex: " + e.getMessage());
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.flush();
                    objectOutputStream.close();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                Log.e("UntrackedUsageHelper", "Failed to close oos/fos while persisting stats. ex: " + e.getMessage());
            }

        }

    }
    public final UsageSnapshot load(IPersistentStore persistentStore) {
        String path = getStoragePath();
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        UsageSnapshot usageStats = null;
        try
        {
            fileInputStream = new FileInputStream(path);
            objectInputStream = new ObjectInputStream(fileInputStream);
            UntrackedStats usage = (UntrackedStats) objectInputStream.readObject();
            if(usage != null) {
                usageStats = new UsageSnapshot();
                usageStats.roaming = usage.roaming;
                MobileNetwork mobileNetwork = persistentStore.fetchMobileNetworkByMccMnc(usage.mcc, usage.mnc);
                usageStats.mobileNetwork = mobileNetwork;
                MobileSubscriber subscriber = persistentStore.fetchMobileSubscriber(usage.hashedImsi);
                usageStats.subscriber = subscriber;
                usageStats.sessionStart = new Date(usage.timestamp);
                usageStats.timeZoneOffset = usage.timeZoneOffset;
                usageStats.interfaceStats = usage.primary;
                usageStats.mobileStats = usage.secondary;

                StringBuilder builder = new StringBuilder("mIsRoaming: ");
                builder.append(usageStats.roaming);
                builder.append(". mobileNetwork: ");
                builder.append((mobileNetwork == null) ? null : mobileNetwork.getId());
                builder.append(". mobileSubscriber: ");
                builder.append((subscriber == null) ? null : subscriber.getId());
                builder.append(". mTimeStamp: ");
                builder.append(usageStats.sessionStart);
                builder.append(". mTimeZoneOffset: ");
                builder.append(usageStats.timeZoneOffset);
            }
        } catch (Exception e) {
            Log.e("UntrackedUsageHelper", "Caught exception while persisting stats. ex:: " + e.getMessage());
            return null;
        }finally {
            // close all streams
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch(IOException ioe) {
                Log.e("UntrackedUsageHelper", "Failed to close ois/fis while persisting stats. ex: " + ioe.getMessage());
            }

        }

        return usageStats;
    }
    public final void clear() {
        String path = getStoragePath();

        // delete the stored stats file
        File file = null;
        try {
            file = new File(path);
            file.delete();
        } catch(NullPointerException e) {
            Log.e("UntrackedUsageHelper", "Caught exception while clearing stats. ex: " + e.getMessage());
        }
    }

    private String getStoragePath() {
        // stored in the app's own data directory
        String dataDirectory = Util.getAppDataDir(context.getContext());
        String filePath = null;
        if(StringUtil.isNotEmpty(dataDirectory)) {
            File file = new File(dataDirectory+"/snapshot/");
            file.mkdirs();
            filePath = dataDirectory+"/snapshot/stored_stats";
        }
        return filePath;
    }
}
