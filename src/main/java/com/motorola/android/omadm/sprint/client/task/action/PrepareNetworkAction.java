/*
 * Checks the current network and either fails with an error code, does nothing (Wi-Fi), or on a
 * mobile network brings up the "enableFOTA" mobile feature and routes traffic to the OMA DM proxy
 * through it. A connectivity receiver, cancel intents and the waiting task thread meet on this
 * object's monitor. They share volatile flags: the receiver sets them, and the waiting thread
 * reads them after wait returns. Once the feature is up, a background thread renews it every 30
 * seconds and the proxy URL is rewritten with the resolved IP. recover() must be called later to
 * stop that thread and release the feature.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.util.ClientUtils;
import com.motorola.android.omadm.sprint.client.util.NetworkConditionUtils;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class PrepareNetworkAction extends AbstractAction {

	private static final String TAG = Utils.getShortClassName(PrepareNetworkAction.class);
	/**
	 * Proxy URL with its host replaced by the resolved IP; stays null unless setRoute completes
	 * (so null on Wi-Fi or on any failure).
	 */
	private String mOMADMProxyAddress;
	private BroadcastReceiver mConnectivityReceiver;
	/**
	 * Set true by a startUsingNetworkFeature result of 0, or by the receiver when the OTA APN is
	 * seen active; it decides whether the refresh thread and route are set up.
	 */
	private volatile boolean mOtaAPNActivated = false;
	private RefreshConnectionThread mRefreshConnectionThread;
	/**
	 * Set as soon as the feature is requested, whatever the result, so recover() also releases a
	 * request that then failed.
	 */
	private boolean mHasStartedUsingNetworkFeature;
	/**
	 * Set only by the receiver, so after a wait it tells a real notification apart from a timeout
	 * or a cancel wake-up.
	 */
	private volatile boolean mNotified;

	public PrepareNetworkAction(Context context) {
		super(context);
	}

	@Override
	public void execute() throws TaskErrorException, TaskCancelException {
		LogExt.logEnterMethod(TAG);

		NetworkConditionUtils.NetworkCondition condition = NetworkConditionUtils
				.getCurrentNetworkCondition(mContext);

		// Airplane mode, no data and roaming-with-data-off map to errors 1000, 1001 and 1002;
		// mobile types need the OTA APN; Wi-Fi needs no preparation.
		switch (condition) {
		case AIRPLANE_MODE:
			throw new TaskErrorException(mSessionType, 1000);
		case NO_DATA_NETWORK:
			throw new TaskErrorException(mSessionType, 1001);
		case NO_DATA_NETWORK_BECAUSE_ROAMING_BUT_DATA_OFF:
			throw new TaskErrorException(mSessionType, 1002);
		case LTE:
		case EHRPD:
		case OTHER_MOBILE_NETWORK_TYPE:
			activateOTAAPN();
			break;
		case WIFI:
			break;
		default:
			// Any condition added to the enum but not handled here fails loudly instead of being
			// skipped.
			throw new RuntimeException("condition=" + condition);
		}
	}

	private void activateOTAAPN() throws TaskCancelException, TaskErrorException {
		LogExt.logEnterMethod(TAG);

		// Gives the mobile network 10 s to settle, and a cancel can end this pause early.
		waitForAdditionalTime();
		// Both flags are reset before the receiver is registered, so values from an earlier run
		// cannot end the coming wait.
		mOtaAPNActivated = false;
		mNotified = false;

		// Registering before the request means a broadcast sent while the request is in progress
		// still reaches the receiver.
		registerConnectivityListener();
		try {
			tryToActivateOTAAPN();

			// Stays false when the wait ended because of Wi-Fi, so execute returns with no refresh
			// thread and no route.
			if (mOtaAPNActivated) {
				// start refresh thread here so that refresh for the first time
				// will run after 30 seconds
				startRefreshThread();
				setRoute();
			}

		} catch (RuntimeException re) {
			throw re;
		} finally {
			// Runs on success, on error and on cancel, so the receiver never outlives this call.
			unregisterConnectivityListener();
		}
	}

	private void registerConnectivityListener() {
		LogExt.logEnterMethod(TAG);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		mConnectivityReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				LogExt.logEnterMethod(TAG);

				NetworkConditionUtils.NetworkCondition condition = NetworkConditionUtils
						.getCurrentNetworkCondition(mContext);

				switch (condition) {
				case LTE:
				case EHRPD:
				case OTHER_MOBILE_NETWORK_TYPE:
					// Mobile broadcasts are ignored until the OTA APN actually reports active.
					if (NetworkConditionUtils.isOTAAPNActivated(mContext)) {
						LogExt.d(TAG,
								"begin to notify because OTA APN is activated");
						// At this situation, change the flag, so we don't need
						// to wait for 3min
						mNotified = true;
						synchronized (PrepareNetworkAction.this) {
							mOtaAPNActivated = true;
							PrepareNetworkAction.this.notify();
						}
					}
					break;
				// Wi-Fi wakes the waiter without marking the APN active, so no route to the proxy
				// is requested.
				case WIFI: {
					LogExt.d(TAG, "begin to notify because it is wifi");
					// At this situation, change the flag, so we don't need to
					// wait for 3min
					mNotified = true;
					synchronized (PrepareNetworkAction.this) {
						PrepareNetworkAction.this.notify();
					}
					break;
				}

				default:
					break;
				}
			}
		};

		mContext.registerReceiver(mConnectivityReceiver, filter);
	}

	private void waitForAdditionalTime() throws TaskCancelException {
		LogExt.logEnterMethod(TAG);

		LogExt.d(TAG, "wait for additional 10 seconds for mobile network ready");

		try {
			synchronized (this) {
				LogExt.d(TAG, "begin to wait for additional time");
				// Returns after 10000 ms or sooner on notify(), for example from a cancel; an
				// interrupt is only logged.
				this.wait(10000L);
				// this might be awaked up but also the special timeout finish
				// it does not matter
				LogExt.d(TAG, "finish wait for additional time");
			}
		} catch (InterruptedException e) {
			LogExt.e(TAG, e);
		}

		if (mCancelEventLogger.needCancel()) {
			throw new TaskCancelException(mSessionType);
		}

		LogExt.d(TAG, "finish waitForAdditionalTime");
	}

	private void tryToActivateOTAAPN() throws TaskErrorException,
			TaskCancelException {
		LogExt.logEnterMethod(TAG);

		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 0 means the APN is already active, 1 means the request has started and a broadcast is
		// awaited, and any other value becomes error 1003.
		int result = cm.startUsingNetworkFeature(
				ConnectivityManager.TYPE_MOBILE, "enableFOTA");
		mHasStartedUsingNetworkFeature = true;
		LogExt.i(TAG, "the result of startUsingNetworkFeature() is " + result);

		switch (result) {
		case 0:
			// APN already active
			mOtaAPNActivated = true;
			break;
		case 1:
			// APN request started
			synchronized (this) {
				try {
					// This check runs under the lock the receiver needs before it can notify, so a
					// notification cannot slip in between the check and the wait. The wait is
					// capped at 180000 ms, which is 3 minutes.
					if (!mNotified && !mCancelEventLogger.needCancel()) {
						LogExt.d(TAG, "begin to wait");
						// if there is a signal
						// BroadcastReceiver#onReceive() will change this flag
						// we don't have to wait until 3 min
						this.wait(180000L);
						LogExt.d(TAG, "finish wait");
					}
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}

			// Cancel is checked before mNotified, so a cancel wake-up is reported as a cancel and
			// not as a timeout.
			if (mCancelEventLogger.needCancel()) {
				LogExt.d(TAG, "need cancel");
				throw new TaskCancelException(mSessionType);
			}

			// Still false here means the 3 minutes passed without a usable broadcast.
			if (!mNotified) {
				LogExt.e(TAG, "not get notification that ota is ready");
				throw new TaskErrorException(mSessionType, 1003);
			}

			break;
		default:
			throw new TaskErrorException(mSessionType, 1003);
		}
	}

	private void setRoute() throws TaskErrorException {
		LogExt.logEnterMethod(TAG);

		InetAddress address = getOMADMProxyInetAddress();

		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Sends the proxy host's traffic over the FOTA mobile network type. The host is resolved
		// first because this call takes an address, not a name.
		cm.requestRouteToHostAddress(ConnectivityManager.TYPE_MOBILE_FOTA, address);
	}

	private InetAddress getOMADMProxyInetAddress() throws TaskErrorException {
		LogExt.logEnterMethod(TAG);
		try {
			String omadmProxy = ClientUtils
					.getOMADMProxyFromDataService(mContext);
			LogExt.d(TAG, "omadm proxy in db is " + omadmProxy);
			URL url = new URL(omadmProxy);
			InetAddress inetAddress = InetAddress.getByName(url.getHost());

			// Rebuilding from the raw bytes gives an address with no host name, so getHostAddress
			// yields the numeric form used in the rewritten URL.
			inetAddress = InetAddress.getByAddress(inetAddress.getAddress());
			LogExt.d(TAG, "ip address is " + inetAddress.getHostAddress());
			updateProxyURLWithIP(omadmProxy, url.getHost(),
					inetAddress.getHostAddress());

			return inetAddress;

		} catch (MalformedURLException e) {
			LogExt.e(TAG, "MalformedURLException", e);
			e.printStackTrace();
			// A bad proxy URL and a host that does not resolve both become error 1004.
			throw new TaskErrorException(mSessionType, 1004);
		} catch (UnknownHostException e) {
			LogExt.e(TAG, "UnknownHostException", e);
			e.printStackTrace();
			throw new TaskErrorException(mSessionType, 1004);
		}
	}

	private void updateProxyURLWithIP(String proxy, String host, String ip) {
		LogExt.logEnterMethod(TAG);

		mOMADMProxyAddress = proxy.replace(host, ip);
		LogExt.d(TAG, "updated proxy is " + mOMADMProxyAddress);
	}

	private void startRefreshThread() {
		LogExt.logEnterMethod(TAG);

		// Each call creates a new thread, and its first refresh comes after its initial 30 s wait.
		mRefreshConnectionThread = new RefreshConnectionThread();
		mRefreshConnectionThread.start();
	}

	private void unregisterConnectivityListener() {
		LogExt.logEnterMethod(TAG);

		mContext.unregisterReceiver(mConnectivityReceiver);
	}

	@Override
	public void notify(Intent intent) {
		super.notify(intent);
		LogExt.logEnterMethod(TAG);

		// A cancel wakes whichever wait in this class is pending, so it rechecks
		// mCancelEventLogger right away.
		if ("ACTION_CANCEL".equals(intent.getAction())) {
			cancelActivatingOTAAPN();
		}
	}

	private void cancelActivatingOTAAPN() {
		LogExt.logEnterMethod(TAG);

		// wake up any pending wait so the cancel flag is checked
		synchronized (this) {
			// Only waits on this object's monitor are woken; the refresh thread waits on its own
			// monitor and is stopped through stopIt().
			notify();
		}
	}

	public String getOMADMProxyAddress() {
		LogExt.logEnterMethod(TAG);

		return mOMADMProxyAddress;
	}

	/**
	 * Each step is guarded, so this also works after the Wi-Fi path or a failed activation. The
	 * thread is stopped before the feature is released, so no refresh can request the feature
	 * again afterwards.
	 */
	public void recover() {
		LogExt.logEnterMethod(TAG);

		if (mRefreshConnectionThread != null) {
			mRefreshConnectionThread.stopIt();
		}

		if (mHasStartedUsingNetworkFeature) {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
					"enableFOTA");
		}
	}

	private class RefreshConnectionThread extends Thread {
		private volatile boolean mNeedStop = false;

		@Override
		public void run() {
			LogExt.logEnterMethod(TAG);

			// Every 30 s the feature is requested again to keep it alive; a result other than 0 is
			// only logged.
			while (!mNeedStop) {
				synchronized (this) {
					try {
						LogExt.d(TAG, "begin to wait to refresh connection");
						this.wait(30000L);
						LogExt.d(TAG, "finish wait to refresh connection");
					} catch (InterruptedException e) {
						LogExt.e(TAG, e);
					}
				}

				synchronized (this) {
					// The flag is checked again under the same lock stopIt() takes, so once
					// stopIt() returns no new request can start.
					if (!mNeedStop) {
						ConnectivityManager cm = (ConnectivityManager) mContext
								.getSystemService(Context.CONNECTIVITY_SERVICE);

						int result = cm.startUsingNetworkFeature(
								ConnectivityManager.TYPE_MOBILE,
								"enableFOTA");
						LogExt.d(TAG, "refresh result is " + result);
						// 0 means the APN is already active
						if (result != 0) {
							LogExt.e(TAG,
									"refresh result is not APN_ALREADY_ACTIVE");
						}

					}
				}
			}

			LogExt.d(TAG, "finish RefreshConnectionThread");
		}

		public synchronized void stopIt() {
			LogExt.logEnterMethod(TAG);

			// Setting the flag and notifying cuts the current 30 s wait short, so the loop exits
			// at once.
			mNeedStop = true;
			this.notify();
		}
	}

}
