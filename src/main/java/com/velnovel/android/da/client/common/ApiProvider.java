package com.velnovel.android.da.client.common;

import android.support.annotation.Keep;

import com.velnovel.android.da.client.common.dataBuffer.DataBufferManager;
import com.velnovel.android.da.client.common.dataBuffer.operations.DataBufferOperations;
import com.velnovel.android.da.client.common.persistentStore.DatabaseManager;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.client.common.service.DatabaseConnectionChecker;
import com.velnovel.android.da.client.common.service.ServiceDatabaseConnectionChecker;
import com.velnovel.android.da.client.common.survey.SurveyManager;
import com.velnovel.android.da.client.common.survey.service.SurveyOperations;

/**
 * Hands out shared service objects. Each getter returns a mock when one has been set, otherwise a
 * real implementation that is created lazily and cached on this instance.
 */
public class ApiProvider
{
    private static ApiProvider instance;

    private boolean testAutomationRun;
    
    private DatabaseConnectionChecker mockEngineConnectListener;
    private DatabaseConnectionChecker engineConnectListener;
    
    private DataBufferOperations mockDataBufferManager;
    private DataBufferOperations dataBufferManager;
    
    private CombinedStore mockDatabaseManager;    
    private CombinedStore databaseManager;
    
    private SurveyOperations mockSurveyManager;
    private SurveyOperations surveyManager;

    private ApiProvider()
    {
        testAutomationRun = false;
    }
    
    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static ApiProvider getInstance()
    {
        if (instance == null)
        {
            instance = new ApiProvider();
        }
        
        return instance;
    }
    
    public final DatabaseConnectionChecker getEngineConnectListener()
    {
        DatabaseConnectionChecker defaultEngineConnectListener = null;
        // A mock set through its setter wins even after the real object has been cached. Setting
        // the mock back to null falls back to that cached real object.
        if (mockEngineConnectListener != null)
        {
            defaultEngineConnectListener = mockEngineConnectListener;
        }
        else
        {
            if (engineConnectListener == null)
            {
                engineConnectListener = new ServiceDatabaseConnectionChecker();
            }
            defaultEngineConnectListener = engineConnectListener;
        }
        return defaultEngineConnectListener;
    }
    
    public final DataBufferOperations getDataBufferManager()
    {
        DataBufferOperations defaultDataBufferManager = null;
        if (mockDataBufferManager != null)
        {
            defaultDataBufferManager = mockDataBufferManager;
        }
        else
        {
            if (dataBufferManager == null)
            {
                // Fetched once and then kept here, so later calls return the same object without
                // asking DataBufferManager again.
                dataBufferManager = DataBufferManager.getInstance();
            }
            defaultDataBufferManager = dataBufferManager;
        }
        return defaultDataBufferManager;
    }
    
    public final CombinedStore getDatabaseManager()
    {
        CombinedStore defaultDatabaseManager = null;
        if (mockDatabaseManager != null)
        {
            defaultDatabaseManager = mockDatabaseManager;
        }
        else
        {
            if (databaseManager == null)
            {
                databaseManager = DatabaseManager.getInstance();
            }
            defaultDatabaseManager = databaseManager;
        }
        return defaultDatabaseManager;
    }
    
    public final SurveyOperations getSurveyManager()
    {
        SurveyOperations defaultSurveyManager = null;
        if (mockSurveyManager != null)
        {
            defaultSurveyManager = mockSurveyManager;
        }
        else
        {
            if (surveyManager == null)
            {
                surveyManager = SurveyManager.getInstance();
            }
            defaultSurveyManager = surveyManager;
        }
        return defaultSurveyManager;
    }
    
    @Keep
    public void setMockEngineConnectListener(DatabaseConnectionChecker mockEngineConnectListener)
    {
        this.mockEngineConnectListener = mockEngineConnectListener;
    }
    
    @Keep
    public void setMockDataBufferManager(DataBufferOperations mockDataBufferManager)
    {
        this.mockDataBufferManager = mockDataBufferManager;
    }
    
    @Keep
    public void setMockDatabaseManager(CombinedStore mockDatabaseManager)
    {
        this.mockDatabaseManager = mockDatabaseManager;
    }
    
    @Keep
    public void setMockSurveyManager(SurveyOperations mockSurveyManager)
    {
        this.mockSurveyManager = mockSurveyManager;
    }
    
    @Keep
    public void isTestAutomationRun(boolean isTestAutomationRun)
    {
    	testAutomationRun = isTestAutomationRun;
    }
}
