/*
 * Sends the "[MELLARIA]" logback logger to a size-rolled file in the app's files directory, and
 * keeps its level in preferences. initLogFileLocation should run first; until then every path uses
 * a fixed fallback directory. startLogToDisk saves the level, rebuilds the file appender, then
 * turns on disk writing in Logs; stopLogToDisk turns it off and detaches the appenders. Level
 * names and Level objects map both ways, with info as the default. The alarm helpers schedule
 * stopping and sending the log at begin time plus length, and sendLogFile passes the sending to
 * LogSendFileService.
 */
package mellaria.mobi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import java.io.File;

import org.slf4j.LoggerFactory;

import mellaria.mobi.Prefs;
import mellaria.mobi.services.LogSendFileService;

public class LogUtils {
	private final static String TAG = "[UTILS][LOGUTILS]";

	/**
	 * Stays null until initLogFileLocation succeeds, and goes back to null if it throws.
	 */
	private static String logFileLocation = null;
	@SuppressLint("SdCardPath")
	private final static String LOG_FILE_LOCATION_FALLBACK = "/data/data/mellaria.mobi/files/";
	private final static String fileName = "mellaria.log";
	/**
	 * %i is replaced by the roll index 1..2. On disk that gives mellaria.log, mellaria.1.log
	 * and mellaria.2.log, roughly 3 x 2MB at most.
	 */
	private final static String rollingFileName = "mellaria.%i.log";
	/**
	 * Parsed by logback's FileSize; the active file rolls over once it reaches this size.
	 */
	private final static String logMaxFileSize = "2MB";
	private final static String fileAppenderName = "FILE_LOGGER";
	public final static String loggerName = "[MELLARIA]";
	
	//Rolled files are numbered by these indices, next to the active log file.
	//Keep this in mind when deleting log files by name....
	private final static int rollingMinIndex = 1;
	private final static int rollingMaxIndex = 2;
	
	/**
	 * Both the fallback and the initialized value end in "/", so file names can be appended
	 * directly.
	 */
	public static String getLogFilePath() {
		if (logFileLocation == null) {
			return LOG_FILE_LOCATION_FALLBACK;
		} else {
			return logFileLocation;
		}
	}
	
	public static String getLogFileLocation() {
		return getLogFilePath() + fileName;
	}
	
	public static String getRollingLogFileLocation() {
		return getLogFilePath() + rollingFileName;
	}
	
	public static void initLogFileLocation(Context context) {
		try {
			// The trailing slash is needed because getLogFileLocation concatenates the file name
			// without a separator.
			logFileLocation = context.getFilesDir().getAbsolutePath() + "/";
			Logs.warn(TAG, "[initLogFileLocation] path initialized to: " + logFileLocation);
		} catch (Exception e) {
			Logs.warn(TAG, "[initLogFileLocation] exception: " + e.toString());
			logFileLocation = null;
		}
	}


	
	/**
	 * Case-insensitive, and anything unrecognised falls back to INFO. For example "Warn" gives
	 * WARN, while "verbose", null or "" give INFO.
	 */
	private static Level getLogLevelFromString(String logLevel) {
		Level result = Level.INFO;
		if (!StringUtils.isNullOrEmpty(logLevel)) {
			logLevel = logLevel.toLowerCase();
			if (logLevel.equals("debug")) {
				result = Level.DEBUG;
			} else if (logLevel.equals("info")) {
				result = Level.INFO;
			} else if (logLevel.equals("warn")) {
				result = Level.WARN;
			} else if (logLevel.equals("error")) {
				result = Level.ERROR;
			}
		}
		return result;
	}
	
	/**
	 * Inverse of getLogLevelFromString. Null and any other level, such as TRACE, map to "info", so
	 * only these four names are ever stored.
	 */
	private static String getStringFromLogLevel(Level logLevel) {
		String result = "info";
		if (logLevel != null) {
			if (logLevel == Level.DEBUG) {
				result = "debug";
			} else if (logLevel == Level.INFO) {
				result = "info";
			} else if (logLevel == Level.WARN) {
				result = "warn";
			} else if (logLevel == Level.ERROR) {
				result = "error";
			}
		}
		return result;

	}

