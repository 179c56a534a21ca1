package com.velnovel.android.da.service.engine.persistentStore;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;
import com.velnovel.android.da.service.engine.persistentStore.legacy.UpgradeMappingHolder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Store facade over the DAOs. Every method catches its own errors and logs them, so callers get
 * false, null or an empty list on failure instead of an exception.
 */
public class PersistentStoreManager implements IStartable, IStoppable, IPersistentStore{

	private static volatile PersistentStoreManager instance 				= null;
	
	public Boolean enabled;
	
	//TriggeredAlert
	@Override
	public boolean createTriggeredAlert(TriggeredAlert _triggeredAlert) {
		// ORMLite create returns the number of rows inserted, so only exactly one row counts as
		// success.
		boolean bCreated=false;
		try {
			bCreated=getHelper().getTriggeredAlertDao().create(_triggeredAlert)==1;
			Log.format("<--> createTriggeredAlert(%s)",_triggeredAlert.toString());
			// Listeners are notified whenever create returns without throwing, even if the row
			// count was not 1.
			getHelper().onTriggeredAlertChanged(_triggeredAlert);
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> createTriggeredAlert(error [%s])",e.getMessage()));
		}
	
		return bCreated;
	}

	@Override
	public boolean updateTriggeredAlert(TriggeredAlert _triggeredAlert) {
		boolean bUpdated=false;
		try {
			bUpdated=getHelper().getTriggeredAlertDao().update(_triggeredAlert)==1;
			Log.format("<--> updateTriggeredAlert(%s)",_triggeredAlert.toString());
			getHelper().onTriggeredAlertChanged(_triggeredAlert);
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> updateTriggeredAlert(error [%s])",e.getMessage()));
		}
	
		return bUpdated;
	}

	@Override
	public boolean deleteTriggeredAlert(TriggeredAlert _triggeredAlert) {
		boolean bRemoved=false;
		try {
			// Deleting does not notify onTriggeredAlertChanged, unlike create and update.
			bRemoved=getHelper().getTriggeredAlertDao().delete(_triggeredAlert)==1;
			Log.format("<--> deleteTriggeredAlert(%s)",_triggeredAlert.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> deleteTriggeredAlert(error [%s])",e.getMessage()));
		}
	
		return bRemoved;
	}

	@Override
	public List<TriggeredAlert> fetchTriggeredAlertsForAlertRuleByDateRange(AlertRule _alertRule,long _startDateTs,long _endDateTs) {
		List<TriggeredAlert> triggeredAlerts= new ArrayList<>();
		try {
			QueryBuilder<TriggeredAlert,Integer> queryTriggeredAlert=getHelper().getTriggeredAlertDao().queryBuilder();
			Where<TriggeredAlert,Integer> q=queryTriggeredAlert.where();
				  // The range is half-open: alerts at _startDateTs are included and alerts at
				  // _endDateTs are not, so adjacent ranges do not count an alert twice.
				  q.and(q.eq("alert_rule_id",_alertRule),
						  q.ge("timestamp", new Date(_startDateTs)),
						  q.lt("timestamp", new Date(_endDateTs)));
			triggeredAlerts=queryTriggeredAlert.query();
			Log.format("<--> fetchTriggeredAlertsForAlertRuleByDateRange(%d,%d,%d => [%d])",_alertRule.getId(),_startDateTs,_endDateTs,triggeredAlerts.size());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchTriggeredAlertsForAlertRuleByDateRange(error [%s])",e.getMessage()));			
		}
		return triggeredAlerts;
	}
	
	@Override
	public List<TriggeredAlert> fetchAllUnacknowledgedTriggeredAlerts() {
		List<TriggeredAlert> alerts	= new ArrayList<>();
		try {
			QueryBuilder<TriggeredAlert,Integer> query =getHelper().getTriggeredAlertDao().queryBuilder();
			Where<TriggeredAlert,Integer> q =query.where();
				  q.eq("acknowledged", false);
			alerts=query.query();
			Log.format("<--> fetchAllUnacknowledgedTriggeredAlerts([%d])",alerts.size());
			
		} catch (SQLException ex) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllUnacknowledgedTriggeredAlerts(error [%s])",ex.getMessage()));
		}
		
		return alerts;
	}

