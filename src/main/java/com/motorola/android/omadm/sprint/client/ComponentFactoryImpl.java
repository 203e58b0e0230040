/*
 * Builds the OMADM client on request, wiring one TaskRecorder and one DataServiceAdapter through
 * the engine's command handler, the task factory, the task dispatcher and the client, so commands
 * and tasks share a single recorder. Any other component id is passed to the base factory. After
 * the engine is built it is configured from the properties in mConfig: log level, WBXML, DMACC
 * single account and proxy each get a default when the key is absent, and a user agent is
 * assembled from device-info nodes.
 */
package com.motorola.android.omadm.sprint.client;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.android.omadm.common.client.componentfactory.ClientComponentFactory;
import com.motorola.android.omadm.common.client.engine.CommandHandler;
import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.service.OMADMClient;
import com.motorola.android.omadm.common.client.task.TaskDispatcher;
import com.motorola.android.omadm.common.client.task.TaskFactory;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.engine.renbevex.support.v3.EngineImpl;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataServiceAdapter;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.log.LogLevel;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.PropertiesUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.util.ClientUtils;

import java.util.Properties;

public class ComponentFactoryImpl extends ClientComponentFactory {
    private static final String TAG = Utils.getShortClassName(ComponentFactoryImpl.class);

    @Override
    public Object getComponent(String componentId, Object[] params) {
        ArgumentUtils.checkForContent(componentId);

        // Only "OMADMClient" is handled here, and each request builds a new client with a fresh
        // recorder and adapter.
        if ("OMADMClient".equals(componentId)) {
            return constructOMADMClient();
        }

        return super.getComponent(componentId, params);
    }

    // ////////////////////////////////////////////////////////////////////
    // private

    private OMADMClient constructOMADMClient() {
        TaskRecorder taskRecorder = new TaskRecorderImpl(mContext);
        // This adapter goes to both the command handler and the client, whose stop() stops it.
        DataServiceAdapter dataAdapter = new DataServiceAdapter(mContext);

        Engine engine = createEngine(taskRecorder, dataAdapter);
        TaskFactory taskFactory = createTaskFactory(taskRecorder);
        TaskDispatcher taskDispatcher = createTaskDispatcher(mContext, taskRecorder);

        return new DefaultOMADMClientExt(mContext,
                                         engine,
                                         taskDispatcher,
                                         taskFactory,
                                         dataAdapter);
    }

    private Engine createEngine(TaskRecorder taskRecorder, DataServiceAdapter dataAdapter) {
        CommandHandler commandHandler = new CommandHandlerExt(mContext, dataAdapter, taskRecorder);
        Engine engine = new EngineImpl(mContext, commandHandler, mConfigFileManager);
        // Configuration is applied to the already-built engine, so settings reach it through
        // setConfig rather than the constructor.
        configEngine(engine, mConfig, mContext);

        return engine;
    }

    private void configEngine(Engine engine, Properties config, Context context) {
        configLogLevel(engine, config);
        configWbxmlEnabled(engine, config);
        configDmAccSingle(engine, config);
        configProxy(engine, context, config);
        configUserAgent(engine, context);
    }

    private void configLogLevel(Engine engine, Properties config) {
        // Falls back to the INFO level name when LOG_LEVEL is absent; the engine receives the
        // value as a string.
        String logLevel = config.getProperty("LOG_LEVEL", LogLevel.INFO.name());
        engine.setConfig("LOG_LEVEL", logLevel);
    }

    private void configWbxmlEnabled(Engine engine, Properties config) {
        // An absent WBXML_ENABLED key gives false, passed on as "false".
        Boolean wbxmlEnabled = PropertiesUtils.getBoolean(config, "WBXML_ENABLED", Boolean.FALSE);
        engine.setConfig("WBXML_ENABLED", wbxmlEnabled.toString());
    }

    private void configDmAccSingle(Engine engine, Properties config) {
        LogExt.logEnterMethod(TAG);
        Boolean dmAccSingle = PropertiesUtils.getBoolean(config, "DMACC_SINGLE_ENABLED", Boolean.FALSE);
        LogExt.d(TAG, "DmAccSingle is " + dmAccSingle);
        engine.setConfig("DMACC_SINGLE_ENABLED", dmAccSingle.toString());
    }

    private void configProxy(Engine engine, Context context, Properties config) {
        LogExt.logEnterMethod(TAG);
        // Unlike the other flags, the proxy flag defaults to true when the key is absent.
        Boolean proxyEnabled = PropertiesUtils.getBoolean(config, "OMADM_SERVER_PROXY_ENABLED", Boolean.TRUE);
        LogExt.d(TAG, "proxyEnabled=" + proxyEnabled);
        // Concatenating with "" yields the same "true" or "false" text as toString.
        engine.setConfig("OMADM_SERVER_PROXY_ENABLED", "" + proxyEnabled);

        String proxy = ClientUtils.getOMADMProxyFromDataService(context);
        LogExt.d(TAG, "proxy=" + proxy);
        // should config it no matter what proxy is
        engine.setConfig("PROXY", proxy);
    }

    private void configUserAgent(Engine engine, Context context) {
        LogExt.logEnterMethod(TAG);
        DataProviderAdapter providerAdapter = new DataProviderAdapter(context.getContentResolver());
        // The three device-info nodes are read through the content resolver rather than through
        // the DataServiceAdapter built for the client.
        Data manufacture = providerAdapter.get("./DevInfo/Man");
        Data model = providerAdapter.get("./DevInfo/Mod");
        Data MEID = providerAdapter.get("./DevInfo/DevId");

        // If any one node is missing, USER_AGENT is not set at all, leaving the engine's own value
        // in place.
        if (manufacture == null || model == null || MEID == null) {
            LogExt.w(TAG, "some data is null, fail to combine user agent");
        } else {
            // With Man "Maker", Mod "Phone1", DevId "ABC" and version "2.0", the result is
            // "Maker/Phone1 MEID/ABC Maker/2.0".
            String userAgent = manufacture.getValue() + "/" + model.getValue()
                    + " " + "MEID/" + MEID.getValue()
                    + " " + manufacture.getValue() + "/" + getVersion(context);
            engine.setConfig("USER_AGENT", userAgent);
        }
    }

    /**
     * Returns this package's versionName, or "1.0" when the package manager cannot find the
     * package.
     */
    private String getVersion(Context context) {
        LogExt.logEnterMethod(TAG);

        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogExt.e(TAG, e);
            version = "1.0";
        }
        return version;
    }

    private TaskFactory createTaskFactory(TaskRecorder taskRecorder) {
        // Receives the same recorder as the command handler and the dispatcher.
        return new TaskFactoryImpl(taskRecorder);
    }

    private TaskDispatcher createTaskDispatcher(Context context,
                                                TaskRecorder taskRecorder) {
        return new TaskDispatcherImpl(context, taskRecorder);
    }
}