	public static Level getLogLevel(Context context)
	{
		// A missing or empty preference is read as "info".
		String logLevel = Prefs.getString(context, Prefs.LOG_TO_DISK_LEVEL);
		if (StringUtils.isNullOrEmpty(logLevel)) {
			logLevel = "info";
		}
		return getLogLevelFromString(logLevel);
	}
	public static void setLogLevel(final Context context, final String logLevel)
	{
		// Goes through the Level so the stored preference is canonical; "DEBUG" is saved as
		// "debug".
		Level level = getLogLevelFromString(logLevel);
		setLogLevel(context, level);

	}
	private static void setLogLevel(final Context context, final Level logLevel)
	{
		String stringLevel = getStringFromLogLevel(logLevel);
		Logs.debug(TAG, "[setLogLevel] Setting log level to [" + stringLevel + "]");
		// Saved before the logger changes because restartLogToDisk reads the level back from this
		// preference, not from its caller.
		SharedPrefs.editString(context, Prefs.LOG_TO_DISK_LEVEL, stringLevel);
		LoggerContext log = (LoggerContext)LoggerFactory.getILoggerFactory();
		Logger myLogger = log.getLogger(loggerName);
		
		myLogger.setLevel(logLevel);
	}
	


	public static void startLogToDisk(Context context, String logLevel) {
		Level level = getLogLevelFromString(logLevel);
		startLogToDisk(context, level);
	}
	public static void startLogToDisk(Context context, Level logLevel) {
		// This order matters: the level must be stored before startLogToDisk, since the rebuilt
		// appender's logger takes its level from preferences.
		setLogLevel(context, logLevel);
		startLogToDisk(context);
	}
	public static void startLogToDisk(Context context) {
		Logs.info(TAG, "[startLogToDisk] location: " + getLogFileLocation());
		
		// The appender is in place before Logs is told to write to disk.
		restartLogToDisk(context);
		
		Logs.setWriteLogsToDisk(true);
		
		Logs.info(TAG, "[startLogToDisk] done");
	}
	
	private static void restartLogToDisk(Context context) {
		Logs.info(TAG, "[restartLogToDisk]");
		
		LoggerContext log = (LoggerContext)LoggerFactory.getILoggerFactory();

		// Stopping and starting resets the whole logback context, not just this logger. Appenders
		// are then detached so this logger ends up with only the new file appender.
		log.stop();
		log.start();
		Logger myLogger = log.getLogger(loggerName);
		myLogger.detachAndStopAllAppenders();

		PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(log);
		// Each line holds milliseconds since the context started, a timestamp, the thread, a
		// padded level, the logger name shortened to 35 characters, and the message.
		encoder.setPattern("[%-6relative] %d{yy-MM-dd_HH:mm:ss.SSS} [%thread] %-5level %logger{35} - %msg%n");
		encoder.start();


		RollingFileAppender<ILoggingEvent> rfAppender = new RollingFileAppender<ILoggingEvent>();
		rfAppender.setContext(log);
		rfAppender.setFile(getLogFileLocation());
		rfAppender.setName(fileAppenderName);

		// With indices 1..2, a rollover deletes mellaria.2.log, renames mellaria.1.log to
		// mellaria.2.log and renames the active file to mellaria.1.log.
		FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
		rollingPolicy.setContext(log);
		// The parent link tells the policy which active file to rename.
		rollingPolicy.setParent(rfAppender);
		rollingPolicy.setFileNamePattern(getRollingLogFileLocation());
		rollingPolicy.setMinIndex(rollingMinIndex);
		rollingPolicy.setMaxIndex(rollingMaxIndex);
		rollingPolicy.start();

		// Standard logback size trigger, set to the 2MB limit.
		SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
		triggeringPolicy.setMaxFileSize(logMaxFileSize);
		triggeringPolicy.start();

		// Encoder and policies are started before the appender, and the appender is started before
		// it is attached, so it is ready when events arrive.
		rfAppender.setEncoder(encoder);
		rfAppender.setRollingPolicy(rollingPolicy);
		rfAppender.setTriggeringPolicy(triggeringPolicy);
		rfAppender.start();

		// Reads the level just persisted by setLogLevel, or the earlier saved one when restarting.
		Level logLevel = getLogLevel(context);
		myLogger.setLevel(logLevel);
		myLogger.addAppender(rfAppender);
		Logs.info(TAG, "[restartLogToDisk] done");
	}
	


