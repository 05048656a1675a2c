package com.lanteza.wms.rest.server.logs;

import java.io.File;

/** One server log file, whose name may carry the date it was written **/
@SuppressWarnings("serial")
public class DateEncodedLogFile extends File
{
	public DateEncodedLogFile(String path)
	{
		super(path);
	}
}
