package com.sun.enterprise.tools.studio.j2ee.runtime.nodes;

import static org.junit.Assert.*;

import com.sun.enterprise.tools.studio.j2ee.ServerMngtCookie;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.management.ObjectName;

import org.junit.Before;
import org.junit.Test;
import org.netbeans.modules.j2ee.deployment.plugins.api.NodeTemplate;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.nodes.NodeAdapter;
import org.openide.nodes.NodeMemberEvent;
import org.openide.nodes.Sheet;

import server.StandInServer;

public class TargetServerNodeTest {

    /** Records the messages that Util.showInformation shows; registered in META-INF/services. */
    public static class Messages extends DialogDisplayer {
        /**
         * Static so tests can read what the lookup-created instance recorded. The synchronized
         * list guards adds from whichever thread shows a message against reads on the test thread.
         */
        static final List<Object> shown = java.util.Collections.synchronizedList(new ArrayList<Object>());

        public Object notify(NotifyDescriptor descriptor) {
            shown.add(descriptor.getMessage());
            // Answers as if the user pressed OK, so nothing blocks.
            return NotifyDescriptor.OK_OPTION;
        }

        public Dialog createDialog(DialogDescriptor descriptor) {
            // Only notify is expected, so any attempt to build a real dialog fails the test.
            throw new UnsupportedOperationException();
        }
    }

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer("localhost", 4848, "Stand-in", "1.0");
        // These two objects give the Applications and JDBC folders one child each; JMS Resources
        // stays empty until a test deploys one.
        server.deploy(new ObjectName("com.sun.appserv:j2eeType=J2EEApplication,name=hello,J2EEServer=server"));
        server.deploy(new ObjectName("com.sun.appserv:j2eeType=JDBCResource,name=jdbc/orders,J2EEServer=server"));
        server.start();
        // Cleared after start so each test sees only its own messages.
        Messages.shown.clear();
    }

    private TargetServerNode node(NodeTemplate[] templates) {
        return new TargetServerNode(server.getTarget(), server.getDeploymentManager(), templates);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times at 25 ms, about five seconds. It then asserts once more, so a
        // timeout fails with the condition still false.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /** The nodes' names once the wait node has gone. */
    private static List<String> names(final Node node) throws Exception {
        // getNodes(true) asks for the fully computed children; the first node's name tells whether
        // the placeholder is still shown.
        waitFor(() -> node.getChildren().getNodes(true).length > 0
                && !node.getChildren().getNodes()[0].getName().equals("Please wait..."));
        List<String> names = new ArrayList<String>();
        for (Node child : node.getChildren().getNodes(true)) {
            names.add(child.getName());
        }
        return names;
    }

    private static Node folder(Node node, String name) {
        return node.getChildren().findChild(name);
    }

    private static Node.Property property(Node node, String set, String name) {
        for (Node.PropertySet properties : node.getPropertySets()) {
            for (Node.Property p : properties.getProperties()) {
                // Matches on both the set and the property name, since a log level and a server
                // attribute could share a name.
                if (p.getName().equals(name) && properties.getName().equals(set)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static Node.Property logLevel(Node node, String module) {
        // Log levels sit in their own set, "Log Level", with one property per logger module.
        return property(node, "Log Level", module);
    }

    /** A server attribute, once the sheet has been filled in. */
    private static Object attribute(Node node, String name) throws Exception {
        // The Properties set is filled after the node is made, hence the wait.
        waitFor(() -> property(node, Sheet.PROPERTIES, name) != null);
        return property(node, Sheet.PROPERTIES, name).getValue();
    }

    @Test
    public void showsTheServerWithItsCookies() {
        TargetServerNode node = node(null);
        // host:port, taken from the deployment manager.
        assertEquals("localhost:4848", node.getDisplayName());
        // The node serves itself as a cookie, next to the two management cookies that the stop
        // test shows exist only while the server runs.
        assertSame(node, node.getCookie(TargetServerNode.class));
        assertNotNull(node.getCookie(ManagedObject.class));
        assertNotNull(node.getCookie(ServerMngtCookie.class));
    }

    @Test
    public void foldersHoldTheServersObjects() throws Exception {
        TargetServerNode node = node(null);
        // Null templates give these eight folders in this order.
        assertEquals(Arrays.asList("Applications", "JDBC", "Persistence Manager Factories", "JMS Resources",
                "JavaMail Sessions", "JNDI Resources", "Connector Resources", "JVMs"), names(node));
        assertEquals(Arrays.asList("hello"), names(folder(node, "Applications")));
        assertEquals(Arrays.asList("jdbc/orders"), names(folder(node, "JDBC")));
        assertEquals(1, folder(node, "JVMs").getChildren().getNodes(true).length);
        assertEquals(0, folder(node, "JMS Resources").getChildren().getNodes(true).length);
    }

    @Test
    public void templatesMakeTheFolders() throws Exception {
        TargetServerNode node = node(new NodeTemplate[] {
            new NodeTemplate("Everything", new String[] {"com.sun.appserv:name=hello,*", "no pattern"})});
        assertEquals(Arrays.asList("Everything"), names(node));
        assertEquals(Arrays.asList("hello"), names(folder(node, "Everything")));
    }

    @Test
    public void aChangeReloadsTheFolders() throws Exception {
        TargetServerNode node = node(null);
        names(node);
        assertEquals(0, folder(node, "JMS Resources").getChildren().getNodes(true).length);
        server.deploy(new ObjectName("com.sun.appserv:j2eeType=JMSResource,name=jms/queue,J2EEServer=server"));
        // Deploying alone does not reload a folder that is already expanded.
        assertEquals(0, folder(node, "JMS Resources").getChildren().getNodes(true).length);
        final List<String> added = new ArrayList<String>();
        node.addNodeListener(new NodeAdapter() {
            public void childrenAdded(NodeMemberEvent ev) {
                added.add(ev.getDelta()[0].getName());
            }
        });
        // Rebuilds the node's children. One childrenAdded event brings the wait node, and a later
        // one brings the folders, whose first is Applications.
        PropChanger.getDefault().fireChange();
        assertEquals(8, names(node).size());
        assertEquals(Arrays.asList("Please wait...", "Applications"), added);
        assertEquals(Arrays.asList("jms/queue"), names(folder(node, "JMS Resources")));
    }

    @Test
    public void queriesAreScopedToTheServer() {
        // The built-in queries end with J2EEServer=server, the target's name, so only that
        // server's objects match; the third is a fixed config query.
        TargetServerNode.MQueries[] queries = TargetServerNode.getMQueries();
        assertEquals(Arrays.asList("com.sun.appserv:*,j2eeType=J2EEApplication,J2EEServer=server"),
                Arrays.asList(queries[0].queries));
        assertEquals(Arrays.asList("com.sun.appserv:*,j2eeType=JDBCResource,J2EEServer=server"),
                Arrays.asList(queries[1].queries));
        assertEquals(Arrays.asList("ias:type=resources,category=config,res-type=pmf-resource"),
                Arrays.asList(queries[2].queries));
    }

    @Test
    public void theSheetShowsTheServerAndItsLogLevels() throws Exception {
        TargetServerNode node = node(null);
        assertEquals("Stand-in", attribute(node, "serverVendor"));
        // An array attribute shows as a list's text, so the JVM's ObjectName appears inside the
        // string.
        assertTrue(attribute(node, "javaVMs").toString().contains("j2eeType=JVM"));
        Node.Property web = logLevel(node, "web-container");
        assertEquals("INFO", web.getValue());
        web.setValue("FINE");
        assertEquals("FINE", web.getValue());
        // A blank level is ignored and the earlier FINE stays.
        web.setValue(" ");
        assertEquals("FINE", web.getValue());
        assertEquals("INFO", logLevel(node, "jms").getValue());
    }

    @Test
    public void stopAndStartRefreshTheSubtree() throws Exception {
        TargetServerNode node = node(null);
        names(node);
        server.stop();
        // Called twice to show that a second refresh while stopped neither fails nor shows a
        // message.
        node.refreshSubtree();
        node.refreshSubtree();
        assertNull(node.getCookie(ManagedObject.class));
        assertNull(node.getCookie(ServerMngtCookie.class));
        assertEquals(0, node.getChildren().getNodes(true).length);
        // With the server down, a log level reads null instead of failing.
        assertNull(logLevel(node, "root").getValue());
        // Gives any late message time to appear before checking that none did.
        Thread.sleep(250);
        assertEquals(Arrays.asList(), Messages.shown);

        server.start();
        // One refresh after the restart brings back the cookies, the eight folders and the sheet.
        node.refreshSubtree();
        assertNotNull(node.getCookie(ManagedObject.class));
        assertNotNull(node.getCookie(ServerMngtCookie.class));
        assertEquals(8, names(node).size());
        assertEquals("INFO", logLevel(node, "root").getValue());
        assertEquals("1.0", attribute(node, "serverVersion"));
    }

    @Test
    public void aStoppedServersTreeIsRemoved() throws Exception {
        TargetServerNode node = node(null);
        names(node);
        // While the server runs it returns false and leaves the cookies and folders in place.
        assertFalse(node.removeSubtreeIfServerNotRunning());
        assertNotNull(node.getCookie(ManagedObject.class));
        assertEquals(8, node.getChildren().getNodes(true).length);

        server.stop();
        assertTrue(node.removeSubtreeIfServerNotRunning());
        // Unlike refreshSubtree, each call on a stopped server shows the message again, hence two
        // of them.
        assertTrue(node.removeSubtreeIfServerNotRunning());
        assertNull(node.getCookie(ManagedObject.class));
        assertEquals(0, node.getChildren().getNodes(true).length);
        assertEquals(2, java.util.Collections.frequency(Messages.shown,
                "The server localhost:4848 is not running. Its tree is removed."));
    }
}
