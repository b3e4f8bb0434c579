package IDTech.MSR.uniMag;

import android.content.Context;
import android.util.Log;

/**
 * The <code>LogHelper</code> class is a simple log handler.
 */
public final class LogHelper {
  /**
   * Enabled or disabled on file log.
   */
  private boolean mLogToFileEnabled;
  /**
   * Enabled or disabled verbose log.
   */
  private boolean mVerbose;
  /**
   * The file log helper
   */
  private UniMagLogFileHelper mFileLogger;

  /**
   * Constructor.
   * 
   * @param verbose
   *          enables verbose logging.
   * @param WriteToFile
   *          enables logging to file.
   * @param context
   *          the context used to find the storage path.
   */
  LogHelper(boolean verbose, boolean WriteToFile, Context context) {
    // The file logger is created even when file logging is off, so setEnableSaveLog can turn it on
    // later.
    mLogToFileEnabled = WriteToFile;
    mVerbose = verbose;
    mFileLogger = new UniMagLogFileHelper(Common.getMyStorageFilePath(context));
  }

  /**
   * 
   * Logs a string with a certain id as <code>debug</code>.
   * 
   * @param id
   *          identification string of the code region
   * @param message
   *          the message to display
   */
  public final void debug(String id, String message) {
    // All four Android log levels are gated by the single verbose flag.
    if (mVerbose)
      Log.d(id, message);
  }

  /**
   * 
   * Logs a string with a certain id as <code>info</code>.
   * 
   * @param id
   *          identification string of the code region
   * @param message
   *          the message to display
   */
  public final void info(String id, String message) {
    if (mVerbose)
      Log.i(id, message);
  }

  /**
   * 
   * Logs a string with a certain id as <code>warning</code>.
   * 
   * @param id
   *          identification string of the code region
   * @param message
   *          the message to display
   */
  public final void warning(String id, String message) {
    if (mVerbose)
      Log.w(id, message);
  }

  /**
   * 
   * Logs a message with a certain id as <code>error</code>.
   * 
   * @param id
   *          identification string of the code region
   * @param pMessage
   *          the message to display
   * @param pThrowable
   *          Throwable object
   */
  public final void error(final String id, final String pMessage, final Throwable pThrowable) {
    if (mVerbose)
      Log.e(id, pMessage, pThrowable);
  }

  /**
   * Writes to file only when file logging is on, whatever the verbose setting.
   */
  public final void WriteLog(String message) {
    if (mLogToFileEnabled) {
      mFileLogger.WriteLog(message);

    }
  }

  public void setEnableSaveLog(boolean flag) {
    mLogToFileEnabled = flag;
  }

  public void setVerboseLogging(boolean bVerbose) {
    this.mVerbose = bVerbose;
  }
}
