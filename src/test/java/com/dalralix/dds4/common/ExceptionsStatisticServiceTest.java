/*
 * Checks ExceptionsStatisticService in two ways: through its singleton, and through the platform
 * MBean server. The tests cover which errors are counted, how they are grouped into dump lines,
 * and how the bean moves between object names. The service instance is shared, so counts carry
 * from one test to the next unless reset.
 */
package com.dalralix.dds4.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Before;
import org.junit.Test;

public class ExceptionsStatisticServiceTest {

	private final ExceptionsStatisticService service = ExceptionsStatisticService.getInstance();

	@Before
	public void reset() {
		// Clears counts before each test, so that beanOnPlatformServer can expect exactly one
		// error after registering one.
		service.resetErrors();
	}

	@Test
	public void countsPerExceptionClassAndTopFrame() {
		final Exception first = new IllegalStateException("first");
		ExceptionsStatisticService.registerError(first);
		ExceptionsStatisticService.registerError(first);
		ExceptionsStatisticService.registerError(new IllegalStateException("second"));
		// A StatisticsAwareException made with false is left out.
		ExceptionsStatisticService.registerError(new StatisticsAwareException("quiet", null, false));
		ExceptionsStatisticService.registerError(new StatisticsAwareException("loud", null, true));

		// Four are counted: "first" twice, "second" once and "loud" once; "quiet" is left out.
		assertEquals(4, service.getErrorsCount());
		final String[] dump = service.dumpErrorsStats();
		// Three lines: "first" and "second" are made on different lines, so their top frames
		// differ; the same "first" object registered twice shares one line with count 2.
		assertEquals(3, dump.length);
		boolean twice = false;
		for (String line : dump) {
			// A limit of 4 keeps any tabs inside the trailing text in the last field: count, time,
			// key, text.
			final String[] fields = line.split("\t", 4);
			// Same shape as the pattern DateUtils.format uses.
			assertTrue(fields[1], fields[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
			// The text names where registerError was called, which is this test method.
			assertTrue(fields[3], fields[3].startsWith("registered at " + getClass().getName() + ".countsPerExceptionClassAndTopFrame("));
			// Finds the line for "first": count 2, key of the simple class name and this class,
			// and the message in the text.
			twice |= fields[0].equals("2") && fields[2].startsWith("IllegalStateException@" + getClass().getName())
					&& fields[3].contains("java.lang.IllegalStateException: first");
		}
		assertTrue(twice);

		service.resetErrors();
		assertEquals(0, service.getErrorsCount());
		assertEquals(0, service.dumpErrorsStats().length);
	}

	@Test
	public void beanOnPlatformServer() throws Exception {
		final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		final ObjectName defaultName = new ObjectName("jmx:type=ExceptionsStatisticService");
		final ObjectName moved = new ObjectName("test:type=Errors");
		ExceptionsStatisticService.registerError(new RuntimeException("jmx"));
		// No registerJMXBean call comes first here: the bean is expected under the default name
		// already, with ErrorsCount read as a long.
		assertEquals(1L, mbs.getAttribute(defaultName, "ErrorsCount"));
		assertEquals(1, ((String[]) mbs.invoke(defaultName, "dumpErrorsStats", null, null)).length);

		// Registering under a new name takes the bean off the default name.
		ExceptionsStatisticService.registerJMXBean(moved.toString());
		assertFalse(mbs.isRegistered(defaultName));
		mbs.invoke(moved, "resetErrors", null, null);
		assertEquals(0L, mbs.getAttribute(moved, "ErrorsCount"));

		ExceptionsStatisticService.unregisterJMXBean();
		assertFalse(mbs.isRegistered(moved));
		// Restores the default name for later tests.
		ExceptionsStatisticService.registerJMXBean();
		assertTrue(mbs.isRegistered(defaultName));
	}
}
