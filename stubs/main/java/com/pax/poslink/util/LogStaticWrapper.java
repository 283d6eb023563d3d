// Stand-in for the card-terminal library's log access: the default log is java.util.logging.
package com.pax.poslink.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogStaticWrapper {

    public interface ILog {
        void e(String message);

        void v(String message);
    }

    private static final ILog log = new ILog() {
        private final Logger logger = Logger.getLogger("POSLink");

        @Override
        public void e(String message) {
            logger.severe(message);
        }

        @Override
        public void v(String message) {
            logger.log(Level.FINEST, message);
        }
    };

    public static ILog getLog() {
        return log;
    }
}
