/*
 * Builds the IDE node for one deployment target, labelled host:port, whose children are folder
 * nodes for the server's managed objects. The node keeps the server's management handle, adds or
 * removes its management cookies and child tree as the server starts or stops, and offers one
 * property per logger module on the module-log-levels MBean. Child folders come from the given
 * node templates or, when those are null, from two static query tables. Labels in the first table
 * are expanded through the second, and j2eeType queries are scoped to the running server. Keys are
 * filled on a background thread, and a wait node shows until they arrive.
 */
package com.sun.enterprise.tools.studio.j2ee.runtime.nodes;

import com.sun.enterprise.tools.share.SunDeploymentManagerInterface;
import com.sun.enterprise.tools.studio.j2ee.ServerMngtCookie;
import com.sun.enterprise.tools.studio.j2ee.ui.Util;

import java.rmi.ServerException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.Target;
import javax.management.Attribute;
import javax.management.ObjectName;
import javax.management.j2ee.Management;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.modules.j2ee.deployment.plugins.api.NodeTemplate;
import org.openide.ErrorManager;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.SystemAction;

/**
 *
 * @class TargetServerNode
 *
 * This class represents the deployment manager's Target. Its children are the
 * management folder nodes of the server.
 *
 */


public  class TargetServerNode extends AbstractNode implements Node.Cookie {

   private Target targ;
   /**
    * The same object as dm, cast once so host, port, running state and management can be read.
    */
   private com.sun.enterprise.tools.share.SunDeploymentManagerInterface sun_dm;
   private org.netbeans.modules.j2ee.deployment.plugins.api.NodeTemplate[] templates;
   private javax.enterprise.deploy.spi.DeploymentManager dm;
   /**
    * Management handle for the running server; it is null while the server is down, and the
    * log-level properties read and write through it.
    */
   private javax.management.j2ee.Management mgmt;
   /**
    * Static, so each new node overwrites it, and getMQueries reads whichever value was set last;
    * it stays null if the pattern cannot be parsed.
    */
   private static ObjectName mobj;
   /**
    * An ObjectName pattern, because of the trailing "*"; its domain and "name" key are what
    * getMQueries uses to scope j2eeType queries.
    */
   static String OBJ_J2EESERVER = "com.sun.appserv:j2eeType=J2EEServer,name=server,*";
   /**
    * Both tables are built once, on first use, and then shared by every node.
    */
   private static TreeQueries[] treeQueries = null;
   private static J2eeTypeQueries[] j2eeTypeQueries = null;

   /**
    * The deployment manager must implement SunDeploymentManagerInterface, or the cast in the
    * constructor throws ClassCastException.
    */
   public TargetServerNode
   (
       Target target,
       DeploymentManager dmanager,
       org.netbeans.modules.j2ee.deployment.plugins.api.NodeTemplate[] templates
   )
   {
      // The children are created before the node's own fields are set, so they keep their own
      // copies of dmanager and templates.
      super (new TargetServerNodeChildren (dmanager, templates));
      this.targ = target;
      this.dm = dmanager;
      this.templates = templates;
      sun_dm = (com.sun.enterprise.tools.share.SunDeploymentManagerInterface) dmanager;
      setDefaultAction ( SystemAction.get (org.openide.actions.PropertiesAction.class) );
      setDisplayName ( sun_dm.getHost() + ":" + sun_dm.getPort() );
      setName ("preferablyUniqueNameForThisNodeAmongSiblings");
      setShortDescription (NbBundle.getMessage (TargetServerNode.class, "HINT_node"));
      setIconBase ("com/sun/enterprise/tools/studio/resources/ServerInstanceIcon");

      mgmt = sun_dm.getManagement();
      // Resetting to null first means a parse failure leaves mobj null, so neither cookie is added
      // and getMQueries returns no queries.
      mobj = null;
      try {
          mobj = new ObjectName (OBJ_J2EESERVER);
      } catch (Exception ex) {
      }
      // The ManagedObject and ServerMngtCookie cookies are added only when the server answered
      // with a management handle; refreshSubtree adds them later once the server runs.
      if (mgmt != null && mobj != null) {
         ManagedObject mo = new ManagedObject(mgmt, mobj);
         getCookieSet().add (mo);
         getCookieSet().add ( new ServerMngtCookie (mgmt) );
      }
   }

