package com.lanteza.wms.rest.vhosts.applications.modules;

/**
 * One module of an application: its name, description, Java class and place in the module order.
 */
public class ModuleConfig
{
	protected String name;
	protected String description;
	protected String className;
	protected int order;

	public ModuleConfig()
	{
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}
}
