/*
 * Unchecked exception with no members; UsersConfig.getObjectFromREST catches it.
 */
package com.lanteza.wms.rest.user;

public class UsersConfigException extends RuntimeException {

}