   /**
    * Create the default actions for this node.
    */
   protected org.openide.util.actions.SystemAction[] createActions() {
      return new SystemAction [] {
               org.openide.util.actions.SystemAction.get (org.openide.actions.PropertiesAction.class)
      };
   }

   /**
    * Return the help context for this node.
    */
   public org.openide.util.HelpCtx getHelpCtx () {
      return new org.openide.util.HelpCtx ("projrave_ui_elements_server_nav_j2ee14_srvrnode");
   }


   /**
    * A request for TargetServerNode, or for a subclass of it, returns this node itself; every
    * other class goes to the cookie set.
    */
   public org.openide.nodes.Node.Cookie getCookie (Class cls) {

      if (TargetServerNode.class.isAssignableFrom (cls))
        return this;

      return super.getCookie (cls);
   }


   /**
    * Return the children of this target node.
    */
   public TargetServerNodeChildren getTargetServerNodeChildren () {
         return (TargetServerNodeChildren) getChildren();
   }

   /**
    * Return the Deployment Manager instance associated with this
    * Target node
    */
    public DeploymentManager getDeploymentManager() {
        return dm;
    }



    /**
     * Refresh the runtime nodes at the server startup/shutdown
     */
    public void refreshSubtree() {
        // When the server is running and the node has no handle yet, the handle is fetched and
        // both cookies are added again. The children are then refilled and a sheet update is
        // queued. When the server is down, the handle and cookies are dropped and the children
        // cleared.
        if (sun_dm.isRunning()) {
            if (mgmt == null) {
                mgmt = sun_dm.getManagement();
                ManagedObject mo = new ManagedObject(mgmt, mobj);
                getCookieSet().add(mo);
                getCookieSet().add(new ServerMngtCookie(mgmt));
            }

            getTargetServerNodeChildren().refreshKeys();
            updateMgmtObjectSheet();

        } else {

            // Clearing mgmt makes each log-level getValue return null until the server is back.
            mgmt = null;
            Node.Cookie cookie = getCookie(ManagedObject.class);
            if (cookie != null) getCookieSet().remove(cookie);
            cookie = getCookie(ServerMngtCookie.class);
            if (cookie != null) getCookieSet().remove(cookie);

            // remove the tree...
            getTargetServerNodeChildren().removeNotify();
        }
    }


    /**
     * If the server is not running, it is "foolish" to keep the subtree around.
     * Remove the subtree.
     */
    public boolean removeSubtreeIfServerNotRunning() {
        // Same teardown as the stopped branch of refreshSubtree, preceded by a message to the user
        // that names this node. It returns true only when the server was not running and the tree
        // was removed.
        boolean treeRemoved = false;
        if (!sun_dm.isRunning()) {
            String warningMess  = java.text.MessageFormat.format(
		NbBundle.getMessage(TargetServerNode.class,
                                    "MSG_ServerDownRemoveTree_Warning"),
					    getDisplayName());
            Util.showInformation(warningMess);
            mgmt = null;
            Node.Cookie cookie = getCookie(ManagedObject.class);
            if (cookie != null) getCookieSet().remove(cookie);
            cookie = getCookie(ServerMngtCookie.class);
            if (cookie != null) getCookieSet().remove(cookie);

            // remove the tree...
            getTargetServerNodeChildren().removeNotify();
            treeRemoved = true;
        }
        return treeRemoved;
    }


