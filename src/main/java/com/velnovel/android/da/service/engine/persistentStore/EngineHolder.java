/*
 * Holds an IEngine reference in a public field that can be read and replaced.
 */
package com.velnovel.android.da.service.engine.persistentStore;

import com.velnovel.android.da.service.engine.common.interfaces.IEngine;

public final class EngineHolder {
    public IEngine engine;
    public EngineHolder(IEngine engine) {
        this.engine = engine;
    }
}
