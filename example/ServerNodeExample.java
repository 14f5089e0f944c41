import com.sun.enterprise.tools.studio.j2ee.runtime.nodes.TargetServerNode;

import java.awt.BorderLayout;

import javax.management.ObjectName;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.propertysheet.PropertySheetView;
import org.openide.explorer.view.BeanTreeView;
import org.openide.nodes.Node;

import server.StandInServer;

/**
 * Plays the IDE's part: starts the stand-in server with each argument (an ObjectName) deployed on
 * it, puts its TargetServerNode in an explorer tree beside the property sheet of the selected
 * node, and calls refreshSubtree() after the button stops or starts the server.
 */
public class ServerNodeExample extends JPanel implements ExplorerManager.Provider {

    /**
     * The single manager for the window; its root context and selection drive both views.
     */
    private final ExplorerManager manager = new ExplorerManager();

    public ExplorerManager getExplorerManager() {
        return manager;
    }

    public static void main(String[] args) throws Exception {
        final StandInServer server = new StandInServer("localhost", 4848, "Stand-in", "1.0");
        for (String name : args) {
            server.deploy(new ObjectName(name));
        }
        server.start();
        // With null templates the node makes its own folders, eight of them as the test shows,
        // from Applications to JVMs.
        final TargetServerNode node = new TargetServerNode(server.getTarget(), server.getDeploymentManager(), null);
        SwingUtilities.invokeLater(() -> {
            ServerNodeExample panel = new ServerNodeExample();
            panel.setLayout(new BorderLayout());
            panel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new BeanTreeView(), new PropertySheetView()));
            JButton button = new JButton("Stop server");
            // The toggle runs on the event thread. A failure to start is rethrown unchecked
            // because the listener can't throw checked exceptions.
            button.addActionListener(e -> {
                try {
                    if (server.isRunning()) {
                        server.stop();
                    } else {
                        server.start();
                    }
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
                button.setText(server.isRunning() ? "Stop server" : "Start server");
                // Makes the node drop or restore its cookies, folders and sheet to match the
                // server's new state.
                node.refreshSubtree();
            });
            panel.add(button, BorderLayout.SOUTH);
            panel.getExplorerManager().setRootContext(node);
            JFrame frame = new JFrame("Runtime");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(panel);
            frame.setSize(800, 500);
            frame.setVisible(true);
            try {
                // Selecting the root fills the property sheet. setSelectedNodes declares
                // PropertyVetoException, hence the wrap.
                panel.getExplorerManager().setSelectedNodes(new Node[] {node});
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }
}
