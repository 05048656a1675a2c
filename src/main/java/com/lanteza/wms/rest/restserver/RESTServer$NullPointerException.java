package com.lanteza.wms.rest.restserver;

public class RESTServer$NullPointerException extends RuntimeException
{
}
