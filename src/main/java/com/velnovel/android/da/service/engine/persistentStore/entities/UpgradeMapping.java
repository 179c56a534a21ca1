/*
 * Maps a row pairing a legacy string key with the integer id it corresponds to, stored through
 * ORMLite, with a comma-joined toString for logging.
 */
package com.velnovel.android.da.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ORM entity representing an upgrade mapping.
 */
@DatabaseTable(tableName = "upgrade_mapping")
public class UpgradeMapping
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "legacy_key", canBeNull = false)
    public String legacyKey;

    @DatabaseField(columnName = "mapped_id", canBeNull = false)
    public int mappedId;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        List<String> output = new ArrayList<String>();

        output.add(Log.format("mId [%d]", id));
        output.add(Log.format("mLegacyKey [%s]", legacyKey));
        // mappedId is a primitive int passed to a %s slot, so it prints as its plain decimal text.
        output.add(Log.format("mMappingId[%s]", mappedId));

        return StringUtil.join(output, ",");
    }
}
