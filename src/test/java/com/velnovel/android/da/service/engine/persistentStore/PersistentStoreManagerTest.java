package com.velnovel.android.da.service.engine.persistentStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistentStoreManagerTest
{
    @Test
    public void startingTheServiceOpensMdmDbWithEveryTableAndNewSubscribersGetTheirDefaultPlans() throws Exception
    {
        StoreHost host = new StoreHost();
        PersistentStoreHelper helper = host.store.getHelper();

        assertTrue(PersistentStoreHelper.getDatabaseFile(host.service, "mdm.db").exists());
        assertEquals(760, helper.getReadableDatabase().getVersion());
        int tables = 0;
        for (Method getter : PersistentStoreHelper.class.getMethods())
            if (getter.getName().matches("get\\w+Dao") && getter.getParameterTypes().length == 0)
            {
                assertTrue(getter.getName(), ((Dao<?, ?>) getter.invoke(helper)).isTableExists());
                tables++;
            }
        assertEquals(32, tables);

        MobileSubscriber subscriber = new MobileSubscriber();
        subscriber.setHashedIMSI("imsi-hash");
        assertTrue(host.store.createMobileSubscriber(subscriber, true));
        host.store.fetchPlansForMobileSubscriber(subscriber);

        List<String> plans = new ArrayList<String>();
        for (PlanConfig plan : host.store.fetchAllPlans())
            plans.add(plan.getPlanModeType() + (plan.getIsRoaming() ? " roaming" : "")
                    + (plan.getIsConfigured() ? " configured" : "") + " " + plan.getSubscriber().getHashedIMSI());
        assertEquals("[Mobile imsi-hash, Roaming roaming imsi-hash, Wifi configured imsi-hash, Wifi roaming configured imsi-hash]",
                plans.toString());
    }
}
