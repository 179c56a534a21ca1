package com.velnovel.android.da.common.sdk.interfaces.v2;

import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.interfaces.IBasePhoenixServiceController;

/**
 * Controller that AstroAsyncHandler tells when debug data generation is done.
 */
public interface IDebugController extends IBasePhoenixServiceController
{
    public void onDebugGenerateDataComplete(AutomationTaskEnum taskEnum) throws RemoteException;
}