   /**
    * The sheet is the default one plus a log-level set that holds one property per entry in
    * Constants.LOGGERMODULES. Sheet values are then refreshed from the managed object in the
    * background.
    */
   public Sheet createSheet() {
         Sheet sheet = Sheet.createDefault ();
         Sheet.Set props = sheet.get (Sheet.PROPERTIES);
         if (props == null) {
            props = Sheet.createPropertiesSet ();
            sheet.put (props);
         }

         // If a class needed for the log-level set cannot be loaded, that set is left out and the
         // standard properties are still returned.
         try {


            // create the Category
            Sheet.Set logProps = new Sheet.Set();
            logProps.setName(NbBundle.getMessage(TargetServerNode.class, "LBL_LogLevel"));
            logProps.setShortDescription(NbBundle.getMessage(TargetServerNode.class, "DSC_LogLevel"));

            logProps.setValue("helpID", "projrave_ui_elements_server_nav_j2ee14_srvrnode");

            String[] modules = Constants.LOGGERMODULES;
            for (int i=0; i<modules.length; i++) {
               createLogAttributes(logProps, modules[i]);
            }
            sheet.put(logProps);

         } catch (NoClassDefFoundError e) {
         }

         props.setValue("helpID", "projrave_ui_elements_server_nav_j2ee14_srvrnode");
         // The update is queued for about 25 ms later, so it runs after this method has returned
         // the sheet.
         updateMgmtObjectSheet();
         return sheet;
   }


   /**
    * Adds a log level property for the given logger module to the set.
    */
   private void createLogAttributes(Sheet.Set logProps, String attrName) {
            try {
            // The MBean holds one attribute per logger module, named after the module, so attrName
            // serves as both property name and attribute name.
            ObjectName logObj = new ObjectName("com.sun.appserv:type=module-log-levels,config=server-config,category=config");
            // The description is the DSC_LogModule pattern with the module's localized label put
            // in, and that label comes from the key "LBL_" plus the module name.
            String propDesc = MessageFormat.format(
            NbBundle.getMessage(TargetServerNode.class, "DSC_LogModule"),
            NbBundle.getMessage(TargetServerNode.class, "LBL_" + attrName));
            Node.Property p = new PropertySupport.ReadWrite(
            attrName,
            com.sun.enterprise.tools.studio.editors.LogLevelEditor.class,
            NbBundle.getMessage(TargetServerNode.class, "LBL_" + attrName),
            propDesc) {

            // Reads mgmt on each call, so a property created while the server ran shows null once
            // refreshSubtree has cleared the handle; any read error also shows as null.
            public Object getValue() {
                if (mgmt != null) {
                    try {
                        return mgmt.getAttribute(logObj, attrName);
                    } catch(Exception ex) {
                        return null;
                    }
                } else {
                        return null;
                }
            }

            public void setValue(Object val) throws java.lang.reflect.InvocationTargetException {
                    // Null, empty or whitespace-only values are ignored, so clearing the editor
                    // never sends a level to the server. A failure while setting is handed on to
                    // the sheet, which shows it.
                    if (val != null && val.toString().trim().length() > 0) {
                         try {
                            Attribute attr = new Attribute(attrName, val);
                            // Any exception from this call, including one raised while mgmt is
                            // null, is wrapped by the catch below.
                            mgmt.setAttribute(logObj, attr);
                         } catch(Exception ex) {
                            throw new java.lang.reflect.InvocationTargetException(ex);
                        }
                    }
                }
               public java.beans.PropertyEditor getPropertyEditor() {
                  return new com.sun.enterprise.tools.studio.editors.LogLevelEditor();
               }
            };

            logProps.put(p);
         } catch (Exception ex) {
         }

   }


