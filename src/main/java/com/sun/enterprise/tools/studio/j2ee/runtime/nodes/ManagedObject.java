package com.sun.enterprise.tools.studio.j2ee.runtime.nodes;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Iterator;

import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;
import javax.management.j2ee.Management;

import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;

/**
 * A cookie for one of the server's managed objects, which shows its attributes in a sheet.
 */
public class ManagedObject implements Node.Cookie {

    private final Management mgmt;
    /** The object's name, or a pattern that matches it. */
    private final ObjectName name;

    public ManagedObject(Management mgmt, ObjectName name) {
        this.mgmt = mgmt;
        this.name = name;
    }

    /**
     * Puts one read-only property per readable attribute of the matched object into the sheet's
     * Properties set.
     */
    public void updateSheet(Sheet sheet) throws JMException, RemoteException {
        Sheet.Set props = sheet.get(Sheet.PROPERTIES);
        Iterator it = mgmt.queryNames(name, null).iterator();
        while (it.hasNext()) {
            ObjectName obj = (ObjectName) it.next();
            MBeanAttributeInfo[] attrs = mgmt.getMBeanInfo(obj).getAttributes();
            for (int i = 0; i < attrs.length; i++) {
                if (!attrs[i].isReadable()) {
                    continue;
                }
                Object value = mgmt.getAttribute(obj, attrs[i].getName());
                final String shown = String.valueOf(value instanceof Object[]
                        ? Arrays.asList((Object[]) value) : value);
                props.put(new PropertySupport.ReadOnly(attrs[i].getName(), String.class,
                        attrs[i].getName(), attrs[i].getDescription()) {
                    public Object getValue() {
                        return shown;
                    }
                });
            }
        }
    }
}
