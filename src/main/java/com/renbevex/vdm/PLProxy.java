package com.renbevex.vdm;

import android.content.Context;

import com.renbevex.android.PLLogger;

/**
 * Platform layer of the engine: bridges its storage calls to the app's PLFactory.
 */
class PLProxy {
    private PLStorageProxy _storageProxy;

    PLProxy(Context context, PLFactory plFactory, PLLogger plLogger) {
        _storageProxy = new PLStorageProxy(plFactory);
    }

    void destroy() {
        _storageProxy.terminate();
    }
}
