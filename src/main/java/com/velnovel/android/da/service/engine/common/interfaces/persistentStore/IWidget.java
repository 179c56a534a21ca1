/*
 * Declares storage operations for widget configurations: adding, resizing or fully updating one
 * config, deleting a batch, and fetching all configs or one by its integer id, with mutators
 * reporting success as a boolean.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.WidgetConfig;

import java.util.List;

public interface IWidget {
    boolean addWidgetConfig(final WidgetConfig oWidgetConfig);

    boolean updateWidgetConfigSize(final WidgetConfig oWidgetConfig);

    boolean updateWidgetConfig(final WidgetConfig oWidgetConfig);

    boolean deleteWidgetConfigs(final List<WidgetConfig> widgetConfigList);

    List<WidgetConfig> fetchAllWidgetConfigs();

    WidgetConfig fetchWidgetConfigById(final int nId);
}
