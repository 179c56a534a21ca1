package com.velnovel.android.da.common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SdkBinderTest {

    /** A binder in front of the service that has no local interface, so clients get a Proxy. */
    private static IBinder remote(final Binder service) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void planConfigCrossesTheSyncServiceAndComesBackEqual() throws Exception {
        ISyncService.Stub service = mock(ISyncService.Stub.class,
                withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
        doAnswer(call -> call.getArgument(0)).when(service).resetPlan(any());

        PlanConfig plan = new PlanConfig();
        plan.setId(7);
        MobileSubscriber subscriber = new MobileSubscriber();
        subscriber.setId(3);
        plan.setSubscriber(subscriber);
        plan.setPlanModeType(PlanModeTypeEnum.values()[0]);
        plan.setUsageCategory(UsageCategoryEnum.Data);
        plan.setUsageLimit(5L << 30);
        plan.setIntervalType(IntervalTypeEnum.Monthly);
        plan.setIntervalCount(1);
        plan.setIsRecurring(true);
        plan.setStartDate(new Date(1500000000000L));
        plan.setIsConfigured(true);
        plan.setIsRollover(true);
        plan.setVoiceLimit(300);
        plan.setTextLimit(100);
        plan.setCost(25.5f);

        ISyncService client = ISyncService.Stub.asInterface(remote(service));
        PlanConfig back = client.resetPlan(plan);

        assertNotSame(plan, back);
        assertTrue(plan.isStateEqual(back));
        assertEquals(3, back.getSubscriber().getId());
    }

    @Test
    public void availablePlanDetailsCrossAParcelThroughTheMarshaller() {
        char[] details = new char[150000];
        Arrays.fill(details, 'x');
        details[details.length - 1] = '}';
        AvailablePlan plan = new AvailablePlan();
        plan.setPlanId("plan-1");
        plan.setCarrierName("Carrier");
        plan.setPlan(new String(details));

        Parcel parcel = Parcel.obtain();
        plan.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AvailablePlan back = AvailablePlan.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("plan-1", back.getPlanId());
        assertEquals("Carrier", back.getCarrierName());
        assertEquals(new String(details), back.getPlan());
    }
}
