/*
 * Appends timestamped lines of text to a log file in a directory given at construction. The file
 * name is fixed once from the current day of month, hour, minute and second. Each WriteLog call
 * then reopens that file, writes at its end and closes it, logging any I/O failure instead of
 * throwing.
 */
package IDTech.MSR.uniMag;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class UniMagLogFileHelper {
	
	private String mLogFilename = null;
	private static final String TAG = "IDT";
	private String mSaveLogFilePath = null;
		
 	UniMagLogFileHelper(String sdCardPath)
	{
		mSaveLogFilePath = sdCardPath ;
		initialize();
	}
	
	public void initialize() {
		Calendar cal = Calendar.getInstance();
		
		int m_HH = cal.get(Calendar.HOUR_OF_DAY);
		int m_dd = cal.get(Calendar.DATE);
		int m_mm = cal.get(Calendar.MINUTE);
		int m_ss = cal.get(Calendar.SECOND);
		
		// For day 5 at 14:07:09 this gives Log_5_14_7_9.txt, with no zero padding and no month or
		// year in the name.
		mLogFilename = mSaveLogFilePath + File.separator + String.format("Log_%d_%d_%d_%d.txt", m_dd,m_HH,m_mm,m_ss);
	}

	public void WriteLog(String mLogEntry) {
		Calendar cal = Calendar.getInstance();
		
		int m_HH = cal.get(Calendar.HOUR_OF_DAY);
		int m_dd = cal.get(Calendar.DATE);
		int m_mm = cal.get(Calendar.MINUTE);
		int m_ss = cal.get(Calendar.SECOND);
			
		// The prefix, such as T_5_14_7_9:, is joined to the entry with no space.
		String mCurrentDateTime = String.format("T_%d_%d_%d_%d:",m_dd,m_HH,m_mm,m_ss);
		RandomAccessFile file = null;
        try {
        	file = new RandomAccessFile(mLogFilename, "rw");
        	
        	// append to the end of the existing log
        	final long length = file.length();
        	// Seeking to the current length makes "rw" mode append instead of overwriting from
        	// offset zero.
        	file.seek(length);
            // writeBytes writes only the low eight bits of each char.
            file.writeBytes(mCurrentDateTime + mLogEntry + "\r\n");
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "Problem opening log file.", e1);

    	} catch (IOException e1) {
            Log.e(TAG, "Problem writing to log file.", e1);
    	} finally {
        	if (null != file) {
                try {
    				file.close();
    			} catch (IOException e1) {
    	            Log.e(TAG, "Problem closing log file.", e1);
    			}
        	}

        }
	}
	
}
