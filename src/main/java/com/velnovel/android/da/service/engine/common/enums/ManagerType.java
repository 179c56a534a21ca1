package com.velnovel.android.da.service.engine.common.enums;

public enum ManagerType
{
    SharedPlanManager,
    AlarmManager,
    NotificationManager,
    AngelFishManager
}
