package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;

/**
 * Receives the install source of a package.
 */
public interface IInstalledPackage
{
    public void setMarketType(AppMarketTypeEnum marketType);

    public void setInstallerPackage(String installerPackage);

    public void setInstallerLocalizedDisplayName(String installerLocalizedDisplayName);
}
