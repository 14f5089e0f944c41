package com.sun.enterprise.tools.share;

import javax.management.j2ee.Management;

/**
 * Stand-in for the server plug-in's deployment manager type, which the IDE hands to
 * TargetServerNode. Only the members that the node calls are here.
 */
public interface SunDeploymentManagerInterface {

    String getHost();

    int getPort();

    /** The server's management object, null while the server is down. */
    Management getManagement();

    boolean isRunning();
}
