/*
 * Unchecked exception with no members of its own, caught by RootResource.displayInfo.
 */
package com.lanteza.wms.rest.restserver;

public class RootResourceException extends RuntimeException
{
	
}
