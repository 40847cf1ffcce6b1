/*
 * Logback size trigger that rolls the active file once it reaches the configured maximum, and logs
 * the length and limit on each check.
 */
package mellaria.mobi.utils;

import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.File;

public class LogSizeBasedTriggeringPolicy<E> extends
		SizeBasedTriggeringPolicy<E> {

	public LogSizeBasedTriggeringPolicy() {
	}

	public boolean isTriggeringEvent(File activeFile, E event) {
		// Uses >=, so a file exactly at the limit rolls.
		boolean bool = activeFile.length() >= FileSize.valueOf(getMaxFileSize()).getSize();
		Logs.debug("LogSizeBasedTriggeringPolicy bool: " + bool + ", activeFile.length: " + activeFile.length() + ", getMaxFileSize()).getSize(): " + FileSize.valueOf(getMaxFileSize()).getSize());
		return bool;
	}
}
