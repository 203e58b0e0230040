package com.renbevex.vdm;

/**
 * A choice dialog; flags preselects items as a bit mask (bit i for item i).
 */
public interface MmiChoiceList {
    public MmiResult display(MmiViewContext context, String[] items, int flags,
            boolean isMultipleSelection);
}
