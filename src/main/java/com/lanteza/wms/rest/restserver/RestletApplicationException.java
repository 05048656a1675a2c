/*
 * Unchecked exception with no members of its own, caught in RestletApplication.
 */
package com.lanteza.wms.rest.restserver;

public class RestletApplicationException extends RuntimeException
{

}
