package com.lanteza.wms.rest.server.publishers;

public class PublishersConfig$IOException extends RuntimeException
{
}
