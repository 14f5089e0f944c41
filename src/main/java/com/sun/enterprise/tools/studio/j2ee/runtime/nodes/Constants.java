package com.sun.enterprise.tools.studio.j2ee.runtime.nodes;

/**
 * Constants of the runtime nodes.
 */
public class Constants {

    /** The logger modules: the attribute names of the server's module-log-levels configuration. */
    public static final String[] LOGGERMODULES = {
        "root", "server", "ejb-container", "cmp-container", "mdb-container", "web-container",
        "classloader", "configuration", "naming", "security", "admin", "jts", "jta", "deployment",
        "verifier", "jaxr", "jaxrpc", "saaj", "corba", "javamail", "jms", "connector", "jdo", "cmp",
        "util", "resource-adapter", "synchronization", "node-agent"
    };
}
