package com.renbevex.vdm;

/**
 * Creates the dialogs the engine shows for server prompts; each answers through its MmiObserver.
 */
public interface MmiFactory {
    public MmiChoiceList createChoiceListDlg(MmiObserver mmiObserver);

    public MmiConfirmation createConfirmationDlg(MmiObserver mmiObserver);

    public MmiInfoMsg createInfoMsgDlg(MmiObserver mmiObserver);

    public MmiInputQuery createInputQueryDlg(MmiObserver mmiObserver);

    public MmiProgress createProgress(int progressId);
}
