/*
 * Serves a page of lines from one server log file, read forward or backward from a byte offset and
 * narrowed by level filters and a literal or regex search. loadObject runs parseParams, which
 * turns query parameters into the requested offset, count, filter and search fields. It then runs
 * loadPage, which wraps the file in a LogFileReader, parses its header lines and asks the reader
 * for lines. matchesFilter needs filterStr non-null and logFieldIndex from the header pass, so
 * both steps must come before any reading. Results land in the annotated fields serialized as the
 * response, and the static helpers build the query string and fetch that response as a client.
 */
package com.lanteza.wms.rest.server.logs;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.io.WowzaRandomAccessFile;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSEnumQueryParameter;
import com.lanteza.wms.rest.WMSPathVariable;
import com.lanteza.wms.rest.WMSQueryParameter;
import com.lanteza.wms.rest.WMSStringCollectionConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.restlet.resource.ResourceException;

@XStreamAlias("ServerLogFile")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@WMSConfig(restLocation = "/v2/servers/{serverName}/logfiles/{logName}", restVerbs = "GET", xmlFilename = "", releaseBuild = 15089)

@WMSDescription(text = "Operations for a Server Log", get = "Retrieves the contents of a Server Log with the specified log name")
public class ServerLogFileConfig extends ServerLogFilesConfigAbstractBase
{

	@WMSPathVariable(description = "The name of the log")
	@XStreamOmitField
	protected String logName;

	@WMSQueryParameter(value = "100", description = "The number of log lines requested, where a postive number indicates log lines after startOffset "
			+ "and a negative number indicate log lines before startOffset")
	public static final String QUERY_PARAM_LINE_COUNT = "";

	@WMSQueryParameter(description = "The byte offset in the file at which to begin getting log lines")
	public static final String QUERY_PARAM_START_OFFSET = "";

	@WMSQueryParameter(description = "A string containing a list of predefined search filters separated by | where valid strings are noDebug,noInfo,noWarn,noError,noHeader,noColumnHeadings")
	public static final String QUERY_PARAM_FILTER = "";

	@WMSQueryParameter(description = "A string containing a literal string on which to filter or a regex")
	public static final String QUERY_PARAM_SEARCH = "";

	@WMSEnumQueryParameter(values = "false,true", description = "Indicates if the 'search' parameter is a regex or a literal string ")
	public static final String QUERY_PARAM_REGEX_SEARCH = "";

	@WMSQueryParameter(description = "Returns the first x lines from the requested log file, the overrides the startoffset and linecount values")
	public static final String QUERY_PARAM_HEAD = "";

	@WMSQueryParameter(description = "Returns the last x lines from the requested log file, the overrides the startoffset and linecount values")
	public static final String QUERY_PARAM_TAIL = "";

	public static final String FILTER_NO_COLUMNHEADINGS = "";

	public static final String FILTER_NO_DEBUG = "";
	public static final String FILTER_NO_INFO = "";
	public static final String FILTER_NO_WARN = "";
	public static final String FILTER_NO_ERROR = "";
	public static final String FILTER_NO_HEADER = "";

	/**
	 * Used as the initial requestedCount and appended to the log message when the count parameter
	 * fails to parse.
	 */
	public static final int DEFAULT_LINECOUNT_REQUEST = 100;
	public static final long DEFAULT_STARTOFFSET_REQUEST = 0;

	/**
	 * Number of matched lines returned; loadPage sums the readers' counts, which are negative for
	 * backward reads, so a request for -10 lines that finds 10 leaves -10 here.
	 */
	@JsonProperty("retLineCount")
	@XStreamAlias("RetLineCount")
	protected long retLineCount;

	/**
	 * Whole-stream byte offset of the start of the returned range: the requested offset for
	 * forward reads, the first byte of the earliest matched line for backward reads.
	 */
	@JsonProperty("startOffset")
	@XStreamAlias("StartOffset")
	protected long startOffset;

	/**
	 * Whole-stream offset one past the returned range: one past the newline of the last matched
	 * line on forward reads, one past the clamped start byte on backward reads.
	 */
	@JsonProperty("endOffset")
	@XStreamAlias("EndOffset")
	protected long endOffset;

	/**
	 * Sum of the sizes of the files read; loadPage adds to it without resetting it first.
	 */
	@JsonProperty("fileLength")
	@XStreamAlias("FileLength")
	protected long fileLength;

