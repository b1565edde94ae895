/*
 * Checks ContextUtils against a JNDI environment bound once for the class: log4j is shut down and
 * set up again from the bound file, and initConfig copies the scalar entries into a Config.
 */
package com.dalralix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.LogManager;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalralix.config.Config;

public class ContextUtilsTest {

    @BeforeClass
    public static void bindEnvironment() throws Exception {
        // What the servlet container does: java:comp/env with the log4j file and plain entries.
        final Context context = new InitialContext();
        context.createSubcontext("java:comp");
        context.createSubcontext("java:comp/env");
        // Binds the test classpath's log4j.xml as a file path, where initLog4J reads it.
        context.bind("java:comp/env/log4j.xml", new File(ContextUtilsTest.class.getResource("/log4j.xml").toURI()).getPath());
        context.bind("java:comp/env/name", "orders");
        context.bind("java:comp/env/port", 8080);
        context.bind("java:comp/env/debug", Boolean.TRUE);
        // A Date is bound to show that non-scalar entries are left out of the Config.
        context.bind("java:comp/env/started", new Date());
    }

    @Test
    public void log4jConfiguredFromFileAndShutDown() {
        // Shutting down first proves the console appender comes from this initLog4J call and not
        // an earlier one.
        ContextUtils.destroyLog4J();
        assertFalse(LogManager.getRootLogger().getAllAppenders().hasMoreElements());
        ContextUtils.initLog4J(ContextUtilsTest.class).info("configured");
        // The appender name "console" comes from the bound log4j.xml.
        assertTrue(LogManager.getRootLogger().getAppender("console") != null);
    }

    @Test
    public void configHoldsScalarEntries() {
        final Config config = ContextUtils.initConfig("app", ContextUtils.initLog4J(ContextUtilsTest.class));
        assertEquals("orders", config.get("name"));
        // The Integer keeps its type instead of becoming a string.
        assertEquals(8080, config.get("port"));
        assertEquals(Boolean.TRUE, config.get("debug"));
        // The Date entry is left out, so get returns null.
        assertNull(config.get("started"));
    }
}
