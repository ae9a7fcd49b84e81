/* Stand-in for the SDK's message catalogs: a message text with {0} placeholders, logged through
 * java.util.logging at the level its constant's prefix names (ERR, WRN, MSG/INF, DBG). */
package MITI.messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface Message {

	String name();

	String getText();

	default String getMessage(Object... arguments) {
		return MessageFormat.format(getText(), arguments);
	}

	default void log(Object... arguments) {
		log(null, arguments);
	}

	default void log(Throwable throwable, Object... arguments) {
		Level level = Level.SEVERE;
		if (name().startsWith("WRN")) {
			level = Level.WARNING;
		} else if (name().startsWith("MSG") || name().startsWith("INF")) {
			level = Level.INFO;
		} else if (name().startsWith("DBG")) {
			level = Level.FINE;
		}
		Logger logger = Logger.getLogger("MITI");
		if (logger.isLoggable(level)) {
			logger.log(level, getMessage(arguments), throwable);
		}
	}
}