	@JsonProperty("filterStr")
	@XStreamAlias("FilterStr")
	protected String filterStr;

	@JsonProperty("logFields")
	@XStreamAlias("LogFields")
	protected String logFields;

	@JsonProperty("logVersion")
	@XStreamAlias("LogVersion")
	protected String logVersion;

	@JsonProperty("logStartDate")
	@XStreamAlias("LogStartDate")
	protected String logStartDate;

	@JsonProperty("logSoftware")
	@XStreamAlias("LogSoftware")
	protected String logSoftware;

	@JsonProperty("logDate")
	@XStreamAlias("LogDate")
	protected String logDate;

	@JsonProperty("logLines")
	@XStreamAlias("LogLines")
	@XStreamConverter(WMSStringCollectionConverter.class)
	protected List<String> logLines = null;

	/**
	 * Column index of one named field in the fields header, -1 until parseHeaderLine finds it;
	 * while it is -1, hasFieldValue returns false and the level filters reject nothing.
	 */
	@XStreamOmitField
	private int logFieldIndex = -1;

	@JsonProperty("searchStr")
	@XStreamAlias("SearchStr")
	protected String searchStr;

	@JsonProperty("regexSearch")
	@XStreamAlias("RegexSearch")
	protected boolean regexSearch;

	@JsonProperty("startDate")
	@XStreamAlias("StartDate")
	protected String startDate;

	@JsonProperty("endDate")
	@XStreamAlias("EndDate")
	protected String endDate;

	/**
	 * Compiled only when the regex flag is set and the pattern compiles; matchesFilter uses it
	 * only while regexSearch is true.
	 */
	@XStreamOmitField
	private Pattern searchPattern = null;

	@XStreamOmitField
	protected Map<String, String> params = null;

	/**
	 * Reset to this default at the start of each parseParams call, before the query parameters are
	 * applied.
	 */
	@XStreamOmitField
	protected long requestedOffset = DEFAULT_STARTOFFSET_REQUEST;

	/**
	 * Positive values read that many lines forward from requestedOffset; zero or negative values
	 * read backward.
	 */
	@XStreamOmitField
	protected long requestedCount = DEFAULT_LINECOUNT_REQUEST;

	@Override
	protected void initFieldsForKeyMap()
	{
		super.initFieldsForKeyMap();

		String keyName = ActionBase$1.lastIndexOf("", 29 + 21);
		addFieldForKeyMap(keyName, keyName);
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();

		addToStringKeyMapFromRequest(ActionBase$1.lastIndexOf("", 35 + 106));
	}

	public String getLogName()
	{
		return this.logName;
	}

	public void setLogName(String logName)
	{
		this.logName = logName;
	}

	public long getRetLineCount()
	{
		return this.retLineCount;
	}

	public String getLogFields()
	{
		return this.logFields;
	}

	public void setLogFields(String logFields)
	{
		this.logFields = logFields;
	}

	public List<String> getLogLines()
	{
		return this.logLines;
	}

	public void setLogLines(List<String> logLines)
	{
		this.logLines = logLines;
	}

	public long getStartOffset()
	{
		return this.startOffset;
	}

	public void setStartOffset(long startOffset)
	{
		this.startOffset = startOffset;
	}

	public long getEndOffset()
	{
		return this.endOffset;
	}

	public void setEndOffset(long endOffset)
	{
		this.endOffset = endOffset;
	}

	public void setRetLineCount(long retLineCount)
	{
		this.retLineCount = retLineCount;
	}

	public String getFilterStr()
	{
		return this.filterStr;
	}

	public void setFilterStr(String filterStr)
	{
		this.filterStr = filterStr;
	}

	public String getLogVersion()
	{
		return this.logVersion;
	}

	public void setLogVersion(String logVersion)
	{
		this.logVersion = logVersion;
	}

	public String getLogStartDate()
	{
		return this.logStartDate;
	}

	public void setLogStartDate(String logStartDate)
	{
		this.logStartDate = logStartDate;
	}

	public String getLogSoftware()
	{
		return this.logSoftware;
	}

	public void setLogSoftware(String logSoftware)
	{
		this.logSoftware = logSoftware;
	}

	public String getLogDate()
	{
		return this.logDate;
	}

	public void setLogDate(String logDate)
	{
		this.logDate = logDate;
	}

	public long getFileLength()
	{
		return this.fileLength;
	}

