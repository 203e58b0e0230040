package com.renbevex.vdm;

/**
 * A batch of generic alert groups sent in one session under one correlator.
 */
class MultiGenericAlerts {
    String correlator;
    GenericAlert[][] genericAlerts;

    static class GenericAlert {
    }
}
