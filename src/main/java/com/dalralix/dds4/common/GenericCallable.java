/*
 * Callable-style task whose call method throws a chosen checked exception type.
 */
package com.dalralix.dds4.common;

public interface GenericCallable<V,E extends Exception> {

	V call() throws E;
}
