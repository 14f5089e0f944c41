package com.sun.enterprise.tools.studio.j2ee.runtime.nodes;

import com.sun.enterprise.tools.share.SunDeploymentManagerInterface;

import java.util.TreeSet;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

import org.netbeans.modules.j2ee.deployment.plugins.api.NodeTemplate;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/**
 * A folder under the server node. Its children are the server's objects that its queries
 * (ObjectName patterns) match.
 */
public class MFolderNode extends AbstractNode {

    private SunDeploymentManagerInterface sun_dm;

    public MFolderNode(Management mgmt, ObjectName server, String[] queries, String name) {
        super(new MObjects(mgmt, queries));
        setName(name);
    }

    public MFolderNode(Management mgmt, ObjectName server, NodeTemplate template) {
        this(mgmt, server, template.getQueries(), template.getDisplayName());
    }

    public void setDeploymentManager(SunDeploymentManagerInterface sun_dm) {
        this.sun_dm = sun_dm;
    }

    private static class MObjects extends Children.Keys {

        private final Management mgmt;
        private final String[] queries;

        MObjects(Management mgmt, String[] queries) {
            this.mgmt = mgmt;
            this.queries = queries;
        }

        /**
         * Loads the matches of every query. With no Management, or a query that fails, that
         * query shows nothing.
         */
        protected void addNotify() {
            TreeSet names = new TreeSet();
            for (int i = 0; mgmt != null && i < queries.length; i++) {
                try {
                    names.addAll(mgmt.queryNames(new ObjectName(queries[i]), null));
                } catch (Exception ex) {
                }
            }
            setKeys(names);
        }

        /** One leaf per object, named by its name key, or by the whole ObjectName without one. */
        protected Node[] createNodes(Object key) {
            ObjectName obj = (ObjectName) key;
            AbstractNode leaf = new AbstractNode(Children.LEAF);
            String name = obj.getKeyProperty("name");
            leaf.setName(name == null ? obj.toString() : name);
            return new Node[] {leaf};
        }
    }
}
