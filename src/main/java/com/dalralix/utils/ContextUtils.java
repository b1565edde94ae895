/*
 * Startup and shutdown helpers for a JNDI-hosted application. initLog4J configures log4j from a
 * file path found at java:comp/env/log4j.xml and returns an slf4j logger, destroyLog4J shuts log4j
 * down, and initConfig builds a Config from the environment entries. log4j is reached only by
 * reflection, so its classes need not be on the compile classpath. Lookup and reflection failures
 * are reported rather than thrown.
 */
package com.dalralix.utils;

import com.dalralix.config.Config;
import com.dalralix.dds4.common.ExceptionsStatisticService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextUtils {
	
	public static Logger initLog4J(Class<?> clazz) {
		/*
		 * initialize log4j
		 */
		try {
			Context ctx = new InitialContext();
			String log4jFile = (String) ctx.lookup("java:comp/env/log4j.xml");

			if (log4jFile != null && !log4jFile.trim().isEmpty()) {
				System.out.println("Configuring log4j from file [" + log4jFile + "]");
			
				Class<?> domConfigurator = Class.forName("org.apache.log4j.xml.DOMConfigurator");
				Method method = domConfigurator.getMethod("configure", new Class[] {String.class});
				method.invoke(null, new Object[] {log4jFile});
			}
		} catch (NameNotFoundException e) {
			// Logging is not set up yet here, so errors go to standard error; a missing entry only
			// skips configuration, and the logger is still returned.
			System.err.println(e.getMessage());
			e.printStackTrace(System.err);
		} catch (InvocationTargetException e) {
			// The configure call's own exception is unwrapped so that its real message is printed.
			Throwable targetException = e.getTargetException();
			System.err.println(targetException.getMessage());
			targetException.printStackTrace(System.err);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace(System.err);
		}

		/*
		 * creating logger
		 */
		return LoggerFactory.getLogger(clazz);
	}
	
	public static void destroyLog4J() {
		try {
			Class<?> logManager = Class.forName("org.apache.log4j.LogManager");
			Method method = logManager.getMethod("shutdown", new Class[] {});
			method.invoke(null, new Object[] {});
		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace(System.err);
            ExceptionsStatisticService.registerError(e);
		}
	}


	/**
	 * Builds the config from the String, Number and Boolean entries of java:comp/env.
	 */
	public static Config initConfig(String configName, Logger logger) {
		Properties props = new Properties();
		try {
			Context ctx = new InitialContext();
			Context xmlContext = (Context) ctx.lookup("java:comp/env");
			NamingEnumeration<NameClassPair> xmlElements = xmlContext.list("");
			while (xmlElements.hasMoreElements()) {
				NameClassPair ncp = xmlElements.nextElement();
				try {
					// Each entry is read on its own, so one failing lookup is logged and skipped
					// while the rest are still collected.
					Object value = ctx.lookup("java:comp/env/" + ncp.getName());
					if (value instanceof String || value instanceof Number || value instanceof Boolean) {
						props.put(ncp.getName(), value);
					}
				} catch (Throwable t) {
				    logger.error("Failed to read info about "+ncp, t);
                    ExceptionsStatisticService.registerError(t);
				}
			}
		} catch (NamingException e) {
			logger.error(e.getMessage(), e);
            ExceptionsStatisticService.registerError(e);
		}
		// This is reached even when the environment cannot be listed, and in that case the config
		// is built from empty properties.
		return Config.getConfig(configName, props);
	}

}
