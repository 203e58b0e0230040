package com.motorola.android.omadm.common.externalinterface.data;

/**
 * The data of an Exec command: node URI, payload and type, plus the server's correlator, which
 * toString() stores as a fourth field.
 */
public class ExecData extends Data {

    private final String mCorrelator;

    public ExecData(String uri, String data, ValueType type, String correlator) {
        super(uri, data, type);
        mCorrelator = correlator;
    }

    public ExecData(String str) {
        super(str);
        mCorrelator = DataUtils.getFields(str)[3];
    }

    @Override
    public String toString() {
        return super.toString() + DataUtils.getFixedLenStr(mCorrelator.length()) + mCorrelator;
    }
}