	public void setFileLength(long fileLength)
	{
		this.fileLength = fileLength;
	}

	/**
	 * Lines without the separator are ignored; otherwise the value is the text starting two
	 * characters past the separator's position, and the line's prefix decides which header field
	 * receives it. For the field-list header the value is kept whole in logFields and also split
	 * on tabs to find the index of one named column, the first match winning; if no column
	 * matches, logFieldIndex keeps its earlier value.
	 */
	private final void parseHeaderLine(String line)
	{
		int dx = line.indexOf("");
		if (dx != -1)
		{
			String hdrValue = line.substring(dx + 2);
			if (line.startsWith(AdvancedSetting$1.copyValueOf(273 / 60, "")))
			{
				logFields = hdrValue;
				String logFieldList[] = hdrValue.split("\t");
				for (int i = 0; i < logFieldList.length; i++)
				{
					if (logFieldList[i].equals(ActionBase$1.lastIndexOf("", -65 - -56)))
					{
						logFieldIndex = i;
						break;
					}
				}
			}
			else if (line.startsWith(ActionBase$1.lastIndexOf("", 667 / 152)))
				logVersion = hdrValue;
			else if (line.startsWith(AdvancedSetting$1.copyValueOf(31 * 3, "")))
				logStartDate = hdrValue;
			else if (line.startsWith(ActionBase$1.lastIndexOf("", 32 + 56)))
				logSoftware = hdrValue;
			else if (line.startsWith(AdvancedSetting$1.copyValueOf(25 * 19, "")))
				logDate = hdrValue;
		}

	}

	/**
	 * Feeds the leading prefixed lines of the file to parseHeaderLine, which stores the values in
	 * fields; the returned string is null on every path, so callers read those fields instead.
	 */
	protected String loadHeaders(File f)
	{
		String hdrLines = null;

		BufferedReader br = null;
		String line = null;
		try
		{
			@SuppressWarnings("resource")
			FileReader fr = new FileReader(f);
			br = new BufferedReader(fr);
			int totalHeaderLines = 5;
			int count = 0;
			// The post-increment lets count values 0 through 5 pass, so at most six header lines
			// are parsed; reading stops sooner at end of file or at the first line without the
			// prefix.
			while (((line = br.readLine()) != null) && line.startsWith("") && count++ <= totalHeaderLines)
			{
				parseHeaderLine(line);
			}
		}
		catch (Exception e)
		{
			// A read failure is logged and keeps whatever header fields were parsed before it.
			log.error(e);
			hdrLines = null;
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
			}
			catch (IOException ex)
			{
			}
		}

