/*
 * An unchecked exception with only the implicit no-argument constructor and no state.
 */
package com.lanteza.wms.rest.server.monitoring;

@SuppressWarnings("serial")
public class MonitoringConfigIOException extends RuntimeException
{
}
