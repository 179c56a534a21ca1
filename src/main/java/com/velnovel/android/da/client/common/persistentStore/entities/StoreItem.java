/*
 * Maps one store item (id, title, type, price and limit) to the store_item table through ORMLite,
 * and to a Parcel for passing between Android components. The full constructor sets every field
 * except the generated row id. The parcel constructor and writeToParcel must keep one field order.
 * equals and hashCode use only the row id and the store item id.
 */
package com.velnovel.android.da.client.common.persistentStore.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO for the Store Storage table
 */
@DatabaseTable(tableName = StoreItem.TABLE_NAME)
public class StoreItem implements Parcelable
{
    // //////////////
    // CONSTANTS
    // //////////////

    private static final String TAG = "StoreItem";
    public static final String TABLE_NAME = "store_item";

    // //////////////
    // MEMBER VARIABLES
    // //////////////

    @DatabaseField(columnName = "id", generatedId = true)
    private int rowId;

    /**
     * Unique and non-null, so each store item id can be stored once.
     */
    @DatabaseField(columnName = "store_item_id", canBeNull = false, unique = true)
    public int storeItemId;

    /**
     * Required, so a StoreItem with a null title cannot be inserted.
     */
    @DatabaseField(columnName = "title", canBeNull = false)
    public String title;

    @DatabaseField(columnName = "type")
    public String type;

    @DatabaseField(columnName = "price")
    public int price;

    @DatabaseField(columnName = "limit")
    public int limit;

    // //////////////
    // CONSTRUCTORS
    // //////////////

    public StoreItem()
    {

    }

    /**
     * rowId stays 0 here until the ORM assigns the generated id when the row is created.
     */
    public StoreItem(int storeItemId, String title,
            String type, int price, int limit)
    {
        this.storeItemId = storeItemId;
        this.title = title;
        this.type = type;
        this.price = price;
        this.limit = limit;
    }

    /**
     * The order is row id, store item id, title, price, limit, type. It differs from the
     * declaration order but matches writeToParcel, so both sides must change together.
     */
    public StoreItem(Parcel p)
    {
        rowId = p.readInt();
        this.storeItemId = p.readInt();
        this.title = p.readString();
        this.price = p.readInt();
        this.limit = p.readInt();
        this.type = p.readString();
    }

    // //////////////
    // PARCEL METHODS
    // //////////////

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(rowId);
        dest.writeInt(storeItemId);
        dest.writeString(title);
        dest.writeInt(price);
        dest.writeInt(limit);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<StoreItem> CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel in)
        {
            return new StoreItem(in);
        }

        @Override
        public Object[] newArray(int size)
        {
            return new StoreItem[size];
        }
    };

    // //////////////
    // OVERRIDDEN METHODS
    // //////////////

    @Override
    public String toString()
    {
        final List<String> outputList = new ArrayList<String>();

        outputList.add(Log.format("mId [%d]", this.rowId));
        outputList.add(Log.format("mStoreItemId [%d]", this.storeItemId));
        outputList.add(Log.format("mTitle [%s]", this.title));
        outputList.add(Log.format("mPrice [%d]", this.price));
        outputList.add(Log.format("mLimit [%d]", this.limit));
        outputList.add(Log.format("mType [%s]", this.type));

        final String output = StringUtil.join(outputList, ",");
        return output;
    }

    @Override
    public boolean equals(Object object)
    {
        // Casting a non-StoreItem throws ClassCastException, which is logged and leaves the result
        // false; null fails the null check. Two unsaved items with rowId 0 and the same store item
        // id are equal.
        boolean equals = false;
        StoreItem item = null;

        // equal when both the row id and the store item id match
        try
        {
            item = (StoreItem) object;
            if ((item != null) && (this.rowId == item.rowId)
                    && (this.storeItemId == item.storeItemId))
            {
                equals = true;
            }
        } catch (ClassCastException e)
        {
            Log.e(TAG, "Can't cast to StoreItem", e);
        }

        return equals;
    }

    @Override
    public int hashCode()
    {
        // Agrees with equals; row id 4 and store item id 9 give 31 * 4 + 9 = 133.
        return 31 * rowId + storeItemId;
    }

}
