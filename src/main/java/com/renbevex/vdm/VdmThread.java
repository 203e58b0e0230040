/*
 * Runs a looper thread that executes engine work when signalled. start() blocks until run() has
 * created the handler, signal() keeps at most one VDM_RUN pending, and onVdmRun repeats engine
 * runs while new signals arrive. quit() blocks further run messages, then posts STOP to end the
 * loop.
 */
package com.renbevex.vdm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renbevex.android.RbException.VdmError;

class VdmThread extends Thread implements Handler.Callback {
	private boolean _isDebugMode = false;
	public static final int VDM_RUN = 1000;
	public static final int STOP = 1001;
	protected Handler _handler = null;
	protected VdmEngine _engine = null;

	private volatile boolean _stopRequested = false;
	private volatile boolean _isSignaled = false;
	private volatile boolean _isShuttingDown = false;

	public VdmThread(VdmEngine vdmEngine) {
		_engine = vdmEngine;
		setName("vdm");
		setDaemon(true);
	}

	@Override
	public void run() {
		Looper.prepare();
		_handler = new Handler(this);
		_notifyAll();
		Looper.loop();
	}

	private synchronized void _notifyAll() {
		notifyAll();
	}

	@Override
	public synchronized void start() {
		super.start();

		// Loops because wait can wake spuriously or on interrupt; wait releases this monitor so
		// run's synchronized _notifyAll can proceed.
		while (_handler == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean handleMessage(Message msg) {
		boolean isHandled = false;
		switch (msg.what) {
		case VDM_RUN: {
			onVdmRun();
			isHandled = true;
			break;
		}
		case STOP: {
			Looper.myLooper().quit();
			isHandled = true;
			break;
		}
		}
		return isHandled;
	}

	protected void onVdmRun() {
		if (!_isShuttingDown) {
			try {
				while (_isSignaled) {
					// Cleared before each engine run, so a signal arriving during the run triggers
					// another pass.
					_isSignaled = false;
					_engine.run();
				}
			} catch (VdmException e) {
				Log.e("vDM", "Caught VdmException at VdmThread#onVdmRun: "
						+ e.getError().name());
				if (e.getError().val == VdmError.SHUTTING_DOWN.val) {
					Log.e("vDM", "Shutting Down");
					// From here on, VDM_RUN messages do nothing.
					_isShuttingDown = true;
				}
			}
		}
	}

	private void debugLog(String str) {
		if (_isDebugMode)
			Log.i("vDM_dbg", str);
	}

	public synchronized boolean signal() {
		debugLog("VdmThread#signal begins");
		if (_isSignaled) {
			debugLog("VdmThread#signal: already signaled - return");
		} else {
			_isSignaled = true;
			// After die, the flag is set but no message is posted, so later signals are ignored.
			if (!_stopRequested) {
				debugLog("VdmThread#signal: send message");
				_handler.sendEmptyMessage(VDM_RUN);
			}
			debugLog("VdmThread#signal returns");
		}
		return true;
	}

	void quit() {
		if (_handler != null) {
			die();
			_handler.sendEmptyMessage(STOP);
		}
	}

	void die() {

		_stopRequested = true;
		_handler.removeMessages(VDM_RUN);
	}
}
