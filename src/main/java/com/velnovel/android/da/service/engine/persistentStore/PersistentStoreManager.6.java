package com.velnovel.android.da.service.engine.persistentStore;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

// Handles check-ins, upgrade mappings, screen sessions and shared plan groups, users,
// devices and plan configs.
public class PersistentStoreManager implements IStartable, IStoppable, IPersistentStore {
    private static final String TAG = "PersistentStoreManager";

    /**
     * volatile makes a write by one thread visible to others reading the field.
     */
    private static volatile PersistentStoreManager instance;

    public Boolean enabled;

    // -----------------------------------------------------------------------
    // IPersistentStore -- ReporterCheckIn
    // -----------------------------------------------------------------------

    /**
     * Fetch all {@link ReporterCheckIn}s of the given {@link CheckInReasonEnum} types.
     *
     * <p>The resulting list will be ordered by the reason values in
     * descending order.
     *
     * @param cires A variable number of {@link CheckInReasonEnum} types.
     * @return A list of the {@link ReporterCheckIn}s that were found in the {@link ReporterCheckIn}
     *         table, or null on error.
     */
    @Override
    public List<ReporterCheckIn> fetchCheckInsOfType(CheckInReasonEnum... cires) {
        // This stays null on error. Callers must tell that apart from an empty result.
        List<ReporterCheckIn> list = null;
        try {
            QueryBuilder<ReporterCheckIn, Integer> qb = getHelper().getReporterCheckInDao().queryBuilder();
            Where<ReporterCheckIn, Integer> where = qb.where();
            // This builds "reason = a OR reason = b OR ...". or() is added between clauses but
            // never after the last one. With three reasons it runs twice.
            for (int cnt = 0; cnt < cires.length; cnt++) {
                where.eq("reason", cires[cnt]);
                if (cnt < (cires.length - 1)) {
                    where.or();
                }
            }

            // Set the order by clause.
            qb.orderBy("reason", false);

            // Perform the actual query.
            list = qb.query();
        } catch (SQLException sqle) {
            Log.e(TAG, Log.format("<--> fetchCheckInsOfType(error [%s])", sqle.getMessage()));
        }
        return list;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- UpgradeMapping
    // -----------------------------------------------------------------------

    /**
     * Create all {@link UpgradeMapping}s in the given list.
     *
     * @param upgradeMappings The {@link List} of {@link UpgradeMapping}s to create in the {@link UpgradeMapping}
     *                        table.
     * @return True if <code>upgradeMappings</code> contains the same number of entities as returned
     *         by {@link Dao#callBatchTasks(Callable)}; otherwise, false.
     */
    @Override
    public boolean createUpgradeMappings(final List<UpgradeMapping> upgradeMappings) {
        boolean usQueued = false;
        try {
            final Dao<UpgradeMapping, Integer> dao = getHelper().getUpgradeMappingDao();
            // callBatchTasks runs all the creates as one batch. The Callable may throw any
            // Exception, which is why the outer catch is broad.
            int cnt = dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    int cnt = 0;
                    for (UpgradeMapping usm : upgradeMappings) {
                        cnt += dao.create(usm);
                    }
                    return cnt;
                }
            });
            // Success means one row per input. For example, 3 mappings that each create 1 row give
            // cnt 3, which is true. An empty list gives 0 == 0, which is also true.
            usQueued = (upgradeMappings.size() == cnt);
            Log.format("<--> createUpgradeMappings(%s)", String.valueOf(usQueued));
        } catch (Exception e) {
            Log.e(TAG, Log.format("<--> createUpgradeMappings(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Fetch all {@link UpgradeMapping}s.
     *
     * @return A {@link Map} of {@link UpgradeMapping}s in the {@link UpgradeMapping} table indexed by their
     *         legacy keys; this map WILL NOT be null.
     */
    @Override
    public Map<String, Integer> fetchUpgradeMappings() {
        Map<String, Integer> mappedItems = new HashMap<String, Integer>();
        try {
            Dao<UpgradeMapping, Integer> dao = getHelper().getUpgradeMappingDao();
            List<UpgradeMapping> list = dao.queryForAll();
            for (UpgradeMapping sd : list) {
                // A repeated legacyKey keeps the mapping read last. On a query error the map is
                // returned empty, never null.
                mappedItems.put(sd.legacyKey, sd.mappedId);
            }
            Log.format("<--> fetchUpgradeMappings([%d])", mappedItems.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchUpgradeMappings(error [%s])", e.getMessage()));
        }
        return mappedItems;
    }

    /**
     * Delete all {@link UpgradeMapping}s.
     *
     * @return True on successfully deleting zero or more rows from the {@link UpgradeMapping} table; otherwise,
     *         false.
     */
    @Override
    public boolean deleteUpgradeMappings() {
        // This starts true and is cleared only when the delete throws.
        boolean usQueued = true;
        try {
            Dao<UpgradeMapping, Integer> dao = getHelper().getUpgradeMappingDao();
            // The delete builder has no where clause, so every mapping row is removed. Zero
            // deleted rows still counts as success.
            DeleteBuilder<UpgradeMapping, Integer> db = dao.deleteBuilder();
            int countDeleted = db.delete();
            Log.format("<--> deleteUpgradeMappings([%d])", countDeleted);
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> deleteUpgradeMappings(error [%s])", e.getMessage()));
            usQueued = false;
        }
        return usQueued;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- ScreenSession
    // -----------------------------------------------------------------------

    /**
     * Create a {@link ScreenSession} object.
     *
     * @param ss The {@link ScreenSession} to create in the {@link ScreenSession} table.
     * @return True on successfully creating <code>ss</code> in the {@link ScreenSession} table; otherwise,
     *         false.
     */
    @Override
    public boolean createScreenSession(ScreenSession ss) {
        boolean usQueued = false;
        try {
            Dao<ScreenSession, Integer> dao = getHelper().getScreenSessionDao();
            int cnt = dao.create(ss);
            // Exactly one inserted row counts as success.
            usQueued = (cnt == 1);
            Log.format("<--> createScreenSession(%s)", String.valueOf(usQueued));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createScreenSession(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Update a {@link ScreenSession} object.
     *
     * @param ss The {@link ScreenSession} to update in the {@link ScreenSession} table.
     * @return True on successfully updating <code>ss</code> in the {@link ScreenSession} table; otherwise, false.
     */
    @Override
    public boolean updateScreenSession(ScreenSession ss) {
        boolean usQueued = false;
        try {
            Dao<ScreenSession, Integer> dao = getHelper().getScreenSessionDao();
            int cnt = dao.update(ss);
            // Zero rows, meaning no row with this id, gives false.
            usQueued = (cnt == 1);
            Log.format("<--> updateScreenSession(%s)", String.valueOf(usQueued));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateScreenSession(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Fetch the {@link ScreenSession}s in the database that are on or after the given date.
     *
     * @param date The earliest start time to include.
     * @return A {@link List} of the {@link ScreenSession}s that were found in the {@link ScreenSession} table;
     *         this list WILL NOT be null.
     */
    @Override
    public List<ScreenSession> fetchScreenSessionsOnOrAfter(long date) {
        List<ScreenSession> toReturn = new ArrayList<ScreenSession>();
        try {
            // Build up the query.
            final String query = "SELECT id, start_time, end_time, start_time_zone_offset, "
                    + "end_time_zone_offset from screen_session WHERE start_time >= " + date;
            final Dao<ScreenSession, Integer> screenSessionDao = getHelper().getScreenSessionDao();

            // Query the database using RawResults.
            GenericRawResults<ScreenSession> ll = getHelper().getScreenSessionDao().queryRaw(query,
                    new RawRowMapper<ScreenSession>() {
                        @Override
                        public ScreenSession mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            // The raw query supplies only the id column. Each row is then reloaded
                            // through the DAO, so callers get fully populated sessions at the cost
                            // of one extra lookup per row.
                            return screenSessionDao.queryForId(Integer.valueOf(resultColumns[0]));
                        }
                    });
            toReturn.addAll(ll.getResults());

            Log.format("<--> fetchScreenSessionsOnOrAfter([%d])", toReturn.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchScreenSessionsOnOrAfter(error [%s])", e.getMessage()));
        }
        return toReturn;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- SharedPlanGroup
    // -----------------------------------------------------------------------

    /**
     * Create a {@link SharedPlanGroup} object.
     *
     * @param spg The {@link SharedPlanGroup} to create in the {@link SharedPlanGroup} table.
     * @return True on successfully creating <code>spg</code> in the {@link SharedPlanGroup} table; otherwise,
     *         false.
     */
    @Override
    public boolean createSharedPlanGroup(SharedPlanGroup spg) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanGroup, Integer> dao = getHelper().getSharedPlanGroupDao();
            usQueued = (dao.create(spg) == 1);
            Log.format("<--> createSharedPlanGroup(%s)", spg.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createSharedPlanGroup(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Update a {@link SharedPlanGroup} object.
     *
     * @param spg The {@link SharedPlanGroup} to update in the {@link SharedPlanGroup} table.
     * @return True on successfully updating <code>spg</code> in the {@link SharedPlanGroup} table; otherwise, false.
     */
    @Override
    public boolean updateSharedPlanGroup(SharedPlanGroup spg) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanGroup, Integer> dao = getHelper().getSharedPlanGroupDao();
            usQueued = (dao.update(spg) == 1);
            Log.format("<--> updateSharedPlanGroup(%s)", spg.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateSharedPlanGroup(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Delete a {@link SharedPlanGroup} object.
     *
     * @param spg         The {@link SharedPlanGroup} to delete from the {@link SharedPlanGroup} table.
     * @param serverUsers If true, only the users that have a server user id are deleted, and the group and its
     *                    plan config are kept.
     * @return True on successfully deleting <code>spg</code> in the {@link SharedPlanGroup} table; otherwise, false.
     */
    @Override
    public boolean deleteSharedPlanGroup(final SharedPlanGroup spg, final boolean serverUsers) {
        boolean usDeleted;
        // The id is read before the transaction so the log line can name the group after its row
        // has been deleted.
        final int id = spg.getId();
        try {
            // Every delete below runs in one transaction, so an exception anywhere undoes all of
            // them and the method returns false. That includes the case where the group has no
            // plan config, because get(0) on an empty result throws. Children are always removed
            // before the rows they point at: notifications before their rule, devices before their
            // user, and the plan config before its group.
            usDeleted = TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    // Get the DAOs we'll need.
                    final Dao<SharedPlanPlanConfig, Integer> spacDao = getHelper().getSharedPlanPlanConfigDao();
                    final Dao<SharedPlanUser, Integer> spuDao = getHelper().getSharedPlanUserDao();
                    final Dao<SharedPlanAlertRule, Integer> sparDao = getHelper().getSharedPlanAlertRuleDao();
                    final Dao<SharedPlanDevice, Integer> spdDao = getHelper().getSharedPlanDeviceDao();
                    final Dao spnDao = getHelper().getSharedPlanNotificationDao();
                    final Dao spatDao = getHelper().getSharedPlanAlertThresholdDao();

                    // Get the shared plan plan config and users.
                    final SharedPlanPlanConfig spac = spacDao.queryForEq("shared_plan_group_id", spg).get(0);
                    // The alert rules, their notifications and the alert thresholds of the config
                    // are deleted whatever serverUsers is. Only the config and group rows are
                    // spared when serverUsers is true.
                    final List<SharedPlanUser> spus = spuDao.queryForEq("shared_plan_group_id", spg);

                    // Populate the rest of the variables.
                    final List<SharedPlanAlertRule> spars = sparDao.queryForEq("shared_plan_plan_config_id", spac);
                    final List spats = spatDao.queryForEq("shared_plan_plan_config_id", spac);

                    // Delete all notifications and alert rules.
                    for (SharedPlanAlertRule spar : spars) {

                        // Delete the notifications for the rule.
                        List notifications = spnDao.queryForEq("shared_plan_alert_rule_id", spar);
                        spnDao.delete(notifications);

                        // Now that the notifications are gone, delete the rule.
                        sparDao.delete(spar);
                    }

                    // Delete the alert thresholds too.
                    spatDao.delete(spats);

                    // Delete the users and their devices.
                    for (SharedPlanUser spu : spus) {
                        // A user is kept only when serverUsers is true and the user has no server
                        // user id. With serverUsers false, every user of the group goes. For
                        // example, with serverUsers true, users with server ids "a", "" and null
                        // lose only "a".
                        boolean keepUser = (serverUsers && StringUtil.isEmpty(spu.getServerUserId()));
                        if (!keepUser) {

                            // Delete all shared plan devices for the given user.
                            List<SharedPlanDevice> spds = spdDao.queryForEq("shared_plan_user_id", spu);
                            spdDao.delete(spds);

                            // Now that the devices for the user are gone, delete the user.
                            spuDao.delete(spu);
                        }
                    }

                    // Unless only server users were to be deleted, delete the plan config and group too.
                    if (!serverUsers) {
                        // The config row is deleted before the group row it references. Both are
                        // skipped when serverUsers is true, so the group survives with only its
                        // users that have no server id.
                        spacDao.delete(spac);
                        getHelper().getSharedPlanGroupDao().delete(spg);
                    }

                    Log.format("<--> deleteSharedPlanGroup(%d)", id);
                    return true;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Log.format("<--> deleteSharedPlanGroup(error [%s])", e.getMessage()));
            usDeleted = false;
        }
        return usDeleted;
    }

    /**
     * Fetch all {@link SharedPlanGroup} objects.
     *
     * @return A {@link List} of the {@link SharedPlanGroup}s that were found in the {@link SharedPlanGroup} table;
     *         this list WILL NOT be null.
     */

    @Override
    public List<SharedPlanGroup> fetchAllSharedPlanGroups() {
        // On error the empty list made here is returned, so callers never see null.
        List<SharedPlanGroup> spgs = new ArrayList<SharedPlanGroup>();
        try {
            Dao<SharedPlanGroup, Integer> dao = getHelper().getSharedPlanGroupDao();
            spgs = dao.queryForAll();
            Log.format("<--> fetchAllSharedPlanGroups(=> [%d])", spgs.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchAllSharedPlanGroups(error [%s])", e.getMessage()));
        }
        return spgs;
    }

    /**
     * Fetch a {@link SharedPlanGroup} object.
     *
     * @param ms The {@link MobileSubscriber} to use as a foreign key.
     * @return The matching {@link SharedPlanGroup} or null if not found.
     */
    @Override
    public SharedPlanGroup fetchSharedPlanGroup(MobileSubscriber ms) {
        SharedPlanGroup toReturn = null;
        try {
            QueryBuilder<SharedPlanGroup, Integer> qb = getHelper().getSharedPlanGroupDao().queryBuilder();
            // in() with a single entity matches on its id. If several groups share the subscriber,
            // only the first is returned.
            qb.where().in("mobile_subscriber_id", ms);
            toReturn = qb.queryForFirst();
            Log.format("<--> fetchSharedPlanGroup(%s => [%s])", ms.getId(), (toReturn == null ? "null" : toReturn
                    .toString()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanGroup(error [%s])", e.getMessage()));
        }
        return toReturn;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- SharedPlanUser
    // -----------------------------------------------------------------------

    /**
     * Create a {@link SharedPlanUser} object.
     *
     * @param spu The {@link SharedPlanUser} to create in the {@link SharedPlanUser} table.
     * @return True on successfully creating <code>spu</code> in the {@link SharedPlanUser} table; otherwise, false.
     */
    @Override
    public boolean createSharedPlanUser(SharedPlanUser spu) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanUser, Integer> dao = getHelper().getSharedPlanUserDao();
            usQueued = (dao.create(spu) == 1);
            Log.format("<--> createSharedPlanUser(%s)", spu.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createSharedPlanUser(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Update a {@link SharedPlanUser} object.
     *
     * @param spu The {@link SharedPlanUser} to update in the {@link SharedPlanUser} table.
     * @return True unless updating <code>spu</code> in the {@link SharedPlanUser} table failed with an error.
     */
    @Override
    public boolean updateSharedPlanUser(SharedPlanUser spu) {
        boolean usQueued = true;
        try {
            Dao<SharedPlanUser, Integer> dao = getHelper().getSharedPlanUserDao();
            // The update count is ignored, so updating a user whose row is absent still returns
            // true. Only an SQLException gives false.
            dao.update(spu);
            Log.format("<--> updateSharedPlanUser(%s)", spu.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateSharedPlanUser(error [%s])", e.getMessage()));
            usQueued = false;
        }
        return usQueued;
    }

    /**
     * Delete the <code>SharedPlanUser</code> from the <code>SharedPlanUser</code> table.
     *
     * @param spu The <code>SharedPlanUser</code> to delete.
     * @return True on successfully deleting <code>SharedPlanUser</code> from the <code>SharedPlanUser</code> table;
     *         otherwise, false.
     */
    @Override
    public boolean deleteSharedPlanUser(SharedPlanUser spu) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanUser, Integer> dao = getHelper().getSharedPlanUserDao();
            int cnt = dao.delete(spu);
            // False when no row with this id existed.
            usQueued = (cnt == 1);
            Log.format("<--> deleteSharedPlanUser(%s)", String.valueOf(usQueued));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> deleteSharedPlanUser(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Fetch the {@link SharedPlanUser}s for a given {@link SharedPlanGroup}.
     *
     * @param spg The {@link SharedPlanGroup} to use as a foreign key.
     * @return A {@link List} of the {@link SharedPlanUser}s that were found in the {@link SharedPlanUser} table,
     *         or null on error.
     */
    @Override
    public List<SharedPlanUser> fetchSharedPlanUsers(SharedPlanGroup spg) {
        // This stays null on error, unlike the fetchAll methods, which return an empty list.
        List<SharedPlanUser> sharedPlanUsers = null;
        try {
            QueryBuilder<SharedPlanUser, Integer> qb = getHelper().getSharedPlanUserDao().queryBuilder();
            qb.where().in("shared_plan_group_id", spg);
            sharedPlanUsers = qb.query();
            Log.format("<--> fetchSharedPlanUser(%d => [%d])", spg.getId(), sharedPlanUsers.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanUsers(error [%s])", e.getMessage()));
        }
        return sharedPlanUsers;
    }

    /**
     * Fetch a {@link SharedPlanUser} by its shared plan group and display name.
     *
     * @param spg The {@link SharedPlanGroup} to use as a foreign key.
     * @param displayName The display name to match, or null to match users without one.
     * @return The matching {@link SharedPlanUser} or null if not found.
     */
    @Override
    public SharedPlanUser fetchSharedPlanUserByGroupAndName(SharedPlanGroup spg, String displayName) {
        SharedPlanUser sharedPlanUser = null;
        try {
            QueryBuilder<SharedPlanUser, Integer> qb = getHelper().getSharedPlanUserDao().queryBuilder();
            Where<SharedPlanUser, Integer> where = qb.where();
            // SQL equality never matches NULL, so a null name needs isNull rather than like. Any %
            // or _ in displayName act as LIKE wildcards.
            if (displayName != null) {
                where.and(where.in("shared_plan_group_id", spg), where.like("display_name", displayName));
            } else {
                where.and(where.in("shared_plan_group_id", spg), where.isNull("display_name"));
            }
            // Only the first match is returned if several users share the group and name.
            sharedPlanUser = qb.queryForFirst();
            Log.format(
                    "<--> fetchSharedPlanUserByGroupAndName(%d,%s => [%s])",
                    spg.getId(),
                    displayName,
                    (null == sharedPlanUser ? "null" : sharedPlanUser.toString()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanUserByGroupAndName(error [%s])", e.getMessage()));
        }
        return sharedPlanUser;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- SharedPlanDevice
    // -----------------------------------------------------------------------

    /**
     * Create a {@link SharedPlanDevice} object.
     *
     * @param spd The {@link SharedPlanDevice} to create in the {@link SharedPlanDevice} table.
     * @return True on successfully creating <code>spd</code> in the {@link SharedPlanDevice} table; otherwise, false.
     */
    @Override
    public boolean createSharedPlanDevice(SharedPlanDevice spd) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanDevice, Integer> dao = getHelper().getSharedPlanDeviceDao();
            usQueued = (dao.create(spd) == 1);
            Log.format("<--> createSharedPlanDevice(%s)", spd.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createSharedPlanDevice(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Update a {@link SharedPlanDevice} object.
     *
     * @param spd The {@link SharedPlanDevice} to update in the {@link SharedPlanDevice} table.
     * @return True on successfully updating <code>spd</code> in the {@link SharedPlanDevice} table; otherwise, false.
     */
    @Override
    public boolean updateSharedPlanDevice(SharedPlanDevice spd) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanDevice, Integer> dao = getHelper().getSharedPlanDeviceDao();
            usQueued = (dao.update(spd) == 1);
            Log.format("<--> updateSharedPlanDevice(%s)", spd.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateSharedPlanDevice(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Delete a {@link SharedPlanDevice} object.
     *
     * @param spd The {@link SharedPlanDevice} to delete in the {@link SharedPlanDevice} table.
     * @return True on successfully deleting <code>spd</code> in the {@link SharedPlanDevice} table; otherwise, false.
     */
    @Override
    public boolean deleteSharedPlanDevice(SharedPlanDevice spd) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanDevice, Integer> dao = getHelper().getSharedPlanDeviceDao();
            // False when no row with this id existed.
            usQueued = (dao.delete(spd) == 1);
            Log.format("<--> deleteSharedPlanDevice(%s)", spd.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> deleteSharedPlanDevice(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Fetch the {@link SharedPlanDevice} with the given server device id.
     *
     * @param serverDeviceId The server device id to check against.
     * @return The matching {@link SharedPlanDevice} or null if not found.
     */
    @Override
    public SharedPlanDevice fetchSharedPlanDevice(String serverDeviceId) {
        SharedPlanDevice match = null;
        try {
            QueryBuilder<SharedPlanDevice, Integer> qb = getHelper().getSharedPlanDeviceDao().queryBuilder();
            // Only the first device is returned if several share the server device id.
            qb.where().eq("server_device_id", serverDeviceId);
            match = qb.queryForFirst();
            Log.format("<--> fetchSharedPlanDevice(%s) => [%s]", serverDeviceId, (match == null ? "null" : match
                    .toString()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanDevice(error [%s])", e.getMessage()));
        }
        return match;
    }

    /**
     * Fetch a {@link SharedPlanDevice} for a given {@link MobileSubscriber}.
     *
     * @param serverDeviceId The server device id to match.
     * @param ms The {@link MobileSubscriber} to use as a foreign key.
     * @return The matching {@link SharedPlanDevice} or null if not found.
     */
    @Override
    public SharedPlanDevice fetchSharedPlanDeviceForMobileSubscriber(String serverDeviceId, MobileSubscriber ms) {
        SharedPlanDevice match = null;
        try {
            QueryBuilder<SharedPlanDevice, Integer> qb = getHelper().getSharedPlanDeviceDao().queryBuilder();
            QueryBuilder<SharedPlanUser, Integer> qbuser = getHelper().getSharedPlanUserDao().queryBuilder();
            QueryBuilder<SharedPlanGroup, Integer> qbgroup = getHelper().getSharedPlanGroupDao().queryBuilder();

            // Make the join only where the mobile subscriber
            // matches the method parameter.
            qbgroup.where().eq("mobile_subscriber_id", ms);
            // The ColumnArg compares against the joined table's id column rather than a literal,
            // linking users to the filtered group.
            qbuser.where().in("shared_plan_group_id", new ColumnArg("shared_plan_group", "id"));

            // Make sure we filter on the server device id too.
            Where<SharedPlanDevice, Integer> where = qb.where();
            where.and(where.eq("server_device_id", serverDeviceId),
                    where.in("shared_plan_user_id", new ColumnArg("shared_plan_user", "id")));

            // The join chain is device to user to group. Only the first matching device is
            // returned.
            match = qb.join(qbuser.join(qbgroup)).queryForFirst();
            Log.format("<--> fetchSharedPlanDeviceForMobileSubscriber(%s,%d) => [%s]", serverDeviceId, ms.getId(),
                    (match == null ? "null" : match.toString()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanDeviceForMobileSubscriber(error [%s])", e.getMessage()));
        }
        return match;
    }

    /**
     * Fetch the {@link SharedPlanDevice}s for a given {@link SharedPlanGroup}.
     *
     * @param spg The {@link SharedPlanGroup} to use as a foreign key.
     * @return A {@link List} of the {@link SharedPlanDevice}s that were found in the {@link SharedPlanDevice} table,
     *         or null on error.
     */
    @Override
    public List<SharedPlanDevice> fetchSharedPlanDevices(SharedPlanGroup spg) {
        // null on error. An empty list means the group has no devices.
        List<SharedPlanDevice> sharedPlanDevices = null;
        try {
            QueryBuilder<SharedPlanDevice, Integer> qb = getHelper().getSharedPlanDeviceDao().queryBuilder();
            QueryBuilder<SharedPlanUser, Integer> qbuser = getHelper().getSharedPlanUserDao().queryBuilder();

            // Make the join only where the shared plan group matches the
            // method parameter.
            qbuser.where().eq("shared_plan_group_id", spg);
            // The devices are tied to users of spg only through this column reference and the join
            // below.
            qb.where().in("shared_plan_user_id", new ColumnArg("shared_plan_user", "id"));

            // This returns null if the query throws. The log below guards for that.
            sharedPlanDevices = qb.join(qbuser).query();
            Log.format(
                    "<--> fetchSharedPlanDevices(%s => [%d])",
                    spg.getId(),
                    (sharedPlanDevices == null ? 0 : sharedPlanDevices.size()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanDevices(error [%s])", e.getMessage()));
        }
        return sharedPlanDevices;
    }

    /**
     * Fetch the {@link SharedPlanDevice}s for a given {@link SharedPlanUser}.
     *
     * @param spu The {@link SharedPlanUser} to use as a foreign key.
     * @return A {@link List} of the {@link SharedPlanDevice}s that were found in the {@link SharedPlanDevice} table,
     *         or null on error.
     */
    @Override
    public List<SharedPlanDevice> fetchSharedPlanDevices(SharedPlanUser spu) {
        // null on error. An empty list means the user has no devices.
        List<SharedPlanDevice> sharedPlanDevices = null;
        try {
            QueryBuilder<SharedPlanDevice, Integer> qb = getHelper().getSharedPlanDeviceDao().queryBuilder();
            qb.where().in("shared_plan_user_id", spu);
            sharedPlanDevices = qb.query();
            Log.format(
                    "<--> fetchSharedPlanDevices(%s => [%d])",
                    spu.getId(),
                    (sharedPlanDevices == null ? 0 : sharedPlanDevices.size()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanDevices(error [%s])", e.getMessage()));
        }
        return sharedPlanDevices;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- SharedPlanPlanConfig
    // -----------------------------------------------------------------------

    /**
     * Create a {@link SharedPlanPlanConfig} object.
     *
     * @param spac A {@link SharedPlanPlanConfig} to create in the {@link SharedPlanPlanConfig} table.
     * @return True on successfully creating <code>spac</code> in the {@link SharedPlanPlanConfig} table; otherwise,
     *         false.
     */
    @Override
    public boolean createSharedPlanPlanConfig(SharedPlanPlanConfig spac) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanPlanConfig, Integer> dao = getHelper().getSharedPlanPlanConfigDao();
            usQueued = (dao.create(spac) == 1);
            Log.format("<--> createSharedPlanPlanConfig(%s)", spac.toString());

            // Thresholds are created even when the insert count is not 1. An exception here is
            // caught, and the result still reflects only the config insert, so a true result does
            // not prove the thresholds exist.
            getHelper().createSharedPlanAlertThresholds(spac);
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createSharedPlanPlanConfig(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Update a {@link SharedPlanPlanConfig} object.
     *
     * @param spac The {@link SharedPlanPlanConfig} to update in the {@link SharedPlanPlanConfig} table.
     * @param updateAlertThreshold If true, update the alert threshold to match the plan configuration.
     * @return True on successfully updating <code>spac</code> in the {@link SharedPlanPlanConfig} table; otherwise,
     *         false.
     */
    @Override
    public boolean updateSharedPlanPlanConfig(SharedPlanPlanConfig spac, boolean updateAlertThreshold) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanPlanConfig, Integer> dao = getHelper().getSharedPlanPlanConfigDao();
            usQueued = (dao.update(spac) == 1);
            Log.format("<--> updateSharedPlanPlanConfig(%s)", spac.toString());

            // Also update the threshold if necessary.
            if (updateAlertThreshold) {
                // Thresholds are deleted and then rebuilt from spac. This happens even when the
                // config update touched no row. The pair is not in a transaction, so a failure in
                // between leaves no thresholds while the method may still return true.
                getHelper().deleteSharedPlanAlertThresholds();
                getHelper().createSharedPlanAlertThresholds(spac);
            }
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateSharedPlanPlanConfig(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Fetch all {@link SharedPlanPlanConfig} objects.
     *
     * @return A {@link List} of the {@link SharedPlanPlanConfig}s that were found in the {@link SharedPlanPlanConfig}
     *         table; this list WILL NOT be null.
     */

    @Override
    public List<SharedPlanPlanConfig> fetchAllSharedPlanPlans() {
        // On error the empty list made here is returned.
        List<SharedPlanPlanConfig> plans = new ArrayList<SharedPlanPlanConfig>();
        try {
            Dao<SharedPlanPlanConfig, Integer> dao = getHelper().getSharedPlanPlanConfigDao();
            plans = dao.queryForAll();
            Log.format("<--> fetchAllSharedPlanPlans(=> [%d])", plans.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchAllSharedPlanPlans(error [%s])", e.getMessage()));
        }
        return plans;
    }

    /**
     * Fetch the {@link SharedPlanPlanConfig}s for a given {@link MobileSubscriber}.
     *
     * @param ms A {@link MobileSubscriber} to use as a foreign key.
     * @return A {@link List} of the {@link SharedPlanPlanConfig}s that were found in the {@link SharedPlanPlanConfig}
     *         table; this list WILL NOT be null.
     */
    @Override
    public List<SharedPlanPlanConfig> fetchSharedPlanPlansForMobileSubscriber(MobileSubscriber ms) {
        // On error the empty list is returned. The join keeps only configs whose group belongs to
        // ms.
        List<SharedPlanPlanConfig> sharedPlanPlanConfigs = new ArrayList<SharedPlanPlanConfig>();
        try {
            QueryBuilder<SharedPlanPlanConfig, Integer> qb = getHelper().getSharedPlanPlanConfigDao().queryBuilder();
            QueryBuilder<SharedPlanGroup, Integer> qbgroup = getHelper().getSharedPlanGroupDao().queryBuilder();

            // Make the join only where the mobile subscriber
            // matches the method parameter.
            qbgroup.where().in("mobile_subscriber_id", ms);
            qb.where().in("shared_plan_group_id", new ColumnArg("shared_plan_group", "id"));

            sharedPlanPlanConfigs = qb.join(qbgroup).query();
            Log.format(
                    "<--> fetchSharedPlanPlansForMobileSubscriber(%d => [%d])",
                    ms.getId(),
                    sharedPlanPlanConfigs.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanPlansForMobileSubscriber(error [%s])", e.getMessage()));
        }
        return sharedPlanPlanConfigs;
    }

    /**
     * Check for the existence of a {@link SharedPlanPlanConfig} object based
     * on the passed in object's id.
     *
     * @param spac The {@link SharedPlanPlanConfig} to check on existence.  It must
     * have the id pre-populated.
     * @return True if the {@link SharedPlanPlanConfig} object already exists; otherwise, false.
     */
    @Override
    public boolean checkForSharedPlanPlanConfigExistence(SharedPlanPlanConfig spac) {
        SharedPlanPlanConfig match = null;
        try {
            QueryBuilder<SharedPlanPlanConfig, Integer> qb = getHelper().getSharedPlanPlanConfigDao().queryBuilder();
            // The lookup uses only spac's id, so the id must be set before calling. Other fields
            // are not compared.
            qb.where().eq("id", spac.getId());
            match = qb.queryForFirst();
            Log.format("<--> checkForSharedPlanPlanConfigExistence(%d => [%s])", spac.getId(),
                    String.valueOf(match != null));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> checkForSharedPlanPlanConfigExistence(error [%s])", e.getMessage()));
        }
        // A query error is reported as not existing.
        return (match != null);
    }
}
