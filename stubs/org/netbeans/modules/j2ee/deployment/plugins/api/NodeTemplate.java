package org.netbeans.modules.j2ee.deployment.plugins.api;

/**
 * Stand-in for the IDE's template of one folder under a server node: the folder's label and the
 * ObjectName patterns whose matches fill it.
 */
public class NodeTemplate {

    private final String displayName;
    private final String[] queries;

    public NodeTemplate(String displayName, String[] queries) {
        this.displayName = displayName;
        this.queries = queries;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String[] getQueries() {
        return queries;
    }
}
