package com.motorola.android.omadm.common.client.debug;

/**
 * Names where debug copies of the configuration files would be looked up. The client ships
 * without debug overrides, so it carries no location.
 */
public class ClientDebugDirectory {

}
