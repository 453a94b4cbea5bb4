/*
 * A static logging facade that sends each message to Android logcat at one of four levels, each
 * level switched by its own flag, and can also append it to a text file on external storage.
 * Tagged overloads put the shared base tag in front of the caller's tag for logcat, and untagged
 * ones use the base tag alone. Every public method then passes its text to the three-argument
 * writeLogIntoFile. That method opens the file, rotates it at 10 MB, appends one entry and closes
 * it again on each call. All state is held in static flags, so there are no instances.
 */
package com.dalnoro.android.util.log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {

    /**
     * Used as the whole logcat tag by untagged calls and as the prefix of the tag in tagged calls.
     */
    private static final String TAG = "Dalnoro";

    /**
     * Level prefixes are written only into the file line; logcat gets its level from the Log
     * method that is chosen.
     */
    private static final String DEBUG = "DEBUG: ";
    private static final String ERROR = "ERROR: ";
    private static final String INFO = "INFO: ";
    private static final String WARN = "WARN: ";

    /**
     * These switches gate logcat output only; file output is checked on its own in
     * writeLogIntoFile, whatever the level flags are.
     */
    private static boolean IS_DEBUG_LOG = true;
    private static boolean IS_INFO_LOG = true;
    private static boolean IS_ERROR_LOG = true;
    private static boolean IS_WARN_LOG = true;

    /**
     * Master switch for file output; while it is false, writeLogIntoFile returns at once and never
     * touches storage.
     */
    private static boolean SAVE_LOG_IN_FILE = false;

    public static void debug(String msg) {
        if (IS_DEBUG_LOG) {
            Log.d(TAG, msg);
        }
        writeLogIntoFile(DEBUG + msg);
    }

    /**
     * The file line joins the level prefix and the tag, so tag "Net" with "hello" is written as
     * "DEBUG: Net hello " with a trailing space.
     */
    public static void debug(String tag, String msg) {
        if (IS_DEBUG_LOG) {
            Log.d(composeTag(tag), msg);
        }
        writeLogIntoFile(DEBUG + tag, msg);
    }

    private static String composeTag(String tag) {
        // Example: tag "Net" becomes the logcat tag "Dalnoro Net".
        return TAG + " " + tag;
    }

    /**
     * Logcat gets the full stack trace from Log.d, but the file gets only tr.toString(), which is
     * the exception class and its message.
     */
    public static void debug(String msg, Throwable tr) {
        if (IS_DEBUG_LOG) {
            Log.d(TAG, msg, tr);
        }
        writeLogIntoFile(DEBUG + msg, tr);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (IS_DEBUG_LOG) {
            Log.d(composeTag(tag), msg, tr);
        }
        writeLogIntoFile(DEBUG + tag, msg, tr);
    }

    public static void warning(String msg) {
        if (IS_WARN_LOG) {
            Log.w(TAG, msg);
        }
        writeLogIntoFile(WARN + msg);
    }

    public static void warning(String tag, String msg) {
        if (IS_WARN_LOG) {
            Log.w(composeTag(tag), msg);
        }
        writeLogIntoFile(WARN + tag, msg);
    }

    public static void warning(String msg, Throwable tr) {
        if (IS_WARN_LOG) {
            Log.w(TAG, msg, tr);
        }
        writeLogIntoFile(WARN + msg, tr);
    }

    public static void warning(String tag, String msg, Throwable tr) {
        if (IS_WARN_LOG) {
            Log.w(composeTag(tag), msg, tr);
        }
        writeLogIntoFile(WARN + tag, msg, tr);
    }

    public static void error(String msg) {
        if (IS_ERROR_LOG) {
            Log.e(TAG, msg);
        }
        writeLogIntoFile(ERROR + msg);
    }

    public static void error(String tag, String msg) {
        if (IS_ERROR_LOG) {
            Log.e(composeTag(tag), msg);
        }
        writeLogIntoFile(ERROR + tag, msg);
    }

    public static void error(String msg, Throwable tr) {
        if (IS_ERROR_LOG) {
            Log.e(TAG, msg, tr);
        }
        writeLogIntoFile(ERROR + msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (IS_ERROR_LOG) {
            Log.e(composeTag(tag), msg, tr);
        }
        writeLogIntoFile(ERROR + tag, msg, tr);
    }

    public static void inform(String msg) {
        if (IS_INFO_LOG) {
            Log.i(TAG, msg);
        }
        writeLogIntoFile(INFO + msg);
    }

    public static void inform(String tag, String msg) {
        if (IS_INFO_LOG) {
            Log.i(composeTag(tag), msg);
        }
        writeLogIntoFile(INFO + tag, msg);
    }

    public static void inform(String msg, Throwable tr) {
        if (IS_INFO_LOG) {
            Log.i(TAG, msg, tr);
        }
        writeLogIntoFile(INFO + msg, tr);
    }

    public static void inform(String tag, String msg, Throwable tr) {
        if (IS_INFO_LOG) {
            Log.i(composeTag(tag), msg, tr);
        }
        writeLogIntoFile(INFO + tag, msg, tr);
    }

    /**
     * Appends the specified string to the file
     *
     * @param data
     */
    private static void writeLogIntoFile(String tag, String data) {
        writeLogIntoFile(tag, data, null);
    }

    /**
     * With the empty tag the written line begins with a space, so inform("hi") writes " INFO: hi
     * ".
     */
    private static void writeLogIntoFile(String data) {
        writeLogIntoFile("", data, null);
    }


    private static void writeLogIntoFile(String data, Throwable tr) {
        writeLogIntoFile("", data, tr);
    }

    /**
     * Appends the specified string to the file
     * Have limit on file == 10 MB
     *
     * @param data
     */
    private static void writeLogIntoFile(String tag, String data, Throwable tr) {
        // When the file is already 10 MB or larger it is deleted and recreated, so older entries
        // are lost and not kept in an archive.
        if (SAVE_LOG_IN_FILE) {
            // Open file
            File root = Environment.getExternalStorageDirectory();
            // The folder PF_LOG is made at the root of external storage, and mkdir creates only
            // this last level.
            File dir = new File(root.getAbsolutePath() + File.separator + "PF_LOG");
            if (!dir.isDirectory()) {
                dir.mkdir();
            }

            try {
                // This is checked again because mkdir can fail; that case becomes an IOException
                // caught below, so a logging call never throws at its caller.
                if (dir.isDirectory()) {
                    File logFile = new File(dir, "dalnoro.log");
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    } else if (logFile.length() >= 10 * 1024 * 1024) { // 10 MB
                        logFile.delete();
                        logFile.createNewFile();
                    }
                    //BufferedWriter for performance, true to set append to file flag
                    BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                    String tStr = (tr != null) ? tr.toString() : "";
                    // A line break is written before each entry, so the file starts with an empty
                    // line and the last entry has no newline after it.
                    buf.newLine();
                    buf.write(tag + " " + data + " " + tStr);
                    buf.close();
                } else {
                    //if unable to create directory on SD card
                    throw new IOException("Unable to create directory PF_LOG. Maybe the SD card is not mounted?");
                }
            } catch (IOException e) {
                // File errors only go to the standard error stack trace, and the log message
                // itself is dropped.
                e.printStackTrace();
            }
        }
    }
}
