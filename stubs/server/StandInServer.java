/*
 * Each start builds a new MBeanServer and a Management bound to it. Stop drops both, so
 * getManagement then returns null and an older Management rejects every call with RemoteException.
 */
package server;

import com.sun.enterprise.tools.share.SunDeploymentManagerInterface;

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.Target;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Stand-in for the application server, run in this process. Its deployment manager is both a
 * DeploymentManager and a SunDeploymentManagerInterface; while it runs, its Management hands each
 * call on to a JMX MBeanServer of its own, which holds what a fresh server holds and what it was
 * given to deploy.
 */
public class StandInServer implements InvocationHandler {

    private final String host;
    private final int port;
    private final String vendor;
    private final String version;
    private final Target target;
    private final DeploymentManager manager;
    private final List<ObjectName> deployed = new ArrayList<ObjectName>();
    private MBeanServer mbeans;
    private Management management;

    public StandInServer(String host, int port, String vendor, String version) {
        this.host = host;
        this.port = port;
        this.vendor = vendor;
        this.version = version;
        this.target = new Target() {
            public String getName() { return "server"; }
            public String getDescription() { return StandInServer.this.host + ":" + StandInServer.this.port; }
        };
        this.manager = (DeploymentManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DeploymentManager.class, SunDeploymentManagerInterface.class}, this);
    }

    public DeploymentManager getDeploymentManager() {
        return manager;
    }

    public Target getTarget() {
        return target;
    }

    /** Deploys the object now if the server runs, and at each later start. */
    public synchronized void deploy(ObjectName name) throws Exception {
        deployed.add(name);
        if (mbeans != null) {
            mbeans.registerMBean(new Values(name.getKeyPropertyList(), null), name);
        }
    }

    public synchronized boolean isRunning() {
        return mbeans != null;
    }

    public synchronized void start() throws Exception {
        if (mbeans != null) {
            return;
        }
        MBeanServer started = MBeanServerFactory.newMBeanServer();
        ObjectName jvm = new ObjectName("com.sun.appserv:j2eeType=JVM,J2EEServer=server,name="
                + ManagementFactory.getRuntimeMXBean().getName());
        Map<String, Object> jvmValues = new HashMap<String, Object>(jvm.getKeyPropertyList());
        jvmValues.put("javaVersion", System.getProperty("java.version"));
        jvmValues.put("javaVendor", System.getProperty("java.vendor"));
        started.registerMBean(new Values(jvmValues, null), jvm);

        ObjectName j2eeServer = new ObjectName("com.sun.appserv:j2eeType=J2EEServer,name=server");
        Map<String, Object> serverValues = new HashMap<String, Object>(j2eeServer.getKeyPropertyList());
        serverValues.put("serverVendor", vendor);
        serverValues.put("serverVersion", version);
        serverValues.put("javaVMs", new String[] {jvm.toString()});
        started.registerMBean(new Values(serverValues, null), j2eeServer);

        started.registerMBean(new Values(new HashMap<String, Object>(), "INFO"),
                new ObjectName("com.sun.appserv:type=module-log-levels,config=server-config,category=config"));
        for (ObjectName name : deployed) {
            started.registerMBean(new Values(name.getKeyPropertyList(), null), name);
        }
        mbeans = started;
        management = newManagement(started);
    }

    public synchronized void stop() {
        mbeans = null;
        management = null;
    }

    /** A Management over the given MBeanServer, which refuses every call once that run has ended. */
    private Management newManagement(final MBeanServer run) {
        // In this stub a Management call with no MBeanServer method of the same name and
        // parameters, such as getListenerRegistry, fails with NoSuchMethodException.
        return (Management) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Management.class},
                new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (run != mbeans) {
                    throw new RemoteException("The server " + host + ":" + port + " is stopped");
                }
                try {
                    return MBeanServer.class.getMethod(method.getName(), method.getParameterTypes()).invoke(run, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    /** The deployment manager's calls. */
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("getHost")) {
            return host;
        } else if (name.equals("getPort")) {
            return port;
        } else if (name.equals("isRunning")) {
            return isRunning();
        } else if (name.equals("getManagement")) {
            synchronized (this) {
                return management;
            }
        } else if (name.equals("equals")) {
            return proxy == args[0];
        } else if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        } else if (name.equals("toString")) {
            return host + ":" + port;
        }
        // In this stub every DeploymentManager method, such as getTargets or distribute, throws
        // UnsupportedOperationException. Only the four SunDeploymentManagerInterface calls,
        // equals, hashCode and toString answer.
        throw new UnsupportedOperationException(name);
    }

    /** One managed object: its attributes are the values it holds, or dflt for any other name. */
    static class Values implements DynamicMBean {

        private final Map<String, Object> values;
        private final Object dflt;

        Values(Map<String, ?> values, Object dflt) {
            this.values = new HashMap<String, Object>(values);
            this.dflt = dflt;
        }

        public synchronized Object getAttribute(String name) throws AttributeNotFoundException {
            if (values.containsKey(name)) {
                return values.get(name);
            } else if (dflt != null) {
                return dflt;
            }
            throw new AttributeNotFoundException(name);
        }

        public synchronized void setAttribute(Attribute attribute) {
            values.put(attribute.getName(), attribute.getValue());
        }

        public AttributeList getAttributes(String[] names) {
            throw new UnsupportedOperationException();
        }

        public AttributeList setAttributes(AttributeList list) {
            throw new UnsupportedOperationException();
        }

        public Object invoke(String action, Object[] params, String[] signature) {
            throw new UnsupportedOperationException(action);
        }

        public synchronized MBeanInfo getMBeanInfo() {
            List<MBeanAttributeInfo> attributes = new ArrayList<MBeanAttributeInfo>();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                attributes.add(new MBeanAttributeInfo(e.getKey(), e.getValue().getClass().getName(),
                        e.getKey(), true, true, false));
            }
            return new MBeanInfo(getClass().getName(), "", attributes.toArray(new MBeanAttributeInfo[0]),
                    null, null, null);
        }
    }
}
