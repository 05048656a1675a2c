/*
 * Unchecked exception with no members of its own, caught by the setters of WMSJSONErrorResponse.
 */
package com.lanteza.wms.rest.restserver;

public class WowzaStatusServiceException extends RuntimeException
{

}
