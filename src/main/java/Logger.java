/*
 * Writes timestamped debug lines through one shared instance. Each line goes to standard output,
 * then either to a log file on the first device root or, when file logging is off, as a new record
 * in a record store. A file write failure turns file logging off, so later lines fall back to the
 * record store.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Logs to the console and to a file on the phone when enabled, otherwise to the RMS store.
 * This allows easily debugging on a phone.
 */
public final class Logger
{
	private int level = 1;
	private static Logger instance = new Logger();
	private long startTime = System.currentTimeMillis();
	private Writer logWriter;
	private boolean fileLoggingEnabled = false;

	public static void log(String msg)
	{
		logAt(msg, 1);
	}

	private static void logAt(String msg, int level)
	{
		instance.write(msg, level);
	}

	private void write(String msg, int level)
	{
		// Lines whose level is below the threshold are dropped; log uses level 1, which passes the
		// default threshold of 1.
		if (this.level > level)
		{
			return;
		}

		String line = timestamp() + " - " + msg;

		System.out.println(line);

		if (fileLoggingEnabled)
		{
			try
			{
				getWriter().write(line + "\n");
				getWriter().flush();
			}
			catch (Throwable e) 
			{
				e.printStackTrace();
				// Turning this off sends every later line to the record store instead of retrying
				// the file.
				fileLoggingEnabled = false;
			}
		}
		else
		{
			RecordStore store = null;

			try
			{
				// Opens the store named log, creating it if needed, adds one record per line and
				// closes it again on every call.
				store = RecordStore.openRecordStore("log", true);

				byte[] data = line.getBytes();

				store.addRecord(data, 0, data.length);
				store.closeRecordStore();
			}
			catch(RecordStoreException rse)
			{
				rse.printStackTrace();
				try
				{
					if (store != null)
					{
						store.closeRecordStore();
					}
				}
				catch(RecordStoreException e)
				{
				}
			}			
		}
	}

	private Writer openLogFile() throws IOException
	{
		Writer out = null;

		try
		{
			FileConnection fc = (FileConnection) Connector.open("file:///"+
																FileSystemRegistry.listRoots().nextElement()+
																"/jwt.log",
																Connector.READ_WRITE);

			// Deletes any earlier file, so each run starts a fresh log.
			if(fc.exists())
			{
				fc.delete();
			}
			fc.create();

			out = new OutputStreamWriter(fc.openOutputStream());
		}
		catch(Exception e)
		{
			// log file creation failed, disable it
			fileLoggingEnabled = false;

			// create a nul stream
			out = new OutputStreamWriter(new ByteArrayOutputStream());
		}

		return out;
	}

	private Writer getWriter() throws IOException
	{
		if (logWriter == null)
		{
			// Opened once and reused for every later line.
			logWriter = openLogFile();
		}
 		return logWriter;
 	}

	private String timestamp()
	{
		// Elapsed time since the logger was created, e.g. 3723004 ms gives ms 4, s 3, m 2, h 1,
		// printed unpadded as 1:2:3,4 after the thread name.
		long delta = System.currentTimeMillis() - this.startTime;

		// calculate milliseconds
		long ms = delta % 1000;
		// calculate seconds
		long s = (delta / 1000) % 60;
		// calculate minutes
		long m = ((delta / 1000) / 60) % 60;
		// calculate hours
		long h = (((delta / 1000) / 60) / 60) % 60;

		// mark the calling thread
		return "[" + Thread.currentThread().getName() + "] " 
				+ h + ":" + m + ":" + s + "," + ms;
	}

}
