/*
 * Counts thrown exceptions, grouped by exception class simple name plus the top stack frame. For
 * each group it keeps a count, the last time it was seen, the last full stack trace and the frame
 * that reported it. It exposes these through JMX as a total and a text dump. The single instance
 * is created eagerly during class initialisation, and its constructor registers it on the platform
 * MBean server as "jmx:type=ExceptionsStatisticService". The static registerError feeds
 * registerErrorInst, and the getters read the same shared ConcurrentHashMap. Every public entry
 * point first consults isEnabled, which reads a system property once and caches the result.
 */
package com.dalralix.dds4.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//--------------------------------------------------------------------------------------------------
public class ExceptionsStatisticService implements ExceptionsStatisticServiceMXBean {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionsStatisticService.class);
		
	/**
	 * Arguments in order: occurrence count, last time in GMT, group key, reporting frame, then a
	 * newline and the full stack trace.
	 */
	private static final String ERROR_STATS_DUMP_FORMAT = "%1$s\t%2$s\t%3$s\tregistered at %4$s\n%5$s";
	
	/**
	 * Joined with ":" to DEFAULT_JMX_BEAN_NAME, this gives the default ObjectName
	 * "jmx:type=ExceptionsStatisticService".
	 */
	public final static  String DEFAULT_JMX_BEAN_PATH = "jmx";
	public final static  String DEFAULT_JMX_BEAN_NAME = "type=ExceptionsStatisticService";

    //--------------------------------------------------------------------------
    
    private static ExceptionsStatisticService instance = new ExceptionsStatisticService();
    
    // errors statistics is enabled by default    
    private static Boolean enabled;
    /**
     * System property read by isEnabled; any value other than "true" (ignoring case) turns every
     * public operation into a no-op.
     */
    public static final String ENABLE_ERROR_STATISTICS = "enable.error.statistics";
    public static final String ENABLE_ERROR_STATISTICS_DEFAULT_VALUE = "true";
    
    //--------------------------------------------------------------------------
    
    private final ConcurrentHashMap<String, ErrorDescription> errorStats = new ConcurrentHashMap<>();
    /**
     * Name this instance is currently registered under; null when it is not registered, including
     * when the name was already taken by another MBean.
     */
    private ObjectName beanName;
    
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    
    private ExceptionsStatisticService() {
    	// Runs from the static instance initialiser, so isEnabled is evaluated here and caches
    	// enabled; enabled has no initialiser, so that cached value is not reset afterwards.
    	registerJMXBeanInternal(DEFAULT_JMX_BEAN_PATH + ":" + DEFAULT_JMX_BEAN_NAME);
	}
    
    //--------------------------------------------------------------------------
    
    public static ExceptionsStatisticService getInstance() {
    	return instance;
    }    
    
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    
    public static void registerError(Throwable exc) {
    	if(!ExceptionsStatisticService.isEnabled()) {
    		return;
    	}
        // Depth 0 makes registerErrorInst record the frame of whoever called registerError as the
        // reporting position.
        instance.registerErrorInst(exc, 0);
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void resetErrors() {
    	if(!ExceptionsStatisticService.isEnabled()) {
    		return;
    	}
        LOGGER.info("Reset errors statistics");
        // Removes every group, so getErrorsCount returns 0 and the dump is empty until new errors
        // arrive.
        errorStats.clear();
	}
    
    
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    
    private void registerErrorInst(Throwable exc, int recursionCount) {
    	// Everything is wrapped so that recording an error can never throw into the code that is
    	// reporting it.
    	try {
	    	if(exc == null) {
	    		return;
	    	}
	    	
	    	// do not register exx which are aware of statistics and they specify that it should not be registered
	    	if((exc instanceof StatisticsAwareException) && ! ((StatisticsAwareException) exc).isReportToStats()) {
	    		return;
	    	}
	    	
	        final StackTraceElement[] stackTrace = exc.getStackTrace();
	        
	        // Without a top frame there is no grouping key, so such exceptions are not counted at
	        // all.
	        if(stackTrace == null || stackTrace.length < 1) {
	            return;
	        }
	        
	        final String errorKey = exc.getClass().getSimpleName() + "@" + stackTrace[0];
	        ErrorDescription errorDescription = errorStats.get(errorKey);	
	
	        if(errorDescription == null) {
	            errorDescription = new ErrorDescription();
	            // putIfAbsent resolves a race on the first occurrence: the losing thread adopts
	            // the winner's description, so both increments hit the same counter.
	            final ErrorDescription old = errorStats.putIfAbsent(errorKey, errorDescription);
	            if(old != null) {
	                errorDescription = old;
	            }
	        }
	        
	        final StringWriter writer = new StringWriter();
	        try(PrintWriter printWriter = new PrintWriter(writer)) {
	        	exc.printStackTrace(printWriter);
	        }
	        // Time and trace are overwritten on each occurrence, so a group shows only its most
	        // recent trace.
	        errorDescription.time = System.currentTimeMillis();
	        errorDescription.stackTrace = writer.toString();
	
	        // When element 0 is getStackTrace itself, 1 is this method, 2 its caller, and 3 the
	        // caller's caller. With recursionCount 0 via registerError, index 3 is the code that
	        // reported the error.
	        final StackTraceElement[] printerStackTrace = Thread.currentThread().getStackTrace();
	        // If the stack is too shallow, the previous position is kept; for a new group it stays
	        // null.
	        if(printerStackTrace != null && printerStackTrace.length > (recursionCount + 3)) {
	            errorDescription.registeredAtPosition = printerStackTrace[recursionCount + 3].toString();
	        }
	        // Incremented last, so the count grows only after the trace and time have been stored.
	        errorDescription.count.incrementAndGet();
    	} catch(Throwable th) {
    		LOGGER.error("Error while registering error", th);
        }
    }
     
    //--------------------------------------------------------------------------
    
    @Override
    public long getErrorsCount() {
    	if(!ExceptionsStatisticService.isEnabled()) {
    		return 0;
    	}
    	
        try {
	        long total = 0;
	        // Sums per-group counts while iterating live keys; the total is not an atomic snapshot
	        // when registrations run concurrently.
	        for (String exceptionKey : errorStats.keySet()) {
	            total += errorStats.get(exceptionKey).count.get();
	        }
	        return total;
        } catch(Throwable th) {
        	LOGGER.error("Error while getting errors count", th);
        	registerErrorInst(th, 0);
        	return 0;
        }
    }    
    
    //--------------------------------------------------------------------------
    
    @Override
    public String[] dumpErrorsStats() {
    	if(!ExceptionsStatisticService.isEnabled()) {
    		// When disabled, this returns an empty array, whereas a failure during the dump
    		// returns null.
    		return new String[0];
    	}
    	
        try {
	        // Keys are unique, so the set never drops entries; LinkedHashSet only preserves the
	        // iteration order.
	        final Collection<String> result = new LinkedHashSet<>();
	        
	        // SimpleDateFormat is not thread-safe, so a fresh one is built per call instead of a
	        // shared field.
	        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	        format.setTimeZone(TimeZone.getTimeZone("GMT"));
	
	        for (String errorKey: errorStats.keySet()) {
	            ErrorDescription errorDescription = errorStats.get(errorKey);
	            result.add(String.format(ERROR_STATS_DUMP_FORMAT, errorDescription.count, format.format(errorDescription.time), errorKey, errorDescription.registeredAtPosition, errorDescription.stackTrace));
	        }
	        
	        return result.toArray(new String[result.size()]);
        } catch(Throwable th) {
        	LOGGER.error("Error while dumping errors stats", th);
        	registerErrorInst(th, 0);
        	return null;
        }
    }
    
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    
	public static void registerJMXBean() {
		instance.registerJMXBeanInternal(DEFAULT_JMX_BEAN_PATH + ":" + DEFAULT_JMX_BEAN_NAME);
	}
	
    //--------------------------------------------------------------------------

	public static void registerJMXBean(String jmxName) {
		instance.registerJMXBeanInternal(jmxName);
	}
	
    //--------------------------------------------------------------------------
    
   private void registerJMXBeanInternal(final String beanNameStr) {
       if(!ExceptionsStatisticService.isEnabled()) {
    	   return;
       }
       
       // Any earlier registration is removed first, so calling this with a new name moves the bean
       // rather than registering it twice.
       unRegisterJMXBean();
       
       try {
           // Get the Platform MBean Server
           final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
           
           // Construct the ObjectName for the MBean we will register
           final ObjectName beanName = new ObjectName(beanNameStr);

           // Register this MBean
           if(!mbs.isRegistered(beanName)) {
               // Registration is skipped if another MBean already holds the name; beanName then
               // stays null, and unRegisterJMXBean does nothing.
               mbs.registerMBean(this, beanName);
        	   this.beanName = beanName;
           }
       
       } catch(Exception e) {
		// A malformed name or a registration failure is only logged; callers never see the
		// exception.
		LOGGER.error(e.getMessage(), e);
	}
   }
   
   //--------------------------------------------------------------------------
   
   public static void unregisterJMXBean() {
	   if(ExceptionsStatisticService.isEnabled()) {
	       instance.unRegisterJMXBean();
	   }
   }
   
   //--------------------------------------------------------------------------
   
   public void unRegisterJMXBean() {
	   // Does nothing while disabled or when nothing was registered by this instance.
	   if(ExceptionsStatisticService.isEnabled() && beanName != null) {
	       try {
		       // Get the Platform MBean Server
		       final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		       // Unregister this MBean
		       if (mbs.isRegistered(beanName)) {
		    	   mbs.unregisterMBean(beanName);
		       }
		       // Cleared even when the server no longer knew the name; if unregisterMBean throws,
		       // beanName is kept, so a later call can retry.
		       beanName = null;
	       } catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
		   }
	   }
   }
    
   //--------------------------------------------------------------------------
   //--------------------------------------------------------------------------
   	
   private static class ErrorDescription {
       /**
        * Fields are volatile because writer threads and JMX reader threads share descriptions;
        * count is atomic so concurrent increments are not lost.
        */
       public volatile long time;
       public volatile String stackTrace;
       public volatile String registeredAtPosition;
       public final AtomicLong count = new AtomicLong(0);
   }
   
   //--------------------------------------------------------------------------
   
   private static boolean isEnabled() {
	   // Evaluated once and cached; changing the system property later has no effect.
	   // Boolean.valueOf yields true only for "true" ignoring case, so "TRUE" enables and "yes" or
	   // "1" disables.
	   if(enabled == null) {
		   String value = System.getProperty(ENABLE_ERROR_STATISTICS, ENABLE_ERROR_STATISTICS_DEFAULT_VALUE);
		   try {
			   enabled = Boolean.valueOf(value);
		   } catch(Throwable t) {
			   LOGGER.error("Failed to get system property <" + ENABLE_ERROR_STATISTICS + "> value,using default one <" + ENABLE_ERROR_STATISTICS_DEFAULT_VALUE + ">", t);
			   enabled = Boolean.valueOf(ENABLE_ERROR_STATISTICS_DEFAULT_VALUE);
		   } finally {
			   if(enabled == null) {
				   enabled = Boolean.TRUE;
			   }
		   }
	   }
	   return enabled;
   }
   
   //--------------------------------------------------------------------------
   //--------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------
