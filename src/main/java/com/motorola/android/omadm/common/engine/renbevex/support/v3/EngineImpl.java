/*
 * Wraps a VdmEngine behind the Engine interface. The constructor builds the Tree and the
 * HandlerManagerImpl. start() creates the VdmEngine, starts it, attaches a
 * SessionStateObserverImpl and registers handlers; stop() undoes those steps and destroys the
 * engine. Values stored through setConfig are read only while start() runs, so they apply from the
 * next start() or restart(). Triggering or cancelling a session requires the started state.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.CommandHandler;
import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.engine.SessionListener;
import com.motorola.android.omadm.common.engine.renbevex.support.v3.handler.HandlerManagerImpl;
import com.motorola.android.omadm.common.engine.renbevex.support.v3.intf.MmiFactoryImpl;
import com.motorola.android.omadm.common.engine.renbevex.support.v3.intf.PlFactoryImpl;
import com.motorola.android.omadm.common.engine.renbevex.support.v3.intf.Tree;
import com.motorola.android.omadm.common.internalshare.config.ConfigFileManager;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.log.LogLevel;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.android.VdmLogLevel;
import com.renbevex.vdm.VdmConfig;
import com.renbevex.vdm.VdmEngine;
import com.renbevex.vdm.VdmException;

public class EngineImpl implements Engine {

	private static final String TAG = Utils.getShortClassName(EngineImpl.class);

	private Context mContext = null;
	private CommandHandler mCommandHandler = null;

	private Tree mTree = null;
	/**
	 * Set only after every start step has succeeded, so if a step throws, the flag stays false.
	 */
	private boolean mIsStarted = false;

	private VdmEngine mVdmEngine = null;
	private SessionStateObserverImpl mSessionStateObserver = null;
	private HandlerManagerImpl mHandlerManager = null;

	private boolean mWbxmlEnabled;
	private boolean mDmAccSingle;
	/**
	 * Stays INFO until a LOG_LEVEL config value maps to another level.
	 */
	private VdmLogLevel mLogLevel = VdmLogLevel.INFO;
	private boolean mProxyEnabled;
	private String mProxy;
	private String mUserAgent;

	public EngineImpl(Context context, CommandHandler cmdHandler,
			ConfigFileManager configFileManager) {

		ArgumentUtils.checkForNull(context);
		ArgumentUtils.checkForNull(cmdHandler);
		ArgumentUtils.checkForNull(configFileManager);

		mContext = context;
		mCommandHandler = cmdHandler;

		mTree = new Tree(context, configFileManager);

		mHandlerManager = new HandlerManagerImpl(mTree, mCommandHandler);
	}

	public void start() {
		// A second start() without stop() throws IllegalStateException.
		throwRuntimeExceptionIfHasStarted();

		// The engine must exist first, because the config, start and registration steps all
		// dereference mVdmEngine.
		initializeEngine();

		initializeConfig();

		startEngine();
		registerSessionStateObserver();
		registerHandlers();

		// Set last, so a failure in any earlier step leaves isStarted() false; a later start()
		// then builds a fresh VdmEngine.
		setStateToStart();
	}

	private void throwRuntimeExceptionIfHasStarted() {
		if (isStarted()) {
			throw new IllegalStateException("client has been started");
		}
	}

	public boolean isStarted() {
		return mIsStarted;
	}

	private void initializeEngine() {
		try {
			mVdmEngine = new VdmEngine(mContext, new MmiFactoryImpl(mContext),
					new PlFactoryImpl(mContext, mTree));
		} catch (VdmException e) {
			// The checked VdmException is wrapped so that start() declares no checked exceptions.
			throw new RuntimeException(e);
		}
		LogExt.d(TAG, "set vdm engine's log level to " + mLogLevel);
		mVdmEngine.setDefaultLogLevel(mLogLevel);
		mVdmEngine.setConnectionTimeout(120);
	}

	private void initializeConfig() {
		VdmConfig vdmConfig = new VdmConfig();
		try {
			// The message limit is 4 * 1024 * 1024 = 4194304 and the object limit is 3 * 1024 *
			// 1024 = 3145728.
			vdmConfig.setMaxMsgSize(4 * 1024 * 1024);
			vdmConfig.setMaxObjSize(3 * 1024 * 1024);
			vdmConfig.setEncodeWBXMLMsg(mWbxmlEnabled);
			vdmConfig.setAllowChallengeWithPkg1(true);
			vdmConfig.setDMAccSingle(mDmAccSingle);
			vdmConfig
					.setNotificationVerificationMode(VdmConfig.NotifVerificationMode.DISABLED);
			vdmConfig.setMaxNetRetries(3);

			// The proxy is set only when the enabled flag is true and a PROXY value exists.
			// Enabling without a PROXY value leaves no proxy.
			if (mProxyEnabled && mProxy != null) {
				vdmConfig.setDmProxy(mProxy);
			}

			if (mUserAgent != null) {
				LogExt.d(TAG, "set user agent[" + mUserAgent + "]");
				vdmConfig.setDmUserAgentName(mUserAgent);
			}

		} catch (VdmException e) {
			throw new RuntimeException(e);
		}
	}

	private void registerHandlers() {
		mHandlerManager.registerHandlers();
	}

	private void startEngine() {
		try {
			mVdmEngine.start();
		} catch (VdmException e) {
			// A failed engine start surfaces as IllegalStateException, unlike the RuntimeException
			// wrappers elsewhere.
			throw new IllegalStateException(e);
		}
	}

	private void registerSessionStateObserver() {
		mSessionStateObserver = new SessionStateObserverImpl();
		mVdmEngine.registerSessionStateObserver(mSessionStateObserver);
	}

	private void setStateToStart() {
		mIsStarted = true;
	}

	public void stop() {
		throwRuntimeExceptionIfHasNotStarted();

		// The engine is stopped before the observer and handlers are unregistered, and destroyed
		// only after them.
		mVdmEngine.stop();

		unregisterSessionStateObserver();
		unregisterHandlers();
		stopEngine();

		// Cleared last, so if any step above throws, isStarted() still reports true.
		setStateToStop();
	}

	private void throwRuntimeExceptionIfHasNotStarted() {
		if (!isStarted()) {
			throw new IllegalStateException("client has not started correctly");
		}
	}

	private void unregisterSessionStateObserver() {
		mVdmEngine.unregisterSessionStateObserver(mSessionStateObserver);
	}

	private void unregisterHandlers() {
		mHandlerManager.unregisterHandlers();
	}

	private void stopEngine() {
		mVdmEngine.destroy();
	}

	private void setStateToStop() {
		mIsStarted = false;
	}

	public void registerSessionListener(SessionListener sessionListener) {
		ArgumentUtils.checkForNull(sessionListener);

		// The observer is created in start(), so this needs start() to have run at least once.
		// Each start() makes a new observer, so a listener registered before a restart is no
		// longer attached.
		mSessionStateObserver.registerSessionListener(sessionListener);
	}

	public void unregisterSessionListener() {
		mSessionStateObserver.unregisterSessionListener();
	}

	public void triggerClientInitiatedSession(String type, String id) {
		ArgumentUtils.checkForContent(type);
		ArgumentUtils.checkForContent(id);
		throwRuntimeExceptionIfHasNotStarted();

		try {
			// SessionInitiatorImpl carries the caller's id, and SessionStateObserverImpl reports
			// it back through getId().
			mVdmEngine.triggerDMSession(null, type, null,
					new SessionInitiatorImpl(id));
		} catch (VdmException e) {
			throw new RuntimeException(e);
		}
	}

	public void triggerNetworkInitiatedSession(byte[] msg, String id) {
		ArgumentUtils.checkForNull(msg);
		ArgumentUtils.checkForContent(id);
		throwRuntimeExceptionIfHasNotStarted();

		try {
			// The handler gets the same engine so it can tell it to proceed when the notification
			// arrives.
			mVdmEngine.triggerNIADmSession(msg, new SessionInitiatorImpl(id),
					new NiaMsgHandlerImpl(mVdmEngine));
		} catch (VdmException e) {
			throw new RuntimeException(e);
		}
	}

	public void cancelCurrentSession() {
		throwRuntimeExceptionIfHasNotStarted();

		try {
			mVdmEngine.cancelSession();
		} catch (VdmException e) {
			throw new RuntimeException(e);
		} 
	}

	/**
	 * Restarting re-reads the stored config fields because start() re-creates and reconfigures the
	 * engine.
	 */
	public void restart() {
		if (isStarted()) {
			stop();
		}
		start();
	}

	/**
	 * Unknown keys are ignored. Boolean.parseBoolean gives false for anything but "true" in any
	 * case, null included. LogLevel.valueOf throws for a name that matches no constant.
	 */
	public void setConfig(String key, String value) {
		ArgumentUtils.checkForContent(key);

		if ("WBXML_ENABLED".equals(key)) {
			setWbxmlEnable(Boolean.parseBoolean(value));
		} else if ("DMACC_SINGLE_ENABLED".equals(key)) {
			setDmAccSingle(Boolean.parseBoolean(value));
		} else if ("LOG_LEVEL".equals(key)) {
			setLogLevel(LogLevel.valueOf(value));
		} else if ("PROXY".equals(key)) {
			setProxy(value);
		} else if ("OMADM_SERVER_PROXY_ENABLED".equals(key)) {
			setProxyEnabled(Boolean.parseBoolean(value));
		} else if ("USER_AGENT".equals(key)) {
			setUserAgent(value);
		}
	}

	private void setProxyEnabled(boolean isEnabled) {
		mProxyEnabled = isEnabled;
	}

	private void setProxy(String proxy) {
		mProxy = proxy;
	}

	private void setLogLevel(LogLevel logLevel) {
		ArgumentUtils.checkForNull(logLevel);

		// VERBOSE and DEBUG both map to DEBUG, and any other value leaves mLogLevel unchanged.
		switch (logLevel) {
		case VERBOSE:
		case DEBUG:
			mLogLevel = VdmLogLevel.DEBUG;
			break;
		case INFO:
			mLogLevel = VdmLogLevel.INFO;
			break;
		case WARN:
			mLogLevel = VdmLogLevel.WARNING;
			break;
		case ERROR:
			mLogLevel = VdmLogLevel.ERROR;
			break;
		default:
			break;
		}
	}

	private void setWbxmlEnable(boolean isEnabled) {
		mWbxmlEnabled = isEnabled;
	}

	private void setDmAccSingle(boolean isSingle) {
		mDmAccSingle = isSingle;
	}

	private void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}

	/**
	 * Only PROXY can be read back, and it may be null if never set; any other key throws.
	 */
	public String getConfig(String key) {
		ArgumentUtils.checkForContent(key);
		if ("PROXY".equals(key)) {
			return mProxy;
		}

		throw new RuntimeException("Engine.KEY_PROXY=PROXY key="
				+ key);
	}
}
