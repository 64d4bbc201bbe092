// Stand-in for the platform's log factory: hands out loggers that write through java.util.logging
// (to stderr by default), named after the class.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        return new JulLog(Logger.getLogger(name));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        private JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String msg) {
            logger.log(Level.INFO, msg);
        }

        @Override
        public void warn(String msg) {
            logger.log(Level.WARNING, msg);
        }

        @Override
        public void warn(String msg, Throwable t) {
            logger.log(Level.WARNING, msg, t);
        }

        @Override
        public void error(String msg) {
            logger.log(Level.SEVERE, msg);
        }

        @Override
        public void error(String msg, Throwable t) {
            logger.log(Level.SEVERE, msg, t);
        }

        @Override
        public void error(Throwable t) {
            logger.log(Level.SEVERE, t == null ? null : t.getMessage(), t);
        }

        @Override
        public void debug(String msg) {
            logger.log(Level.FINE, msg);
        }

        @Override
        public boolean isWarnEnabled() {
            return logger.isLoggable(Level.WARNING);
        }

        @Override
        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }
    }
}
