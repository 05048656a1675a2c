/*
 * An unchecked exception with only the implicit no-argument constructor and no state.
 */
package com.lanteza.wms.rest.server.publishers;

@SuppressWarnings("serial")
public class PublisherConfigParseException extends RuntimeException
{
}
