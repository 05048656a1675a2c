package com.lanteza.wms.rest;

public class ConfigBaseAdv$ParseException extends RuntimeException
{
}
