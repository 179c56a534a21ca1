/*
 * Holds one installed app as a row in the ORMLite "app" table: its package name, uid, display name
 * and launcher flag. The object also travels through an Android Parcel, where writeToParcel and
 * readFromParcel must handle the fields in the same order. Equality depends on the database id:
 * ids decide once both sides have one, and field values decide while either side is still unsaved.
 * Database migration matches apps by package name alone.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "app")
public class App implements Parcelable, Serializable
{
    private static final String TAG = App.class.getSimpleName();
    
    /**
     * Filled in by the ORM on insert, so it keeps the int default of 0 until then; equals reads 0
     * as "no id yet".
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int                 mId;
    @DatabaseField(columnName = "package_name")
    private String              mPackageName;
    @DatabaseField(columnName = "uid")
    private int                 mUid;
    @DatabaseField(columnName = "display_name")
    private String              mDisplayName;
    @DatabaseField(columnName = "is_launcher")
    private boolean             mIsLauncher;
    
    public App()
    {
    }
    
    /**
     * Used by CREATOR to rebuild an App from a Parcel that was filled by writeToParcel.
     */
    public App(Parcel in)
    {
        readFromParcel(in);
    }

    /**
     * @param id value for mId
     */
    public void setId(int id)
    {
        mId = id;
    }

    /**
     * @return value of mId
     */
    public int getId()
    {
        return mId;
    }
    
    /**
     * @deprecated Use {@link #getPackageName()} instead
     * @return value of mPackageName
     */
    @Deprecated
    public String getBundlePath()
    {
        // Same field as getPackageName, so the old and new accessor names always agree.
        return mPackageName;
    }
    
    /**
     * @deprecated Use {@link #setPackageName(String)} instead 
     * @param packageName value for mPackageName
     */
    @Deprecated
    public void setBundlePath(String packageName)
    {
        mPackageName = packageName;
    }

    /**
     * @deprecated Use {@link #getUid()} instead
     * @return value of mUid
     */
    @Deprecated
    public int getBundleIdentifier()
    {
        return mUid;
    }

    /**
     * @deprecated Use {@link #setUid(int)} instead
     * @param uid value for mUid
     */
    @Deprecated
    public void setBundleIdentifier(int uid)
    {
        // Writes the same field as setUid; whichever setter runs last wins.
        mUid = uid;
    }
    
    public String getPackageName()
    {
        return mPackageName;
    }
    
    public void setPackageName(String packagename)
    {
        mPackageName = packagename;
    }

    /**
     * @return value of mUid
     */
    public int getUid()
    {
        return mUid;
    }

    /**
     * @param uid value for mUid
     */
    public void setUid(int uid)
    {
        mUid = uid;
    }

    /**
     * @return value of mDisplayName
     */
    public String getDisplayName()
    {
        return mDisplayName;
    }

    /**
     * @param displayName value for mDisplayName
     */
    public void setDisplayName(String displayName)
    {
        mDisplayName = displayName;
    }

    /**
     * @return value of mIsLauncher
     */
    public boolean getIsLauncher()
    {
        return mIsLauncher;
    }

    /**
     * @param isLauncher value for mIsLauncher
     */
    public void setIsLauncher(boolean isLauncher)
    {
        mIsLauncher = isLauncher;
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
     * The field order here is the wire format, so any field added or moved must change
     * readFromParcel in the same way. The boolean goes out as a byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeString(mPackageName);
        dest.writeInt(mUid);
        dest.writeString(mDisplayName);
        dest.writeByte((byte) (mIsLauncher ? 1 : 0));
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Only a byte equal to 1 gives
     * true for the launcher flag.
     */
    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mPackageName = in.readString();
        mUid = in.readInt();
        mDisplayName = in.readString();
        mIsLauncher = (in.readByte() == 1);
    }

    /**
     * Android's Parcelable contract requires this static CREATOR field. It builds each instance
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>()
    {
        @Override
        public App createFromParcel(Parcel in)
        {
            return new App(in);
        }

        @Override
        public App[] newArray(int size)
        {
            return new App[size];
        }
    };

    /***********************************************************************************************
     * Object overrides
     **********************************************************************************************/

    private List<String> getFields()
    {
        // Builds one "name [value]" entry per field, and toString joins the entries with commas.
        List<String> values = new ArrayList<String>();
        values.add(Log.format("mId [%d]", mId));
        values.add(Log.format("mPackageName [%s]", mPackageName));
        values.add(Log.format("mUid [%d]", mUid));
        values.add(Log.format("mDisplayName [%s]", mDisplayName));
        values.add(Log.format("mIsLauncher [%s]", mIsLauncher));
        return values;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean returnVal = false;
        if ((o != null) && (o instanceof App))
        {
            App app = (App)o;
            // If either side has no id yet, the apps are compared by package name, uid and
            // launcher flag; display name is left out. For example, an unsaved App for package
            // "a.b" with uid 10042 equals the stored App with id 5 that has the same package, uid
            // and flag, even if their display names differ.
            if ((mId == 0) || (app.getId() == 0))
            {
                // If either 'this' app or the other app have an id of 0, compare all fields
                if (mPackageName.equals(app.getPackageName()) &&
                    (mUid == app.getUid()) &&
                    (mIsLauncher == app.getIsLauncher()))
                {
                    returnVal = true;
                }
            }
            else
            {
                // If both 'this' app and the other app have a non-zero ID, compare IDs
                return (mId == app.getId());
            }
        }
        return returnVal;
    }
    
    /**
     * Two apps count as the same record during migration when their package names match; id, uid,
     * display name and launcher flag are ignored.
     */
    public boolean isEquivalentForDatabaseMigration(App app)
    {
        return StringUtil.equals(mPackageName, app.getPackageName());
    }

    @Override
    public String toString()
    {
        return StringUtil.join(getFields(), ",");
    }
}
