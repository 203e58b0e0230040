package com.renbevex.vdm;

/**
 * Holds the app's dialog factory; the native engine creates its prompts through _factory.
 */
class MmiProxy {
    private MmiFactory _factory;

    MmiProxy(MmiFactory factory) {
        _factory = factory;
    }

    void destroy() {
        _factory = null;
    }
}
