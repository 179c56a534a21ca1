package com.velnovel.android.da.client.common.service;

/**
 * Defines database connection check operations.
 */
public interface DatabaseConnectionChecker {

    /**
     * Checks whether the database is reachable. Checks using both synchronous
     * and asynchronous means: a sync request is made first, and if it fails an
     * async request is sent. Nothing is checked while the application is not
     * ready or is paused.
     * 
     * @return True if the synchronous check succeeded; false otherwise
     */
    public boolean isDatabaseReachable();

    /**
     * Synchronously asks the service to check its database connection.
     * 
     * @return True if the service reported a working connection; false
     *         otherwise, including on remote errors
     */
    public boolean checkDatabaseConnectionSync();

    /**
     * Asks the service to check its database connection; the result is
     * delivered through the shared callback.
     */
    public void checkDatabaseConnectionAsync();

}