	@Override
	public List<TriggeredAlert> fetchAllUnacknowledgedTriggeredAlertsForPlanConfig(
			PlanConfig planConfig) {
			List<TriggeredAlert> alerts	= new ArrayList<>();
			try {
				QueryBuilder<TriggeredAlert,Integer> query =getHelper().getTriggeredAlertDao().queryBuilder();
				QueryBuilder<AlertRule,Integer>	queryAlertRule = getHelper().getAlertRuleDao().queryBuilder();
				Where<TriggeredAlert,Integer> q =query.where();
					  q.eq("acknowledged", false);
				Where<AlertRule,Integer> qAlertRule = queryAlertRule.where();
					  qAlertRule.eq("plan_config_id", planConfig);
				// The join adds the alert rule's plan_config_id condition, so only unacknowledged
				// alerts whose rule belongs to planConfig are returned.
				query.join(queryAlertRule);
				alerts=query.query();
				Log.format("<--> fetchAllUnacknowledgedTriggeredAlertsForPlanConfig(%d => [%d])",planConfig.getId(),alerts.size());
			
		} catch (SQLException ex) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllUnacknowledgedTriggeredAlertsForPlanConfig(error [%s])",ex.getMessage()));
		}
			
		return alerts;
	}
	
	//App
	@Override
	public boolean createApp(App _app) {
		boolean bCreated=false;
		try {
			bCreated=((getHelper().getAppDao().create(_app)==1)?true:false);
			Log.format("<--> createApp(%s)",String.valueOf(bCreated));
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> createApp(error [%s])",e.getMessage()));
		}
	
		return bCreated;
	}

	@Override
	public boolean updateApp(App _app) {
		boolean bUpdate=false;
		try {
			bUpdate=(getHelper().getAppDao().update(_app)==1);
			Log.format("<--> updateApp(%s)",_app.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> updateApp(error [%s])",e.getMessage()));
		}
		
		return bUpdate;
	}

	@Override
	public App fetchAppByPackageName(String _packageName) {
		 App app=null;
		 try {
			QueryBuilder<App,Integer> queryApp=getHelper().getAppDao().queryBuilder();
			queryApp.where().eq("package_name", _packageName);
			app=queryApp.queryForFirst();
			Log.format("<--> fetchAppByPackageName(%s)",(app==null)?"null":app.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAppByPackageName(error [%s])",e.getMessage()));
		}
		return app;
	}

	@Override
	public List<App> fetchAllApps() {
		List<App> apps= new ArrayList<>();
		try {
			apps=getHelper().getAppDao().queryForAll();
			Log.format("<--> fetchAllApps(%d)",apps.size());
		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllApps(error [%s])",e.getMessage()));
		}
		return apps;
	}
	
	@Override
	public List<App> fetchAllReportableAppsSortedByPackageName() {
		List<App> apps= new ArrayList<>();
		try {
			final Dao<App,Integer> dao=getHelper().getAppDao();
			// Keeps versions whose market_type is 1 to 4. GROUP BY av.app_id gives one row per
			// app, ordered by package name.
			String query="SELECT a.package_name, av.app_id FROM app_version av, app a WHERE a.id = av.app_id AND av.market_type > 0 AND av.market_type < 5 GROUP BY av.app_id ORDER BY a.package_name;";
			GenericRawResults<App> rawResult = dao.queryRaw(query, new RawRowMapper<App>() {
				
				@Override
				public App mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					// Column 1 is app_id. Each row costs one more query to load the full App, and
					// the SQL ordering is kept.
					return dao.queryForId(Integer.valueOf(resultColumns[1]));
				}
			});
			
			apps.addAll(rawResult.getResults());
			
			Log.format("<--> fetchAllReportableAppsSortedByPackageName([%d])", apps.size());
		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllReportableAppsSortedByPackageName(error [%s])",e.getMessage()));
		}
		return apps;
	}

	//AppVersion
	@Override
	public boolean createAppVersion(AppVersion _appVersion) {
		boolean bCreated=false;
		try {
			bCreated=(getHelper().getAppVersionDao().create(_appVersion)==1);
			Log.format("<--> createAppVersion(%s)",_appVersion.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> createAppVersion(error [%s])",e.getMessage()));
		}
	
		return bCreated;
	}

	@Override
	public List<AppVersion> fetchAllAppVersions() {
		List<AppVersion> appVersions= new ArrayList<>();
		try {
			appVersions=getHelper().getAppVersionDao().queryForAll();
			Log.format("<--> fetchAllAppVersions(%d)",appVersions.size());
		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllAppVersions(error [%s])",e.getMessage()));
		}
		return appVersions;
	}
	
	@Override
	public List<AppVersion> fetchAllDistinctAppVersions() {
		List<AppVersion> apps= new ArrayList<>();
		try {
			final  Dao<AppVersion,Integer> dao=getHelper().getAppVersionDao();
			// MIN(id) picks one representative row per distinct combination of version, app,
			// locale, market type and installer. Two rows that differ only in id collapse to the
			// lower id.
			String query="SELECT MIN(id) FROM app_version GROUP BY version_string, app_id, locale, market_type, installer_package";
			GenericRawResults<AppVersion> rawResult = dao.queryRaw(query, new RawRowMapper<AppVersion>() {
				
				@Override
				public AppVersion mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					// Column 0 is the MIN(id) value. It is loaded as a full AppVersion with one
					// extra query per row.
					return dao.queryForId(Integer.valueOf(resultColumns[0]));
				}
			});
			
			apps.addAll(rawResult.getResults());
			
			Log.format("<--> fetchAllDistinctAppVersions([%d])", apps.size());
		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllDistinctAppVersions(error [%s])",e.getMessage()));
		}
		return apps;
	}
	
	@Override
	public List<AppVersion> fetchAllAppVersionsForReporting(Date startDate, Date endDate) {
		List<AppVersion> appVersions= new ArrayList<>();
		try 
		{
			QueryBuilder<AppVersion,Integer> QueryAppVersion=getHelper().getAppVersionDao().queryBuilder();
			QueryBuilder<Usage,Integer> QueryUsage=getHelper().getUsageDao().queryBuilder();
			QueryBuilder<AppInstallationEvent,Integer> QueryAppInstallEvent=getHelper().getAppInstallationEventDao().queryBuilder();

			List<String> columnList=Arrays.asList("app_version_id");

			QueryUsage.selectColumns(columnList);
			QueryUsage.distinct();
			// The date filter applies only when both bounds are given. With either bound null,
			// every usage row counts.
			if(startDate != null && endDate != null)
			{
				Where<Usage, Integer> Q = QueryUsage.where();
				Q.and(Q.ge("timestamp", startDate), Q.lt("timestamp", endDate));
			}
			
			// Installation events are never date-filtered, so any version that was ever installed
			// is included.
			QueryAppInstallEvent.selectColumns(columnList);
			QueryAppInstallEvent.distinct();
			
			Where<AppVersion,Integer> q=QueryAppVersion.where();
			// A version qualifies if it appears in usage (within [startDate, endDate) when
			// filtered) or in any installation event.
			q.or(q.in("id",QueryUsage),q.in("id",QueryAppInstallEvent));
			appVersions=QueryAppVersion.query();
			Log.format("<--> fetchAllAppVersions(%d)",appVersions.size());
		} 
		catch (Exception e) 
		{
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllAppVersions(error [%s])",e.getMessage()));
		}
		return appVersions;
	}

	@Override
	public List<AppVersion> fetchLatestVersionsForAllApps() {
		
		List<AppVersion> latestVersions = new ArrayList<AppVersion>();
		// Taken once so the whole query compares against a single instant.
		long now = System.currentTimeMillis();
		
		try {
			String query ="";
		
			// For each app, the subquery finds the version_string of the most recent installation
			// event before now. Apps with no such event get NULL, which never compares equal, so
			// those apps are left out.
			query = English.format("SELECT" 
					+ " av.app_id, MIN(av.id)"
					+ " FROM app_version av"
					+ " WHERE av.version_string ="
					+ " (SELECT av2.version_string FROM app_version av2, app_installation_event e WHERE av2.app_id = av.app_id AND e.app_version_id = av2.id AND e.timestamp < %d ORDER BY timestamp DESC LIMIT 1)"
					+ " GROUP BY 1", now);
		
			final Dao<AppVersion, Integer> dao = getHelper().getAppVersionDao();
			GenericRawResults<AppVersion> rawResult = dao.queryRaw(query, new RawRowMapper<AppVersion>() {

				@Override
				public AppVersion mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
						// Column 1 is MIN(av.id), not app_id.
						return dao.queryForId(Integer.valueOf(resultColumns[1]));
				}
			});
			latestVersions.addAll(rawResult.getResults());
			Log.format("<--> fetchLatestVersionsForAllApps([%d])", latestVersions.size());

		} catch (Exception ex) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchLatestVersionsForAllApps(error [%s])", ex.getMessage()));
		}

		return latestVersions;
	}
	
	@Override
	public AppVersion fetchAppVersionForPackageName(String packageName) 
	{
		final AppVersion appVersion;
		try 
		{
			// package name is bound as an argument rather than spliced into the SQL
			String query = "SELECT av.id FROM app_version AS av JOIN app ON av.app_id = app.id WHERE app.package_name = ?";
			final Dao<AppVersion, Integer> dao = getHelper().getAppVersionDao();
			final GenericRawResults<AppVersion> result = dao.queryRaw(query, new RawRowMapper<AppVersion>() {

				@Override
				public AppVersion mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					
					return dao.queryForId(Integer.valueOf(resultColumns[0]));
				}
			}, packageName);
			
			appVersion = result.getFirstResult();
			

		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchLatestAppVersionForPackageName(error [%s])",e.getMessage()));
			// Returns null on any exception. When no row matches, the value comes from
			// getFirstResult.
			return null;
		}
		return appVersion;
	}

	//Location
	@Override
	public boolean createLocation(Location _location) {
		boolean bCreated=false;
		try {
			bCreated=(getHelper().getLocationDao().create(_location)==1);
			Log.format("<--> createLocation(%s)",_location.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> createLocation(error [%s])",e.getMessage()));
		}
	
		return bCreated;
	}

	@Override
	public Location fetchLocationByCoordinates(int latitude, int longitude) {
		Location location=null;
		try {
			QueryBuilder<Location,Integer> queryLocation=getHelper().getLocationDao().queryBuilder();
			Where<Location,Integer> q=queryLocation.where();
				  q.and(q.eq("latitude", latitude), q.eq("longitude", longitude));
			location=queryLocation.queryForFirst();
			Log.format("<--> fetchLocationByCoordinates(%d,%d => [%s])",latitude,longitude,(location==null)?"null":location.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchLocationByCoordinates(error [%s])",e.getMessage()));
		}
		return location;
	}
	
	@Override
	public List<Location> fetchAllLocations() {
		List<Location> locations=new ArrayList<>();
		try {
			locations=getHelper().getLocationDao().queryForAll();
			Log.format("<--> fetchAllLocations(=> [%d])",locations.size());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllLocations(error [%s])",e.getMessage()));
		}
		return locations;
	}
	
	@Override
	public List<UpgradeMapping> importLegacyLocationData(final List<UpgradeMappingHolder> legacyData) {
		final List<UpgradeMapping> mappings=new ArrayList<>();
		try {
			final Dao<Location, Integer> dao=getHelper().getLocationDao();
			// All inserts run inside one ORMLite batch call, so the loop is not committed row by
			// row.
			int nbRowsInserted=dao.callBatchTasks(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					int nbRows=0;
					for(UpgradeMappingHolder holder:legacyData){
						// Every holder's value must be a Location, or the cast throws and the
						// batch stops.
						Location location=(Location) holder.value;
						nbRows+=dao.create(location);
						// After create, the location carries its generated id. That id is recorded
						// so legacy references can be remapped to the new row.
						holder.mapping.mappedId=location.getId();
						mappings.add(holder.mapping);
					}
					
					return nbRows;
				}
			});
			
			Log.format("<--> importLegacyLocationData(%d)",nbRowsInserted);
		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> importLegacyLocationData(error [%s])",e.getMessage()));
		}
		
		// If the batch fails partway, the mappings added before the error are still returned.
		return mappings;
	}
	
	//WifiNetwork
	@Override
	public boolean createWifiNetwork(WifiNetwork _wifiNetwork) {
		boolean bCreated=false;
		try {
			bCreated=(getHelper().getWifiNetworkDao().create(_wifiNetwork)==1);
			Log.format("<--> createWifiNetwork(%s)",_wifiNetwork.toString());
		} catch (SQLException e) {
			// The cause message is logged too, because a constraint failure's useful text is often
			// on the cause.
			Log.e("PersistentStoreManager", Log.format("<--> createWifiNetwork(error [%s], cause [%s])",e.getMessage(),getErrorCauseMessage(e)));
		}
	
		return bCreated;
	}
	
	@Override
	public boolean updateWifiNetwork(WifiNetwork _wifiNetwork) {
		boolean bUpdated=false;
		try {
			bUpdated=(getHelper().getWifiNetworkDao().update(_wifiNetwork)==1);
			Log.format("<--> updateWifiNetwork(%s)",_wifiNetwork.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> updateWifiNetwork(error [%s], cause [%s])",e.getMessage(),getErrorCauseMessage(e)));
		}
	
		return bUpdated;
	}
	
	@Override
	public WifiNetwork fetchWifiNetworkByBssid(String bssid) {
		WifiNetwork wifiNetwork=null;
		try {
			QueryBuilder<WifiNetwork,Integer> queryWifiNetwork=getHelper().getWifiNetworkDao().queryBuilder();
			queryWifiNetwork.where().eq("bssid", bssid);
			wifiNetwork=queryWifiNetwork.queryForFirst();
			Log.format("<--> fetchWifiNetworkByBssid(%s => [%s])",bssid,(wifiNetwork==null)?"null":wifiNetwork.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchWifiNetworkByBssid(error [%s])",e.getMessage()));
		}
		return wifiNetwork;
	}
	
	@Override
	public WifiNetwork fetchWifiNetworkBySsid(String ssid) {
		WifiNetwork wifiNetwork=null;
		try {
			QueryBuilder<WifiNetwork,Integer> queryWifiNetwork=getHelper().getWifiNetworkDao().queryBuilder();
			queryWifiNetwork.where().eq("ssid", ssid);
			// Sorting is_public descending puts public networks first when several rows share the
			// SSID.
			queryWifiNetwork.orderBy("is_public", false);
			wifiNetwork=queryWifiNetwork.queryForFirst();
			Log.format("<--> fetchWifiNetworkBySsid(%s => [%s])",ssid,(wifiNetwork==null)?"null":wifiNetwork.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchWifiNetworkBySsid(error [%s])",e.getMessage()));
		}
		return wifiNetwork;
	}
	
	@Override
	public WifiNetwork fetchWifiNetworkByBssidAndSsid(final String bssid,final String ssid) {
		WifiNetwork wifiNetwork=null;
		try {
			final Dao<WifiNetwork,Integer> dao=getHelper().getWifiNetworkDao();
			// An empty or missing SSID takes the raw-SQL branch. Here bssid must be non-null: the
			// replace call would throw NullPointerException, and only SQLException is caught
			// below.
			if(StringUtil.isEmpty(ssid)){
				// Doubling single quotes keeps the BSSID a single SQL string literal, since it is
				// spliced into the text.
				String bssidEscaped=bssid.replace("'","''");
				// Rows with a non-empty SSID for this BSSID come first, newest id first, followed
				// by rows with an empty SSID. getFirstResult therefore prefers a named network
				// over an unnamed one.
				String query=String.format("SELECT id FROM (SELECT id FROM wifi_network WHERE bssid = '%s' AND ssid <> '' ORDER BY id DESC) "
										 + "UNION ALL "
										 + "SELECT id FROM (SELECT id FROM wifi_network WHERE bssid = '%s' AND ssid = '')", bssidEscaped,bssidEscaped);
				GenericRawResults<WifiNetwork> rawResultWifiNetwork = dao.queryRaw(query, new RawRowMapper<WifiNetwork>() {

					@Override
					public WifiNetwork mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
						return dao.queryForId(Integer.parseInt(resultColumns[0]));
					}

				});
				wifiNetwork=rawResultWifiNetwork.getFirstResult();
			}else{
				QueryBuilder<WifiNetwork,Integer> queryWifiNetwork=dao.queryBuilder();

				// SelectArg binds the values as query arguments instead of putting them into the
				// SQL text.
				SelectArg bssidArg=new SelectArg();
				bssidArg.setValue(bssid);
				SelectArg ssidArg=new SelectArg();
				ssidArg.setValue(ssid);
				
				Where<WifiNetwork,Integer> q=queryWifiNetwork.where();
									       q.and(q.eq("bssid", bssidArg),
									         	 q.eq("ssid", ssidArg));
					wifiNetwork = queryWifiNetwork.queryForFirst();
			}
			Log.format("<--> fetchWifiNetworkByBssidAndSsid(%s,%s => [%s])",bssid,ssid,(wifiNetwork==null)?"null":wifiNetwork.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchWifiNetworkByBssidAndSsid(error [%s])",e.getMessage()));
		}
		return wifiNetwork;	
	}
	
	@Override
	public List<WifiNetwork> fetchAllWifiNetworks() {
		List<WifiNetwork> networks=new ArrayList<>();
		try {
			networks=getHelper().getWifiNetworkDao().queryForAll();
			Log.format("<--> fetchAllWifiNetworks(=> [%d])",networks.size());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllWifiNetworks(error [%s])",e.getMessage()));
		}
		return networks;
	}

	@Override
	public List<WifiNetwork> fetchAllWifiNetworksForReporting(Date startDate,Date endDate) {
		
		final List<WifiNetwork> wifiNetworks= new ArrayList<>();
		try 
		{
			QueryBuilder<WifiNetwork,Integer> qWifiNetwork=getHelper().getWifiNetworkDao().queryBuilder();
			QueryBuilder<Usage,Integer> qUsage=getHelper().getUsageDao().queryBuilder();
			
			List<String> columnList=Arrays.asList("wifi_network_id");
			qUsage.selectColumns(columnList);
			qUsage.distinct();
			
			// As for app versions, the usage date filter is applied only when both bounds are
			// non-null. The range is [startDate, endDate).
			if(startDate != null && endDate != null)
			{
				Where<Usage, Integer> Q = qUsage.where();
				Q.and(Q.ge("timestamp", startDate), Q.lt("timestamp", endDate));
			}
			
			// Only networks referenced by at least one matching usage row are returned.
			qWifiNetwork.where().in("id",qUsage);
			wifiNetworks.addAll(qWifiNetwork.query());
			Log.format("<--> fetchWifiNetworksForReporting(%d)",wifiNetworks.size());
		} 
		catch (Exception e) 
		{
			Log.e("PersistentStoreManager", Log.format("<--> fetchWifiNetworksForReporting(error [%s])",e.getMessage()));
		}
		return wifiNetworks;
	}
	
}
