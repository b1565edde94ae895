/*
 * Annotation with no members and no declared retention or target.
 */
package com.dalralix.jmx;

public @interface JmxMethodMarker {

}