   /**
    * Work runs on the shared RequestProcessor, not on the caller's thread. It pushes
    * managed-object values into the sheet, then fires a change with null names so listeners reread
    * all properties.
    */
   private void updateMgmtObjectSheet () {
        RequestProcessor.getDefault().post (new Runnable () {

            public void run () {
                  try {
                     ManagedObject mo = getManagedObject ();
                     if (mo != null) mo.updateSheet (getSheet());
                     firePropertyChange( null,  null, null);
                  }
                  catch (ServerException se) {
                     // A ServerException is shown as a message and also empties the child tree;
                     // any other exception is only shown.
                     com.sun.enterprise.tools.studio.j2ee.ui.Util.showInformation (se.getLocalizedMessage());
                     getTargetServerNodeChildren().removeNotify();
                  }
                  catch (Exception ex) {
                     com.sun.enterprise.tools.studio.j2ee.ui.Util.showInformation (ex.getLocalizedMessage());
                  }
            }
         }, 25);
   }


   ManagedObject getManagedObject() {
        return (ManagedObject) getCookie (ManagedObject.class);
   }



    /**
     * Returns one MQueries per TreeQueries entry, in table order, eight in all, or an empty array
     * when mobj is null or anything goes wrong.
     */
    public static MQueries[] getMQueries () {

        try {
            ObjectName j2eeServer = mobj;
            if (j2eeServer == null) {
                return new MQueries[0];
            }
            // For the pattern in OBJ_J2EESERVER, this gives "server" and "com.sun.appserv".
            String serverName = j2eeServer.getKeyProperty("name");
            String domainName = j2eeServer.getDomain();

            TreeQueries[] typeQueries = getTreeQueries();

            MQueries[] ret = new MQueries[typeQueries.length];

            for (int i=0; i<typeQueries.length; i++) {

                // Applications, for example, holds the single localized label LBL_Applications;
                // expansion turns it into "j2eeType=J2EEApplication", which the loop below scopes
                // to this server.
                String[] queries = expandLabels(typeQueries[i].queries);
                String[] searchPatterns = new String[queries.length];

                for  (int j=0; j<queries.length; j++) {

                    // build search patterns from queries
                    StringBuffer sb = new StringBuffer(100);
                    // A j2eeType query is scoped to this server. For example, with domain
                    // "com.sun.appserv", name "server" and query "j2eeType=JVM", the result is
                    // "com.sun.appserv:*,j2eeType=JVM,J2EEServer=server". A query that is a
                    // J2eeTypeQueries label was replaced above by that entry's queries, which are
                    // scoped here too. Other queries pass through unchanged.
                    if (queries[j].startsWith("j2eeType=")) {
                        sb.append(domainName==null ? "*" : domainName);
                        sb.append(":*,");
                        sb.append(queries[j]);
                        sb.append(",J2EEServer=");
                        sb.append(serverName);


                    } else {
                        sb.append(queries[j]);
                    }
                    searchPatterns[j] = sb.toString();
                }

                // The folder name is the entry's localized label, so two entries with equal labels
                // would give folders with the same name.
                ret[i] = new MQueries(typeQueries[i].j2eeResourceType, searchPatterns);
            }
            return ret;

        } catch (Throwable t) {
            // Errors are reported to the IDE error manager and the caller gets no folders, not an
            // exception.
            ErrorManager.getDefault().notify(t);
        }
        return new MQueries[0];
    }


    /**
     * Replaces each query that is a J2eeTypeQueries label by that entry's queries.
     */
    private static String[] expandLabels(String[] queries) {
        // Expansion goes one level deep, so queries taken from a label are not looked up again. A
        // query that matches no label is kept as it is, so output order follows input order.
        List ret = new ArrayList();
        J2eeTypeQueries[] labels = getJ2eeTypeQueries();
        for (int j=0; j<queries.length; j++) {
            String[] expanded = new String[] {queries[j]};
            for (int k=0; k<labels.length; k++) {
                // There is no break here, so if several labels match, the queries of the last
                // match are used.
                if (labels[k].j2eeType.equals(queries[j])) {
                    expanded = labels[k].queries;
                }
            }
            ret.addAll(java.util.Arrays.asList(expanded));
        }
        return (String[]) ret.toArray(new String[ret.size()]);
    }


