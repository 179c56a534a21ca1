package com.velnovel.android.da.service.engine.manager.angelFish;

import android.content.Context;

import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.common.interfaces.IAngelFishManager;

/**
 * Base Handler class, from which all other *Handlers inherit
 */
public class BaseHandler {

    /**
     * Empty JSON
     */
    @SuppressWarnings("UnusedDeclaration")
    protected static final String EMPTY_JSON_STRING = "{}";

    /**
     * API
     */
    protected static final String API = "api";

    /**
     * Angelfish Manager
     */
    private static IAngelFishManager mAngelFishManager;

    /**
     * Guid
     */
    protected String mGuid = null;

    /**
     * Handler's LogTag
     */
    private static final String TAG = "BaseHandler";

    /**
     * mAngelFishManager is static, so each new handler replaces the manager seen by every handler
     * instance.
     */
    public BaseHandler(IAngelFishManager angelFishManager) {
        mAngelFishManager = angelFishManager;
    }

    /**
     * Get the Angelfish manager
     *
     * @return Angelfish Manager Object
     */
    protected IAngelFishManager getAngelFishManager() {
        return mAngelFishManager;
    }

    /**
     * Get the context
     *
     * @return Context Object
     */
    protected Context getContext() {
        return getAngelFishManager().getContext();
    }

    /**
     * Get the auth secret
     *
     * @return Auth secret
     */
    protected String getAuthSecret() {
        // The secret is derived from the guid, which getGuid loads lazily from the persistent
        // store.
        return Util.generateAuthSecret(getGuid());
    }

    /**
     * Gets Guid
     *
     * @return Guid
     */
    private String getGuid() {
        // The fetch repeats while mGuid is null or empty; once non-empty it stays cached for this
        // handler. "U/A" is the fallback when no guid is stored.
        if(StringUtil.isEmpty(mGuid)) {
            // Fetch the guid from the persistent store
            mGuid = getAngelFishManager().getPersistentStore().fetchPersistentContextAsString("guid",
                    "U/A");
        }
        return mGuid;
    }
}
