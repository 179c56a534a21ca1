/*
 * Stores one version of an installed app as a row in the ORMLite "app_version" table. Each row is
 * tied to its App row by a foreign key and also holds the locale, localized name, version string,
 * market type and installer details. getKey joins the app's package name with most of these fields
 * into one string, and equals falls back to that string whenever either side lacks a database id.
 * Database migration matches rows by package name and version string only. Parcel support writes
 * the nested App and the market type as parcelables, in a fixed order that readFromParcel mirrors.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.interfaces.IInstalledPackage;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "app_version")
public class AppVersion implements Parcelable, IInstalledPackage, Serializable, Comparable<AppVersion>
{
    
    private static final String TAG = AppVersion.class.getSimpleName();
    
    public static final String DEFAULT_VERSION = "-1";
    /**
     * The market type is stored as an enum ordinal, so this default of "0" makes rows with no
     * stored value read back as the first AppMarketTypeEnum constant.
     */
    private static final String DEFAULT_MARKET_TYPE = "0";
    
    @DatabaseField(columnName = "id", generatedId = true)
    private int                  mId;
    /**
     * Because of foreignAutoCreate, saving a version whose App has no id also inserts that App.
     * Because of foreignAutoRefresh, loading a version also loads the App's columns.
     */
    @DatabaseField(columnName = "app_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private App                  mApp;
    @DatabaseField(columnName = "locale")
    private String               mLocale;
    @DatabaseField(columnName = "localized_display_name")
    private String               mLocalizedDisplayName;
    @DatabaseField(columnName = "version_string")
    private String               mVersionString;
    /**
     * Saved as the constant's ordinal, so reordering AppMarketTypeEnum would change the meaning of
     * rows already stored; getKey uses the ordinal as well.
     */
    @DatabaseField(columnName = "market_type", dataType = DataType.ENUM_INTEGER, defaultValue = DEFAULT_MARKET_TYPE)
    private AppMarketTypeEnum    mMarketType;
    @DatabaseField(columnName = "installer_package", canBeNull = true)
    private String               mInstallerPackage;
    @DatabaseField(columnName = "installer_localized_display_name", canBeNull = true)
    private String               mInstallerLocalizedDisplayName;
    
    public AppVersion()
    {

    }

    public AppVersion(Parcel in)
    {
        readFromParcel(in);
    }

    /**
     * @return value of mId
     */
    public int getId()
    {
        return mId;
    }

    
    /**
     * @return value of mApp
     */
    public App getApp()
    {
        return mApp;
    }

    /**
     * @param app value for mApp
     */
    public void setApp(App app)
    {
        mApp = app;
    }
    
    /**
     * @deprecated Use {@link #getLocale()} instead
     * @return always 0
     */
    @Deprecated
    public int getLanguageCode()
    {
        return 0;
    }

    /**
     * @deprecated Use {@link #setLocale(String)} instead
     * @param languageCode ignored
     */
    @Deprecated
    public void setLanguageCode(int languageCode)
    {
        // no-op
    }
    
    /**
     * @return the mLocale
     */
    public String getLocale()
    {
        return mLocale;
    }

    /**
     * @param mLocale the mLocale to set
     */
    public void setLocale(String mLocale)
    {
        this.mLocale = mLocale;
    }

    /**
     * @return value of mLocalizedDisplayName
     */
    public String getLocalizedDisplayName()
    {
        return mLocalizedDisplayName;
    }

    /**
     * @param localizedDisplayName value for mLocalizedDisplayName
     */
    public void setLocalizedDisplayName(String localizedDisplayName)
    {
        mLocalizedDisplayName = localizedDisplayName;
    }
    
    /**
     * @return value of mVersionString
     */
    public String getVersionString()
    {
        return mVersionString;
    }

    /**
     * @param versionString value for mVersionString
     */
    public void setVersionString(String versionString)
    {
        mVersionString = versionString;
    }
    
    /**
     * @return value of mMarketType
     */
    public AppMarketTypeEnum getMarketType()
    {
        return mMarketType;
    }

    /**
     * @param marketType value for mMarketType
     */
    @Override
    public void setMarketType(AppMarketTypeEnum marketType)
    {
        mMarketType = marketType;
    }
    
    /**
     * @return value of mInstallerPackage
     */
    public String getInstallerPackage()
    {
        return mInstallerPackage;
    }
    
    /**
     * @param installerPackage value for mInstallerPackage
     */
    @Override
    public void setInstallerPackage(String installerPackage)
    {
        mInstallerPackage = installerPackage;
    }
    
    /**
     * @return value of mInstallerLocalizedDisplayName
     */
    public String getInstallerLocalizedDisplayName()
    {
        return mInstallerLocalizedDisplayName;
    }
    
    /**
     * @param installerLocalizedDisplayName value for mInstallerLocalizedDisplayName
     */
    @Override
    public void setInstallerLocalizedDisplayName(String installerLocalizedDisplayName)
    {
        mInstallerLocalizedDisplayName = installerLocalizedDisplayName;
    }
    
    /**
     * Both versions must have an App set, since each one is dereferenced. Locale, names, market
     * type and installer are ignored, so rows for the same version in two locales count as
     * equivalent.
     */
    public boolean isEquivalentForDatabaseMigration(AppVersion version)
    {
        return StringUtil.equals(mApp.getPackageName(), version.getApp().getPackageName())
                && StringUtil.equals(mVersionString, version.getVersionString());
    }
    
    /**
     * Copies every field except mId, so the target keeps its own database identity. mApp is
     * assigned by reference, so afterwards both versions point to one App instance.
     */
    public void copyFrom(AppVersion appVersion)
    {
        mApp = appVersion.mApp;
        mLocale = appVersion.mLocale;
        mLocalizedDisplayName = appVersion.mLocalizedDisplayName;
        mVersionString = appVersion.mVersionString;
        mMarketType = appVersion.mMarketType;
        mInstallerPackage = appVersion.mInstallerPackage;
        mInstallerLocalizedDisplayName = appVersion.mInstallerLocalizedDisplayName;
    }

    /**
     * Joins six fields with "|". For example, package "com.example.app", version "2.1", locale
     * "en_US", name "Example", market type ordinal 1 and installer "com.example.store" give
     * "com.example.app|2.1|en_US|Example|1|com.example.store". The id and the installer display
     * name are not part of the key. mApp and mMarketType must be set.
     */
    public String getKey()
    {
        return English.format("%s|%s|%s|%s|%d|%s", mApp.getPackageName(), mVersionString, mLocale,
                              mLocalizedDisplayName, mMarketType.ordinal(), mInstallerPackage);
    }

    /***********************************************************************************************
     * Comparable implementation
     **********************************************************************************************/

    @Override
    public int compareTo(AppVersion version)
    {
        // Sorts by localized display name, ignoring case. A null argument returns -1, so this
        // version sorts before it. This version's display name must be non-null, because
        // compareToIgnoreCase is called on it.
        return version != null ? getLocalizedDisplayName().compareToIgnoreCase(version.getLocalizedDisplayName()) : -1;
    }

    /***********************************************************************************************
     * Parcelable implementation
     **********************************************************************************************/

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order defines the parcel layout that readFromParcel depends on. mApp and
     * mMarketType are written as nested parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeParcelable(mApp, flags);
        dest.writeString(mLocale);
        dest.writeString(mLocalizedDisplayName);
        dest.writeString(mVersionString);
        dest.writeParcelable(mMarketType, flags);
        dest.writeString(mInstallerPackage);
        dest.writeString(mInstallerLocalizedDisplayName);
    }

    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        // Passing App's class loader lets the nested parcelable be instantiated when it is read
        // back. The market type two lines below is read the same way.
        mApp = in.readParcelable(App.class.getClassLoader());
        mLocale = in.readString();
        mLocalizedDisplayName = in.readString();
        mVersionString = in.readString();
        mMarketType = in.readParcelable(AppMarketTypeEnum.class.getClassLoader());
        mInstallerPackage = in.readString();
        mInstallerLocalizedDisplayName = in.readString();
    }

    public static final Parcelable.Creator<AppVersion> CREATOR = new Parcelable.Creator<AppVersion>()
    {
        @Override
        public AppVersion createFromParcel(Parcel in)
        {
            return new AppVersion(in);
        }

        @Override
        public AppVersion[] newArray(int size)
        {
            return new AppVersion[size];
        }
    };

    /***********************************************************************************************
     * Object overrides
     **********************************************************************************************/

    private List<String> getFields()
    {
        // Logs only the id of the linked App, not its full contents, which keeps this output
        // short.
        List<String> values = new ArrayList<String>();
        values.add(Log.format("mId [%d]", mId));
        values.add(Log.format("mApp [%d]", mApp.getId()));
        values.add(Log.format("mLocale [%s]", mLocale));
        values.add(Log.format("mLocalizedDisplayName [%s]", mLocalizedDisplayName));
        values.add(Log.format("mVersionString [%s]", mVersionString));
        values.add(Log.format("mMarketType [%s]", mMarketType.name()));
        values.add(Log.format("mInstallerPackage [%s]", mInstallerPackage));
        values.add(Log.format("mInstallerLocalizedDisplayName [%s]", mInstallerLocalizedDisplayName));
        return values;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean returnVal = false;
        if ((o != null) && (o instanceof AppVersion))
        {
            AppVersion appVersion = (AppVersion)o;
            // If either side has no id yet, the versions are compared by getKey. For example, an
            // unsaved version equals the stored version with id 7 when package, version, locale,
            // name, market ordinal and installer all match, and a different locale alone makes
            // them unequal.
            if ((mId == 0) || (appVersion.getId() == 0))
            {
                // If either 'this' version or the other version have an id of 0, compare keys
                returnVal = getKey().equals(appVersion.getKey());
            }
            else
            {
                // If both 'this' version and the other version have a non-zero ID, compare IDs
                return (mId == appVersion.getId());
            }
        }
        return returnVal;
    }

    @Override
    public int hashCode()
    {
        // Versions that compare equal share a version string, so it is hashed alone.
        return mVersionString != null ? mVersionString.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        // Joins the "name [value]" entries from getFields with commas. mApp and mMarketType must
        // be non-null for this to work.
        return StringUtil.join(getFields(), ",");
    }
}
