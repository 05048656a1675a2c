/*
 * Unchecked exception with no message, cause or state of its own.
 */
package com.lanteza.wms.rest.server.publishers;

public class PublisherConfig3IOException extends RuntimeException
{
}
