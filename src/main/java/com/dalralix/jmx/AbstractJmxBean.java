/*
 * Base for beans that register themselves on the platform MBean server under the name a subclass
 * supplies. initJmx replaces any bean already at that name, and destroyJmx removes it if present.
 * The safe variants log failures and pass them to ExceptionsStatisticService.registerError instead
 * of throwing.
 */
package com.dalralix.jmx;

import com.dalralix.dds4.common.ExceptionsStatisticService;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractJmxBean {

	private final static Logger logger = LoggerFactory.getLogger(AbstractJmxBean.class);

	public void initJmx() throws MalformedObjectNameException,
			MBeanRegistrationException, InstanceNotFoundException,
			InstanceAlreadyExistsException, NotCompliantMBeanException {

		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = getJMXBeanName();

		logger.info("Registering JMX bean at name [" + name + "]");

		// Unregistering first lets a re-initialised or replacement bean take the name without
		// getting InstanceAlreadyExistsException.
		if (mbs.isRegistered(name)) {
			mbs.unregisterMBean(name);
		}
		// Throws NotCompliantMBeanException unless the concrete subclass follows a standard MBean
		// or MXBean interface pattern.
		mbs.registerMBean(this, name);
		
	}

	public void safeInitJmx() {
		try {
			initJmx();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
						ExceptionsStatisticService.registerError(e);
			
		}
	}

	public void destroyJmx() throws MBeanRegistrationException,
			InstanceNotFoundException, MalformedObjectNameException {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = getJMXBeanName();

		logger.info("Unregistering JMX bean at name [" + name + "]");
		if (mbs.isRegistered(name)) {
			mbs.unregisterMBean(name);
		}
	}

	public void safeDestroyJmx() {
		try {
			destroyJmx();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			ExceptionsStatisticService.registerError(e);

		}
	}

	/**
	 * Called by both initJmx and destroyJmx, so it must return the same name each time for destroy
	 * to find the bean.
	 */
	protected abstract ObjectName getJMXBeanName()
			throws MalformedObjectNameException;

}
