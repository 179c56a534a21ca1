package com.velnovel.android.da.common.sdk.implementation.v2;

/**
 * The kinds of service controller that AstroAsyncHandler looks up by name.
 */
public enum ControllerEnum
{
    BaseController,
    FeedbackController,
    DebugController
}