	public static void stopLogToDisk() {
		Logs.info(TAG, "[stopLogToDisk]");
		// Disk writing is turned off before the context is stopped.
		Logs.setWriteLogsToDisk(false);
		
		LoggerContext log = (LoggerContext)LoggerFactory.getILoggerFactory();
		// Stopping resets the context; detaching the appenders also stops them, which closes the
		// log file.
		log.stop();
		
		Logger myLogger = log.getLogger(loggerName);
		myLogger.detachAndStopAllAppenders();
		
		Logs.info(TAG, "[stopLogToDisk] done");
	}


	

	
	public static void sendLogFile(Context context, boolean deleteFileWhenSent, boolean autoSendFromLoggingDone) {
		Intent intent = new Intent(context, LogSendFileService.class);
		// LogSendFileService reads these two extras.
		intent.putExtra("auto_send_when_logging_done", autoSendFromLoggingDone);
		intent.putExtra("delete_file_when_sent", deleteFileWhenSent);

		
		Logs.info(TAG, "[sendLogFile] autoSendFromLoggingDone: " + autoSendFromLoggingDone + ", deleteFileWhenSent: " + deleteFileWhenSent);
		context.getApplicationContext().startService(intent);
	}
	
	/**
	 * Returns true only when the file existed and File.delete succeeded. A missing file or any
	 * exception gives false.
	 */
	public static boolean deleteLogFile(Context context, String fileLocation) {
		boolean result = false;
		try {
			File file = new File(fileLocation);
	
			Logs.info(TAG, "[deleteLogFile] checking to delete file [" + fileLocation + "].."); 
			if (file.exists()) {
				Logs.info(TAG, "[deleteLogFile] file exists.. deleting");
				result = file.delete();
				Logs.info(TAG, "[deleteLogFile] file exists.. deleted");
			}
		} catch (Exception e) {
			Logs.error(TAG, "[deleteLogFile] exception: " + e.toString()); 
		}
		return result;
	}

	/**
	 * Activate a reminder alarm to send the log file. Sends a pending alarm
	 * broadcast to activate in the future!
	 * 
	 * @param context
	 *            Context
	 */
	public static void activateLogSendFileReminder(Context context) {
		Logs.debug(TAG, "[activateLogSendFileReminder] Activating log file send alarm.");
		long log_time_begin = Prefs.getLong(context.getApplicationContext(), Prefs.LOG_TO_DISK_TIME_BEGIN);
		long log_time_length = Prefs.getLong(context.getApplicationContext(), Prefs.LOG_TO_DISK_TIME_LENGTH);
		// End time is begin plus length, in the stored units; begin 1,000 with length 500 fires
		// the alarm at 1,500.
		long log_time_end = log_time_begin + log_time_length;
		
		// The flags are set before the alarm is armed, and the sent flag is cleared so the coming
		// send is treated as pending.
		SharedPrefs.editBoolean(context, Prefs.ALARM_SEND_LOG_FILE_ENABLED, true);
		SharedPrefs.editBoolean(context, Prefs.LOG_FILE_SENT, false);

		AlarmUtils.activateAlarm(context, AlarmUtils.AlarmType.SEND_LOG_FILE, log_time_end);
	}
	
	public static void activateLoggingStopAlarm (Context context) {
		Logs.debug(TAG, "[activateLoggingStopAlarm] Activating logging stop alarm.");
		long log_time_begin = Prefs.getLong(context.getApplicationContext(), Prefs.LOG_TO_DISK_TIME_BEGIN);
		long log_time_length = Prefs.getLong(context.getApplicationContext(), Prefs.LOG_TO_DISK_TIME_LENGTH);
		long log_time_end = log_time_begin + log_time_length;
		
		SharedPrefs.editBoolean(context, Prefs.ALARM_STOP_LOGGING_ENABLED, true);

		// Uses the same begin-plus-length end time as the send reminder.
		AlarmUtils.activateAlarm(context, AlarmUtils.AlarmType.STOP_LOGGING, log_time_end);
	}

	/**
	 * Exposes the window bounds for code that locates rolled files by index, such as
	 * mellaria.1.log.
	 */
	public static int getRollingMinIndex() {
		return rollingMinIndex;
	}

	public static int getRollingMaxIndex() {
		return rollingMaxIndex;
	}
}
