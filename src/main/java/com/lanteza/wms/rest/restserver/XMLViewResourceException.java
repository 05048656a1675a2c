/*
 * Unchecked exception with no members, caught by XMLViewResource.getFilePath.
 */
package com.lanteza.wms.rest.restserver;

public class XMLViewResourceException extends RuntimeException {}
