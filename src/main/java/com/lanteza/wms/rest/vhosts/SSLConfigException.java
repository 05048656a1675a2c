package com.lanteza.wms.rest.vhosts;

public class SSLConfigException extends RuntimeException
{
}
