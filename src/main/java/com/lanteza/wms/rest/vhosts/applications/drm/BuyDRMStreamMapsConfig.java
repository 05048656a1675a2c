package com.lanteza.wms.rest.vhosts.applications.drm;

/**
 * The BuyDRM stream maps of an application's DRM settings. It carries no settings of its own.
 */
public class BuyDRMStreamMapsConfig
{
}