    private static J2eeTypeQueries[] getJ2eeTypeQueries() {
        initJ2eeTypesMap();
        return j2eeTypeQueries;
    }

    private static TreeQueries[] getTreeQueries() {
        initTreeMap();
        return  treeQueries;
    }

    private static String getLocString (String key) {
         return NbBundle.getMessage (TargetServerNode.class, key);
    }

    /**
     * One top-level folder: its display label and the queries for its contents, each either a
     * J2eeTypeQueries label or a raw query.
     */
    private static class TreeQueries {

        String j2eeResourceType;
        String[] queries; // j2eeType props or other properties (e.g. "type=Resource")

        TreeQueries(String j2eeResourceType, String[] queries) {
            this.j2eeResourceType = j2eeResourceType;
            this.queries = queries;
        }
    }


   /**
    * Initial state of queries for the tree model.
    */
    private static void initTreeMap() {

        // Built only on the first call; later calls reuse the same array.
        if (treeQueries != null)
            return;

        // Applications


        String[] queriesForApplications =
            new String[] {
                getLocString("LBL_Applications")};

        // A localized label here, not a query; it only works if it equals the label of a
        // J2eeTypeQueries entry, which expandLabels then replaces.
        String[] queriesForJDBCResources =
            new String[] {
                getLocString("LBL_JDBCResources")};

        // Neither a label nor a j2eeType query, so getMQueries passes it through unchanged as a
        // full pattern.
        String[] queriesForPMFResources =
            new String[] {
                "ias:type=resources,category=config,res-type=pmf-resource"};

        String[] queriesForJMSResources =
            new String[] {
                getLocString("LBL_JMSResources")};

        String[] queriesForJavaMailResources =
            new String[] {
                "ias:type=resources,category=config,res-type=mail-resource"};

        String[] queriesForJNDIResources =
            new String[] {
                getLocString("LBL_JNDIResources")};

        String[] queriesForJCAResources =
            new String[] {
                getLocString("LBL_JCAResources")};

        String[] queriesForJvms =
            new String[] {
                "j2eeType=JVM"
        };


        List queries = new ArrayList();
        queries.add(new TreeQueries (getLocString("LBL_Applications"), queriesForApplications));
        queries.add(new TreeQueries(getLocString("LBL_JDBC"), queriesForJDBCResources));
        queries.add(new TreeQueries(getLocString("LBL_PMFResources"), queriesForPMFResources));
        queries.add(new TreeQueries(getLocString("LBL_JMSResources"), queriesForJMSResources));
        queries.add(new TreeQueries(getLocString("LBL_JavaMailResources"), queriesForJavaMailResources));
        queries.add(new TreeQueries(getLocString("LBL_JNDIResources"), queriesForJNDIResources));
        queries.add(new TreeQueries(getLocString("LBL_JCAResources"), queriesForJCAResources));
        queries.add(new TreeQueries(getLocString("LBL_JVMs"), queriesForJvms));

        // Table order is the order of the folders shown under the node.
        treeQueries = (TreeQueries[]) queries.toArray (new TreeQueries[queries.size()]);

    }



     /**
      * Maps a localized label to the queries that label stands for; expandLabels matches a query
      * string against j2eeType exactly.
      */
     private static class J2eeTypeQueries {

        String j2eeType;
        String[] queries; // j2eeType props or other properties (e.g. "type=Resource")

        J2eeTypeQueries(String j2eeType, String[] queries) {
            this.j2eeType = j2eeType;
            this.queries = queries;
        }
    }

