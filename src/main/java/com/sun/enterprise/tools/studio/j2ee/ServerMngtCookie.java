package com.sun.enterprise.tools.studio.j2ee;

import javax.management.j2ee.Management;

import org.openide.nodes.Node;

/**
 * A node's cookie holding the management object of the server that the node shows.
 */
public class ServerMngtCookie implements Node.Cookie {

    private final Management mgmt;

    public ServerMngtCookie(Management mgmt) {
        this.mgmt = mgmt;
    }
}
