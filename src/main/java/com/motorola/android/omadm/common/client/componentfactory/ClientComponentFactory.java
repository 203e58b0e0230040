package com.motorola.android.omadm.common.client.componentfactory;

import com.motorola.android.omadm.common.internalshare.componentfactory.ComponentFactory;

/**
 * This class is the concrete component factory associated with the client.
 * 
 */
public class ClientComponentFactory extends ComponentFactory {

}