   /**
    * Initial state of j2eeType queries for ContainerNodes (all resources that contain child nodes).
    */
    private static void initJ2eeTypesMap() {

        // Built only on the first call; later calls reuse the same array.
        if (j2eeTypeQueries != null)
            return;


        // JVMs
        String[] queriesForJvms =
            new String[] {
                "j2eeType=JVM"
        };

        // Applications
        String[] queriesForApplications =
            new String[] {
                "j2eeType=J2EEApplication"};

        // standalone EJB modules
        String[] queriesForEjbModules =
            new String[] {
                "j2eeType=EJBModule,J2EEApplication=null"};

        // standalone Web modules
        String[] queriesForWebModules =
            new String[] {
                "j2eeType=WebModule,J2EEApplication=null",
                "j2eeType=WebModule,J2EEApplication=none"};

        // RAR modules
        String[] queriesForRars =
            new String[] {
                "j2eeType=ResourceAdapterModule,J2EEApplication=null"};


        // C/S modules
        String[] queriesForClients =
            new String[] {
                "j2eeType=AppClientModule,J2EEApplication=null"};


        // Resources -> all subresources are not of j2ee type
        String[] queriesForOtherResources =
            new String[] {
                "type=Logger"
                ,"type=Resource"};

        // JDBC
        String[] queriesForJDBCResources =
            new String[] {
                "j2eeType=JDBCResource"};

        // JavaMailResources
        String[] queriesForJavaMailResources =
            new String[] {
                "j2eeType=JavaMailResource"};

        // JMSResources
        String[] queriesForJMSResources =
            new String[] {
                "j2eeType=JMSResource"};

        // JCA
        String[] queriesForJCAResources =
            new String[] {
                "j2eeType=JCAResource"
                ,  "j2eeType=JCAConnectionFactory"
                ,  "j2eeType=JCAManagedConnectionFactory"};

        // JTA
        String[] queriesForJTAResources =
            new String[] {
                "j2eeType=JTAResource"};

        // JNDI
        String[] queriesForJNDIResources =
            new String[] {
                "j2eeType=JNDIResource"};


        // Thirteen entries, matched by localized label; an entry for a label that no TreeQueries
        // entry uses is never applied.
        List queries = new ArrayList();
        queries.add(new J2eeTypeQueries(getLocString("LBL_Applications"), queriesForApplications));
        queries.add(new J2eeTypeQueries(getLocString("LBL_EjbModules"), queriesForEjbModules));
        queries.add(new J2eeTypeQueries(getLocString("LBL_WebModules"), queriesForWebModules));
        queries.add(new J2eeTypeQueries(getLocString("LBL_ResourceAdapterModules"), queriesForRars));
        queries.add(new J2eeTypeQueries(getLocString("LBL_AppClientModules"), queriesForClients));
        queries.add(new J2eeTypeQueries(getLocString("LBL_JNDIResources"), queriesForJNDIResources));
        queries.add(new J2eeTypeQueries(getLocString("LBL_JDBCResources"), queriesForJDBCResources));
        queries.add(new J2eeTypeQueries(getLocString("LBL_JMSResources"), queriesForJMSResources));
        queries.add(new J2eeTypeQueries(getLocString("LBL_JavaMailResources"), queriesForJavaMailResources));
        queries.add(new J2eeTypeQueries(getLocString("LBL_JCAResources"), queriesForJCAResources));
        queries.add(new J2eeTypeQueries(getLocString("LBL_JTAResources"), queriesForJTAResources));
        queries.add(new J2eeTypeQueries(getLocString("LBL_OtherResources"), queriesForOtherResources));
        queries.add(new J2eeTypeQueries(getLocString("LBL_JVMs"), queriesForJvms));

        j2eeTypeQueries = (J2eeTypeQueries[]) queries.toArray(new J2eeTypeQueries[queries.size()]);
    }


    /**
     * A placeholder leaf node, made anew for each request and shown while refreshKeys fetches the
     * real keys.
     */
    public static Node createWaitNode () {

         AbstractNode n = new AbstractNode (Children.LEAF);
         n.setName (getLocString ("LBL_WaitNode"));
         n.setShortDescription (getLocString ("DSC_WaitNode"));
         n.setIconBase( "org/openide/src/resources/wait" );
         return n;
    }


   /**
    * Handed to MFolderNode: a folder name and the ObjectName search patterns that fill it.
    */
   public static class MQueries {

