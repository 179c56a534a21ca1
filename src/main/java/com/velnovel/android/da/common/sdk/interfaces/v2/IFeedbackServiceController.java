package com.velnovel.android.da.common.sdk.interfaces.v2;

import com.velnovel.android.da.common.sdk.interfaces.IBasePhoenixServiceController;

/**
 * Controller that AstroAsyncHandler hands the path of a fetched debug package.
 */
public interface IFeedbackServiceController extends IBasePhoenixServiceController
{
    public void onFetchedDebugPackage(String debugPackagePath);
}
