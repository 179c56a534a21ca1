/*
 * Describes one widget by id, type, width, height and page. It is stored in the widget_config
 * table by ORMLite and passed between Android components as a Parcelable. writeToParcel and
 * readFromParcel move the five ints in one fixed order, so they must change together. equals
 * compares ids when both are set and falls back to every field when either id is zero. toString
 * builds its text from getFields.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable (
        tableName = "widget_config")
public class WidgetConfig implements Parcelable {

    private static final String             TAG         = WidgetConfig.class.getSimpleName();

    // id = true makes this a caller-assigned primary key rather than a generated one: whatever
    // setId stored is the key written to the table.
    @DatabaseField (
            columnName = "id",
            id = true)
    private int                             mId;

    @DatabaseField (
            columnName = "type")
    private int                             mType;

    @DatabaseField (
            columnName = "width")
    private int                             mWidth;

    @DatabaseField (
            columnName = "height")
    private int                             mHeight;

    @DatabaseField (
            columnName = "page")
    private int                             mPage;

    // The only type constant defined here. mType is a plain int and setType accepts any value.
    public static final int                 TYPE_PLAN   = 1;

    // Android reads this public static CREATOR field to rebuild instances from a Parcel.
    // createFromParcel delegates to the Parcel constructor, and newArray allocates an empty array
    // of the requested length.
    public static final Parcelable.Creator<WidgetConfig> CREATOR     = new Parcelable.Creator<WidgetConfig>() {

                                                                         @Override
                                                                         public WidgetConfig createFromParcel(
                                                                                 final Parcel source) {
                                                                             return new WidgetConfig(
                                                                                     source);
                                                                         }

                                                                         @Override
                                                                         public WidgetConfig[] newArray(
                                                                                 final int size) {
                                                                             return new WidgetConfig[size];
                                                                         }
                                                                     };

    // ORMLite needs a no-argument constructor to create rows reflectively before it sets the
    // annotated fields.
    public WidgetConfig() {

    }

    public WidgetConfig(final Parcel in) {
        readFromParcel(in);
    }

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(final int type) {
        mType = type;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(final int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(final int height) {
        mHeight = height;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(final int page) {
        mPage = page;
    }

    // Returning 0 declares that the parcel carries no file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out,
            final int flags) {
        // The order id, type, width, height, page must match readFromParcel exactly, because a
        // Parcel is read back positionally.
        out.writeInt(mId);
        out.writeInt(mType);
        out.writeInt(mWidth);
        out.writeInt(mHeight);
        out.writeInt(mPage);
    }

    private void readFromParcel(final Parcel in) {
        mId = in.readInt();
        mType = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mPage = in.readInt();
    }

    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();

        // The order here is for display only: page comes before width and height, unlike in the
        // parcel.
        fields.add(Log.format("mId [%d]", mId));
        fields.add(Log.format("mType [%d]", mType));
        fields.add(Log.format("mPage [%d]", mPage));
        fields.add(Log.format("mWidth [%d]", mWidth));
        fields.add(Log.format("mHeight [%d]", mHeight));

        return fields;
    }

    @Override
    public boolean equals(final Object o) {
        // The Ids are used to determine equality if both are non-zero,
        // otherwise the Id, page, size and type are compared

        if (o == null || !(o instanceof WidgetConfig)) return false;

        WidgetConfig widgetConfig = (WidgetConfig)o;

        // Examples: ids 5 and 5 are equal whatever their size; ids 5 and 0 take the content branch
        // and fail because the ids differ; two zero ids are equal only if page, width, height and
        // type all match.
        if ((mId == 0 || widgetConfig.getId() == 0)
                ? mId == widgetConfig.getId()
                        && mPage == widgetConfig.getPage()
                        && mWidth == widgetConfig.getWidth()
                        && mHeight == widgetConfig.getHeight()
                        && mType == widgetConfig.getType()
                : mId == widgetConfig.getId()) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Equal configs always share the same id, so the id alone is a consistent hash.
        return mId;
    }

    @Override
    public String toString() {
        // Joins the getFields entries with commas into one line, in the getFields order.
        return StringUtil.join(getFields(), ",");
    }
}
