/*
 * Declares storage operations for rules that mark an app as zero-rated under a plan config: lookup
 * per app and plan, listing per app or per plan, single-rule create, update and delete, and wiping
 * all of a plan's rules.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;

import java.util.List;

public interface IZeroRatedAppRule {
    /**
     * ZeroRatedHelper treats a non-null result here as meaning the app is zero-rated under that
     * plan config.
     */
    ZeroRatedAppRule fetchZeroRatedAppRuleForAppAndPlanConfig(App app, PlanConfig planConfig);

    List<ZeroRatedAppRule> fetchZeroRatedAppRules(App app);

    List<ZeroRatedAppRule> fetchAllZeroRatedAppRulesForPlanConfig(PlanConfig planConfig);

    boolean createZeroRatedAppRule(ZeroRatedAppRule appRule);

    boolean updateZeroRatedAppRule(ZeroRatedAppRule appRule);

    boolean deleteZeroRatedAppRule(ZeroRatedAppRule appRule);

    boolean wipeZeroRatedAppRulesForPlanConfig(PlanConfig planConfig);
}