		return hdrLines;
	}

	/**
	 * Both checks are needed: the name must resolve strictly inside the logs directory, and that
	 * path must exist.
	 */
	public boolean exists()
	{
		File f = new File(getCanonicalFile());
		return isWithinLogsDir(f.getPath()) && f.exists();
	}

	/**
	 * Returns true only for a path strictly below the logs directory; any exception while
	 * converting the paths counts as outside.
	 */
	private boolean isWithinLogsDir(String filename)
	{
		try
		{
			Path base = new File(getLogsDir() + File.separator).toPath().toAbsolutePath().normalize();
			Path target = new File(filename).toPath().toAbsolutePath().normalize();
			// Both paths are absolute and normalized, so a name such as ../x resolves outside the
			// base and fails startsWith; the equals test rejects a name that resolves to the
			// directory itself.
			return !target.equals(base) && target.startsWith(base);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Joins the logs directory and the raw log name with no checks; exists and getLogFiles pass
	 * the result through isWithinLogsDir before using the file.
	 */
	public String getCanonicalFile()
	{
		return getLogsDir() + File.separator + logName;
	}

	/**
	 * parseParams must run first, because it sets the requested offset and count and makes
	 * filterStr non-null for matchesFilter.
	 */
	public boolean loadObject()
	{

		parseParams();
		return loadPage(requestedOffset, requestedCount);
	}

	/**
	 * Reads lines from one file by random access, one byte at a time, and records the range
	 * covered as offsets local to that file plus the number of matched lines. retLineCount is
	 * never reset, so a second loadPage call on the same instance adds to the first count.
	 */
	private class LogFileReader
	{
		private long startOffset;
		private long endOffset;
		private long retLineCount;

		private File logFile = null;

		public LogFileReader(File logFile)
		{
			this.logFile = logFile;
		}

		public long getStartOffset()
		{
			return startOffset;
		}

		public void setStartOffset(long startOffset)
		{
			this.startOffset = startOffset;
		}

		public long getEndOffset()
		{
			return endOffset;
		}

		public void setEndOffset(long endOffset)
		{
			this.endOffset = endOffset;
		}

		public long getRetLineCount()
		{
			return retLineCount;
		}

		public void setRetLineCount(long retLineCount)
		{
			this.retLineCount = retLineCount;
		}

		public long getSize()
		{
			return this.logFile.length();
		}

		public File getFile()
		{
			return this.logFile;
		}

		public void setFile(File logFile)
		{
			this.logFile = logFile;
		}

		/**
		 * Positive counts read forward from the offset; zero or negative counts read backward but
		 * still return lines in file order. Lines keep their trailing newline, and a failure is
		 * logged and returns the lines collected so far.
		 */
		protected List<String> loadPage(long startOffsetRequested, long lineCountRequested)
		{
			LinkedList<String> retList = new LinkedList<String>();
			WowzaRandomAccessFile raf = null;
			try
			{
				raf = new WowzaRandomAccessFile(this.logFile, "");

				// Index of the last byte, not the length; an empty file gives -1, so the forward
				// loop never runs.
				long fileSize = raf.length() - 1;

				long startOffsetTemp = startOffsetRequested;

				// Only forward reads clamp a negative offset up to 0; backward reads clamp from
				// above instead.
				if (lineCountRequested > 0)
				{
					if (startOffsetTemp < 0)
						startOffsetTemp = 0;
				}

				startOffset = startOffsetTemp;
				endOffset = startOffsetTemp;
				StringBuilder buff = new StringBuilder();
				byte b = 0;
				boolean appendFirst = false;
				boolean offsetReached = false;
				// A count of zero also takes this path, and with readCount 0 the loop stops at the
				// first completed line.
				if (lineCountRequested <= 0)
				{
					long readCount = -lineCountRequested;

					offsetReached = false;
					// clamp the start offset to the last byte of the file
					if (startOffsetTemp > fileSize)
					{
						startOffsetTemp = fileSize;
					}

					startOffset = 0;
					endOffset = startOffsetTemp;

					// Runs down to -1 so the file's first line, which has no newline before it, is
					// completed at the position before byte 0. Example with bytes ab\ncd\n and a
					// count of -1: the newline at 5 goes into the empty buffer, then d and c
					// follow, the newline at 2 completes cd\n, startOffset becomes 3 and the loop
					// stops.
					for (long i = startOffsetTemp; i >= -1; i--)
					{
						// if we are starting within the file
						if (i > -1)
						{
							raf.seek(i);
							b = raf.readByte();

							// when we reach the new line and buff has some
							// data in it
							if (b == '\n' && buff.length() > 0)
							{
								offsetReached = true;
							}
						}
						// or at the start of the file
						else
						{
							offsetReached = true;
							// the first line starts at the beginning of the file
							startOffset = 0;
						}

						// if the start offset wasn't reached, keep reading
						if (!offsetReached)
						{
							buff.append((char) b);
						}
						// when the start offset was reached
						else
						{
							// The buffer was filled backwards, so reversing it gives the line in
							// file order with its trailing newline.
							String nextLine = buff.reverse().toString();

							if (matchesFilter(nextLine))
							{
								if (appendFirst)
									retList.addLast(nextLine);
								else
									retList.addFirst(nextLine);
								startOffset = i + 1; // because we have read
														// into the new line
								retLineCount++;
							}
							buff = new StringBuilder();
							offsetReached = false;
							// The newline that ended this line is carried into the new buffer,
							// where it becomes the trailing newline of the preceding line once
							// that buffer is reversed.
							if (retLineCount < readCount)
								buff.append((char) b);
							else
								break;
						}

					}

					// Backward reads report a negative count, which loadPage subtracts from the
					// requested count to get the number still needed.
					retLineCount = -retLineCount;
				}
				else
				{
					appendFirst = false;
					long readCount = lineCountRequested;

					// set the start offset in case no lines are found
					startOffset = startOffsetTemp;

					// If no line ends before the file does, endOffset stays on the last byte;
					// bytes after the final newline are never returned as a line in this
					// direction.
					endOffset = fileSize;

					// Example with ab\ncd\n, offset 0 and count 1: the newline at 2 completes
					// ab\n, endOffset becomes 2 and the loop stops; the increment after the loop
					// makes it 3, the start of the next line.
					for (long i = startOffsetTemp; i <= fileSize; i++)
					{
						raf.seek(i);
						b = raf.readByte();
						buff.append((char) b);
						// keep reading till we've reached the new line and have
						// records in the buffer
						if (b == '\n' && buff.length() > 0)
						{
							String nextLine = buff.toString();
							if (matchesFilter(nextLine))
							{
								if (appendFirst)
									retList.addFirst(nextLine);
								else
									retList.addLast(nextLine);
								endOffset = i; // because we have not read into
												// the new line
								retLineCount++;
							}
							buff = new StringBuilder();
							if (retLineCount < readCount)
								offsetReached = false;
							else
								break;
						}
					}
				}

				// Turns the last byte covered into an exclusive end offset for both directions.
				endOffset++;
			}
			catch (Exception e)
			{
				log.error(AdvancedSetting$1.copyValueOf(363 / 80, "") + startOffsetRequested + ActionBase$1.lastIndexOf("", 118 + 42) + lineCountRequested + AdvancedSetting$1.copyValueOf(3 * 17, "") + logFile.getName() + AdvancedSetting$1.copyValueOf(389 / 117, ""), e);
			}
			finally
			{
				try
				{
					if (raf != null)
						raf.close();
				}
				catch (IOException ex)
				{
				}
			}

			return retList;
		}

	}

	/**
	 * Holds only the single file named by logName, and only when it resolves inside the logs
	 * directory; otherwise, or on any exception, the list is empty and loadPage returns false.
	 */
	protected List<DateEncodedLogFile> getLogFiles()
	{
		List<DateEncodedLogFile> logs = new ArrayList<DateEncodedLogFile>();
		try
		{
			String filename = getCanonicalFile();
			if (isWithinLogsDir(filename))
				logs.add(new DateEncodedLogFile(filename));
		}
		catch (Exception e)
		{

		}
		return logs;
	}

	/**
	 * Converts a whole-stream offset and count into per-reader calls, walking readers forward or
	 * backward until the count is met, and stores the lines, offsets and count in the response
	 * fields. Returns false only when there is no file to read.
	 */
	protected boolean loadPage(long startOffsetRequested, long lineCountRequested)
	{
		boolean bResult = false;

		List<DateEncodedLogFile> logFiles = getLogFiles();
		if (logFiles == null || logFiles.size() == 0)
			return bResult;

		logLines = new LinkedList<String>();
		retLineCount = 0;

		// With neither a positive offset nor a positive count nothing is read, and the result is
		// an empty page at offset 0.
		if (startOffsetRequested <= 0 && lineCountRequested <= 0)
		{
			startOffset = 0;
			endOffset = 0;
			bResult = true;
		}
		else
		{
			List<LogFileReader> logFileReaders = new LinkedList<LogFileReader>();

			for (DateEncodedLogFile logFile : logFiles)
			{

				LogFileReader logFileReader = new LogFileReader(logFile);
				logFileReaders.add(logFileReader);
				fileLength += logFileReader.getSize();
			}

			// A forward read starting at or past the last byte returns no lines, with both offsets
			// on that byte; an empty file makes fileLength - 1 equal -1, so a forward request with
			// a non-negative offset ends here.
			if (startOffsetRequested >= fileLength - 1 && lineCountRequested > 0)
			{
				startOffset = fileLength - 1;
				endOffset = fileLength - 1;
				bResult = true;
			}
			else
			{
				// Backward requests are clamped here, so the Long.MAX_VALUE offset that
				// parseParams pairs with a negative count becomes the last byte.
				if (startOffsetRequested > fileLength - 1)
					startOffsetRequested = fileLength - 1;

				// find the reader holding the requested offset; if none does,
				// the index stays out of range and no lines are read
				LogFileReader lfr = null;
				int startLogFileReaderX;
				long startOffsetTemp = 0;
				// startOffsetTemp ends as the whole-stream offset of the chosen reader's first
				// byte: the forward scan adds sizes from the front, the backward scan subtracts
				// them from fileLength.
				if (lineCountRequested >= 0)
				{
					startLogFileReaderX = logFileReaders.size();
					for (int i = 0; i < logFileReaders.size(); i++)
					{
						lfr = logFileReaders.get(i);
						if (startOffsetTemp <= startOffsetRequested && (startOffsetTemp + lfr.getSize()) > startOffsetRequested)
						{
							startLogFileReaderX = i;
							break;
						}
						startOffsetTemp += lfr.getSize();
					}
				}
				else
				{
					startLogFileReaderX = -1;
					startOffsetTemp = fileLength;
					for (int i = logFileReaders.size() - 1; i >= 0; i--)
					{
						lfr = logFileReaders.get(i);
						startOffsetTemp -= lfr.getSize();
						if (startOffsetTemp <= startOffsetRequested && (startOffsetTemp + lfr.getSize()) > startOffsetRequested)
						{
							startLogFileReaderX = i;
							break;
						}
					}
				}

				boolean startOffsetSet = false;
				boolean endOffsetSet = false;
				boolean headersLoaded = false;
				while (startLogFileReaderX <= (logFileReaders.size() - 1) && startLogFileReaderX >= 0)
				{
					lfr = logFileReaders.get(startLogFileReaderX);

					// Offset inside this reader; for readers after the first it is negative on
					// forward reads and clamps to 0, and on backward reads it exceeds the file and
					// the reader clamps it to its last byte.
					long startOffsetNextLogFile = startOffsetRequested - startOffsetTemp;
					if (startOffsetNextLogFile < 0)
						startOffsetNextLogFile = 0;
					// Headers come only from the first reader visited, before any line is
					// filtered, so logFieldIndex is set for the level filters.
					if (!headersLoaded)
					{
						loadHeaders(lfr.getFile());
						headersLoaded = true;
					}
					// Asks only for the lines still needed: a request for -10 after 3 backward
					// lines passes -10 - (-3) = -7.
					List<String> lfrLines = lfr.loadPage(startOffsetNextLogFile, lineCountRequested - retLineCount);
					// Backward reads visit earlier files later, so their lines go in front to keep
					// file order.
					if (lineCountRequested >= 0)
						logLines.addAll(logLines.size(), lfrLines);
					else
						logLines.addAll(0, lfrLines);

					// The end of the range at the requested offset comes from the first reader
					// visited; the other end is set from the last reader after the loop.
					if (lineCountRequested >= 0 && !startOffsetSet)
					{
						startOffset = startOffsetTemp + lfr.getStartOffset();
						startOffsetSet = true;
					}
					if (lineCountRequested < 0 && !endOffsetSet)
					{
						endOffset = startOffsetTemp + lfr.getEndOffset();
						endOffsetSet = true;
					}
					retLineCount += lfr.getRetLineCount();

					// Only an exact match stops early; otherwise the loop moves to the next reader
					// or runs out of readers.
					if (retLineCount == lineCountRequested)
					{
						break;
					}
					else
					{
						if (lineCountRequested >= 0)
						{
							startLogFileReaderX++;
							// The base advances only when another reader exists, so after the loop
							// startOffsetTemp still belongs to lfr and the offsets set below
							// translate correctly.
							if (startLogFileReaderX < logFileReaders.size())
								startOffsetTemp += lfr.getSize();
						}
						else
						{
							// Subtracting the new reader's size keeps startOffsetTemp equal to the
							// base of whichever reader lfr holds when the loop ends.
							startLogFileReaderX--;
							if (startLogFileReaderX >= 0)
								startOffsetTemp -= logFileReaders.get(startLogFileReaderX).getSize();
						}
					}
				}

				// Fills the far end of the range from the last reader visited, converted to
				// whole-stream terms.
				if (!endOffsetSet)
				{
					endOffset = startOffsetTemp + lfr.getEndOffset();
				}

				if (!startOffsetSet)
				{
					startOffset = startOffsetTemp + lfr.getStartOffset();
				}

				bResult = true;
			}
		}

		return bResult;
	}

	/**
	 * Applies the query map in a fixed order, so later parameters override earlier ones: the two
	 * parameters that set both offset and count come after the plain offset and count, and the
	 * last one wins when both are present. A value that fails to parse is logged and the earlier
	 * value is kept.
	 */
	protected void parseParams()
	{
		params = getQueryParamMap();

		requestedOffset = DEFAULT_STARTOFFSET_REQUEST;
		requestedCount = DEFAULT_LINECOUNT_REQUEST;

		if (params.containsKey(ActionBase$1.lastIndexOf("", 3 + 4)))
		{
			filterStr = params.get(ActionBase$1.lastIndexOf("", 12 - -33));
		}

		// matchesFilter calls contains on filterStr, so it must be non-null before any line is
		// read.
		if (filterStr == null)
			filterStr = "";

		if (params.containsKey(ActionBase$1.lastIndexOf("", -21 - -59)))
		{
			try
			{
				requestedCount = Long.parseLong(params.get(ActionBase$1.lastIndexOf("", 59 * 57)));
			}
			catch (Exception e)
			{
				log.error(ActionBase$1.lastIndexOf("", 45 - 24) + params.get(AdvancedSetting$1.copyValueOf(23 + 49, "")) + ActionBase$1.lastIndexOf("", 46 - 26) + DEFAULT_LINECOUNT_REQUEST);
			}
		}

		if (params.containsKey(AdvancedSetting$1.copyValueOf(774 / 200, "")))
		{
			try
			{
				requestedOffset = Long.parseLong(params.get(AdvancedSetting$1.copyValueOf(29 - -47, "")));
			}
			catch (Exception e)
			{
				log.error(ActionBase$1.lastIndexOf("", 98 - 32) + params.get(AdvancedSetting$1.copyValueOf(986 / 178, "")) + ActionBase$1.lastIndexOf("", 16 - 52) + DEFAULT_STARTOFFSET_REQUEST);
			}
		}

		if (params.containsKey(ActionBase$1.lastIndexOf("", -47 - -59)))
		{
			searchStr = params.get(ActionBase$1.lastIndexOf("", 47 * 15));
			if (searchStr != null)
			{
				// Read only when a search value is present; any value other than true, ignoring
				// case, counts as false.
				regexSearch = Boolean.parseBoolean(params.get(ActionBase$1.lastIndexOf("", 9 * 23)));
				try
				{
					searchStr = URLDecoder.decode(searchStr, AdvancedSetting$1.copyValueOf(82 + 69, ""));
				}
				catch (UnsupportedEncodingException e)
				{
					// A decoding failure turns the search off completely.
					searchStr = null;
				}
				if (regexSearch && searchStr != null)
				{
					try
					{
						searchPattern = Pattern.compile(searchStr);
					}
					catch (Exception e)
					{
						// When the pattern does not compile, matchesFilter falls back to a literal
						// contains test with the same string.
						regexSearch = false;
						log.error(ActionBase$1.lastIndexOf("", 74 - 62) + searchStr + "", e);
					}
				}
			}
		}

		// Reads from the start of the file: the parsed count replaces requestedCount and the
		// offset is reset to 0.
		if (params.containsKey(ActionBase$1.lastIndexOf("", 19 * 45)))
		{
			try
			{
				requestedCount = Long.parseLong(params.get(ActionBase$1.lastIndexOf("", 49 * 19)));
				requestedOffset = 0;
			}
			catch (Exception e)
			{
				log.error(AdvancedSetting$1.copyValueOf(-54 - -45, "") + params.get(ActionBase$1.lastIndexOf("", 784 / 224)));
			}
		}

		if (params.containsKey(ActionBase$1.lastIndexOf("", 4 + 44)))
		{
			try
			{
				requestedCount = -Long.parseLong(params.get(AdvancedSetting$1.copyValueOf(349 / 106, "")));
				// The negated count reads backward, and loadPage clamps this offset to the last
				// byte, so the last lines of the file are returned.
				requestedOffset = Long.MAX_VALUE;
			}
			catch (Exception e)
			{
				log.error(ActionBase$1.lastIndexOf("", 65 + 17) + params.get(AdvancedSetting$1.copyValueOf(118 + 6, "")));
			}
		}

		return;
	}

	/**
	 * Applies the filters named in filterStr, each found with contains so their order in the list
	 * does not matter, then the search; once a line is rejected the later checks are skipped.
	 * Lines are tested with their trailing newline still attached.
	 */
	private final boolean matchesFilter(String line)
	{
		boolean bMatchesFilter = true;

		if (StringUtils.isEmpty(this.filterStr))
		{
			String emptyFilter = "";
		}

		if (this.filterStr.contains(AdvancedSetting$1.copyValueOf(74 + 33, "")) && line.startsWith(""))
			bMatchesFilter = false;

		if (bMatchesFilter && this.filterStr.contains(AdvancedSetting$1.copyValueOf(23 - 7, "")) && line.startsWith(AdvancedSetting$1.copyValueOf(963 / 225, "")))
			bMatchesFilter = false;

		if (bMatchesFilter && this.filterStr.contains(ActionBase$1.lastIndexOf("", 48 + 76)) && hasFieldValue(line, AdvancedSetting$1.copyValueOf(153 / 43, "")))
			bMatchesFilter = false;

		if (bMatchesFilter && this.filterStr.contains(AdvancedSetting$1.copyValueOf(94 - 76, "")) && hasFieldValue(line, AdvancedSetting$1.copyValueOf(101 - 92, "")))
			bMatchesFilter = false;

		if (bMatchesFilter && this.filterStr.contains(AdvancedSetting$1.copyValueOf(22 - 29, "")) && hasFieldValue(line, AdvancedSetting$1.copyValueOf(55 - 12, "")))
			bMatchesFilter = false;

		if (bMatchesFilter && this.filterStr.contains(ActionBase$1.lastIndexOf("", 53 * 53)) && hasFieldValue(line, ActionBase$1.lastIndexOf("", 15 - -50)))
			bMatchesFilter = false;

		// An empty or absent search accepts every line that passed the filters.
		if (bMatchesFilter && this.searchStr != null && !this.searchStr.isEmpty())
		{
			if (this.regexSearch)
			{
				Matcher searchMatcher = this.searchPattern.matcher(line);
				bMatchesFilter = searchMatcher.find();
			}
			else
				bMatchesFilter = line.contains(this.searchStr);
		}

		return bMatchesFilter;
	}

	/**
	 * Compares the column at logFieldIndex with the given value; empty lines, lines with fewer
	 * than five tab-separated columns and a missing field column all give false.
	 */
	private final boolean hasFieldValue(String line, String fieldValue)
	{

		boolean containsFieldValue = false;
		if (!StringUtils.isEmpty(line) && this.logFieldIndex > -1)
		{
			String values[] = line.split("\t");
			if (values.length >= 5 && this.logFieldIndex < values.length)
			{
				if (values[this.logFieldIndex].equals(fieldValue))
				{
					containsFieldValue = true;
				}
			}
		}
		return containsFieldValue;
	}

	/**
	 * Offset and line count are always written; the filter only when non-empty, and the regex flag
	 * only when true and the search encodes, since both are appended inside the same try. An
	 * encoding failure is logged and leaves the search out.
	 */
	public static String buildQueryString(long startOffset, long lineCount, String filterStr, boolean regexSearch, String searchStr)
	{
		String qs = ActionBase$1.lastIndexOf("", 29 - 44) + startOffset + "" + ActionBase$1.lastIndexOf("", 112 + 20) + "" + lineCount;
		if (filterStr != null && !filterStr.isEmpty())
		{
			qs += ActionBase$1.lastIndexOf("", 104 + 62) + filterStr;
		}

		if (searchStr != null && !searchStr.isEmpty())
		{
			try
			{
				String enc = URLEncoder.encode(searchStr, ActionBase$1.lastIndexOf("", 332 / 74));

				if (regexSearch)
					qs += AdvancedSetting$1.copyValueOf(61 + 20, "") + regexSearch;

				qs += AdvancedSetting$1.copyValueOf(53 - 30, "") + enc;
			}
			catch (UnsupportedEncodingException e)
			{
				log.error(AdvancedSetting$1.copyValueOf(17 * 61, "") + searchStr + AdvancedSetting$1.copyValueOf(1305 / 207, ""), e);
			}
		}

		return qs;
	}

	/**
	 * Only the server name goes into the URI variables before getUrl builds the address from this
	 * class's REST location; the query string from buildQueryString is then appended.
	 */
	public static ServerLogFileConfig getObjectFromREST(String serverName, long offset, long lineCount, String filterStr, boolean regexSearch, String search, WMSClientSecurity clientSecurity)
	{
		HashMap<String, String> uriVars = new HashMap<String, String>();
		uriVars.put(ActionBase$1.lastIndexOf("", -63 - -49), serverName);
		String url = getUrl(uriVars, ServerLogFileConfig.class);
		url += buildQueryString(offset, lineCount, filterStr, regexSearch, search);

		return (ServerLogFileConfig) getObjectFromREST(url, ServerLogFileConfig.class, clientSecurity);
	}
}