      public String name;
      public String[] queries;


      public MQueries(String name, String[] queries) {
            this.name = name;
            this.queries = queries;
      }
   }



    /**
     * TargetServerNode Children class
     */
    public static class TargetServerNodeChildren extends Children.Keys {

        /**
         * listener is non-null only between addNotify and removeNotify, and mobj here is this
         * object's own copy of the J2EEServer pattern, not the outer static field.
         */
        private ChangeListener listener;
        private org.netbeans.modules.j2ee.deployment.plugins.api.NodeTemplate[] templates;
        private DeploymentManager dm;
        private ObjectName mobj;


        TargetServerNodeChildren(DeploymentManager dm,
        org.netbeans.modules.j2ee.deployment.plugins.api.NodeTemplate[] templates) {
            this.dm = dm;
            this.templates = templates;
            mobj = null;
            try {
                mobj = new ObjectName(OBJ_J2EESERVER);
            } catch (Exception ex) {
            }
        }


        /**
         * Fills the keys and then registers with PropChanger, so every later change event triggers
         * another refreshKeys.
         */
        protected void addNotify() {
            refreshKeys();
            PropChanger.getDefault().addChangeListener(
                                                listener = new ChangeListener() {
                   public void stateChanged(ChangeEvent ev){
                       refreshKeys();
                   }
               }
            );
        }

        /**
         * Unregisters the listener and clears all keys. TargetServerNode calls this directly to
         * tear down the tree when the server stops.
         */
        protected void removeNotify() {
            if (listener != null) {
                PropChanger.getDefault().removeChangeListener(listener);
                listener = null;
            }
            setKeys(java.util.Collections.EMPTY_SET);
        }

        /**
        * Add the "Please wait node" to the nodes of this children container and
        * then recreate the other nodes.
        */
        public void refreshKeys() {

            // The single wait key is shown at once, and the real keys replace it from the
            // background task that is posted with no delay.
            TreeSet ts = new TreeSet();
            ts.add ("wait_node"); // NOI18N
            setKeys (ts);

            RequestProcessor.getDefault().post(new Runnable() {


                public void run() {

                    // Node templates, when given, take precedence, and the query tables are used
                    // only when templates is null.
                    Object [] keys = templates;
                    if (keys == null) {
                        keys = getMQueries();
                    }
                    // An empty templates array or an empty query result leaves no children at all,
                    // not even the wait node.
                    if (keys.length == 0) { // no resource, don't show folder
                        setKeys(java.util.Collections.EMPTY_SET);
                    } else {
                        setKeys(keys);
                    }
                }
            }, 0);
        }



        /**
        * Create either the wait node or a folder node.
        */
        protected Node[] createNodes(Object obj) {

            // The key is a plain string, so the key set can hold the wait node alongside templates
            // or MQueries.
            if (obj instanceof String && obj.equals("wait_node")) {    // NOI18N
                return new Node[] {createWaitNode ()};
            }

            Node childNode;
            // The handle is fetched again for each node created, so children use the server's
            // current management, not the outer node's field.
            Management mgmt = ((SunDeploymentManagerInterface)dm).getManagement();

            if (obj instanceof org.netbeans.modules.j2ee.deployment.plugins.api.NodeTemplate) {

                NodeTemplate nt = (org.netbeans.modules.j2ee.deployment.plugins.api.NodeTemplate)obj;
                childNode = new MFolderNode(mgmt, mobj, nt);

            } else {

                // Any key that is neither the wait string nor a NodeTemplate is taken to be
                // MQueries; such folders also get the deployment manager.
                MQueries queries = (MQueries) obj;
                MFolderNode folderNode = new MFolderNode(mgmt, mobj, queries.queries, queries.name);
                folderNode.setDeploymentManager((SunDeploymentManagerInterface)dm);

                childNode = folderNode;
            }

            return new Node[] { childNode };

        }

    }
}
