/*
 * Runs the library end to end. It binds a JNDI environment, then sets up logging and a Config from
 * it. A health component fed by OperationMonitoring is registered. Four orders run through a
 * SkipTaskOrderedThreadPoolExecutor keyed by customer, and the health and error beans are then
 * read over JMX before everything is shut down.
 */
package com.dalralix.example;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.slf4j.Logger;

import com.dalralix.config.Config;
import com.dalralix.dds4.common.ExceptionsStatisticService;
import com.dalralix.dds4.common.orderedExecutor.SkipTaskOrderedThreadPoolExecutor;
import com.dalralix.jmx.health.ComponentMonitoringRegistry;
import com.dalralix.jmx.health.HealthState;
import com.dalralix.jmx.health.HealthStatus;
import com.dalralix.jmx.monitoring.OperationMonitoring;
import com.dalralix.jmx.monitoring.OperationMonitoringState;
import com.dalralix.utils.ContextUtils;

/**
 * Uses the library as a web application would, with simple-jndi in place of the container's
 * java:comp/env.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The container's part: java:comp/env with the log4j file and plain entries.
        final Context context = new InitialContext();
        // Both subcontexts must exist before names can be bound under them.
        context.createSubcontext("java:comp");
        context.createSubcontext("java:comp/env");
        // The log4j file is found on the classpath and bound as a plain file path.
        context.bind("java:comp/env/log4j.xml", new File(Example.class.getResource("/log4j.xml").toURI()).getPath());
        context.bind("java:comp/env/shop.name", "example shop");
        // Bound as an Integer, so the cast at the executor's construction works.
        context.bind("java:comp/env/shop.workers", 2);
        context.bind("java:comp/env/shop.open", Boolean.TRUE);

        final Logger logger = ContextUtils.initLog4J(Example.class);
        // Entries are read back under their full bound names, such as shop.workers.
        final Config config = ContextUtils.initConfig("shop", logger);
        System.out.println("config: shop.name=" + config.get("shop.name") + ", shop.workers=" + config.get("shop.workers")
                + ", shop.open=" + config.get("shop.open"));

        final OperationMonitoring monitoring = new OperationMonitoring();
        ComponentMonitoringRegistry.startRegistry("shop", "example", "1.0");
        // getAndResetState means each health read reports only the executions since the previous
        // read.
        ComponentMonitoringRegistry.registerComponent(() -> {
            final OperationMonitoringState state = monitoring.getAndResetState();
            // WARNING means at least one monitored execution failed since the last read.
            return Collections.singleton(new HealthStatus("orders", state.isOk() ? HealthState.OK : HealthState.WARNING,
                    state.getStateDescription(), "order executor"));
        });

        // Core threads come from config (2), with a maximum of 2, a 1-minute keep-alive, clean-up
        // every 60000 ms and up to 100 queued tasks per customer.
        final SkipTaskOrderedThreadPoolExecutor executor = new SkipTaskOrderedThreadPoolExecutor((Integer) config.get("shop.workers"),
                2, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.AbortPolicy(), 60000, 100);
        final CountDownLatch done = new CountDownLatch(4);
        for (final String order : new String[] {"alice:1", "bob:1", "alice:2", "bob:2"}) {
            // Keyed by customer: alice:1 runs before alice:2 and bob:1 before bob:2, while the two
            // customers may run in parallel.
            executor.execute(order.split(":")[0], () -> {
                try {
                    // A failure is counted and then rethrown, so bob:2 shows in the health state
                    // and also reaches the catch below.
                    monitoring.monitoredExecute(() -> {
                        if (order.equals("bob:2")) {
                            throw new IllegalStateException("out of stock for " + order);
                        }
                        logger.info("processed order " + order);
                    });
                } catch (Exception e) {
                    ExceptionsStatisticService.registerError(e);
                } finally {
                    // Counts down even on failure, so the await below does not hang.
                    done.countDown();
                }
            });
        }
        done.await();

        // What a JMX console shows.
        final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        final ObjectName errors = new ObjectName("jmx:type=ExceptionsStatisticService");
        // Each healthJson call invokes the component above, which resets the monitoring counts.
        System.out.println("health: " + mbs.invoke(new ObjectName("com.dalralix.jmx.health:type=Health"), "healthJson", null, null));
        System.out.println("errors count: " + mbs.getAttribute(errors, "ErrorsCount"));
        for (String line : (String[]) mbs.invoke(errors, "dumpErrorsStats", null, null)) {
            System.out.println("errors dump: " + line);
        }

        // Unregisters the health bean; logging is shut down last, after the executor, so late
        // tasks can still log.
        ComponentMonitoringRegistry.stopRegistry();
        executor.shutdown();
        ContextUtils.destroyLog4J();
    }
}
