/*
 * Lazily created singleton that keeps the history of daily MZStats, keyed by yyyy-MM-dd, with each
 * day stored as a serialized file named after its key under STATS_BUCKET_NAME. The first
 * getInstance loads every file into the map. increment switches to today's entry, creating it when
 * absent, then adds to it and rewrites that day's file. getStats returns the live map, and
 * deleteAllStats removes the files and reloads an empty history.
 */
package com.ralrotia.activator.client.android.stats;

import com.ralrotia.activator.client.android.ApplicationEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MZStatsManager implements Serializable{

	private String _currentStatsKey;
	private String _currentStatsFileName;
	private MZStats _currentStats;
	private HashMap<String, MZStats> _statsHistory;
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile MZStatsManager sharedStatsManager;
	
	private MZStatsManager() { }
	
	public static MZStatsManager getInstance(){
		
		if (sharedStatsManager == null){
			synchronized (MZStatsManager.class){
				if (sharedStatsManager == null){
					MZStatsManager statsManager = new MZStatsManager();
					// internalInit runs before the field is assigned, so no caller sees an
					// instance whose history is still null.
					statsManager.internalInit();
					sharedStatsManager = statsManager;
				}
			}
		}
	
		return sharedStatsManager;
	}
	
	private void internalInit(){
		_statsHistory = new HashMap<String, MZStats>();
		File root = new File(ApplicationEx.STATS_BUCKET_NAME);
		File[] list = root.listFiles();

		if (list != null){
			for (File f : list) {
				// A file that fails to read still gets its key, with a null value.
				MZStats _stats = readStats(f.toString());
				// The key is the text after "stats/" in the path, which is the file name when the
				// bucket directory is named stats.
				String[] arr = f.toString().split("stats/");
				_statsHistory.put(arr[1], _stats);
			}
		}
	}
	
	private void initCurrentStats(){
		Date date = new Date();
		String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
		
		// This check runs on every increment, so once the date changes a new day's entry and file
		// are started; until then the cached entry is reused.
		if (_currentStats == null || !dateString.equals(_currentStatsKey)){
			
			_currentStatsKey = dateString;
			_currentStatsFileName = ApplicationEx.STATS_BUCKET_NAME+"/"+dateString;

			_currentStats = _statsHistory.get(_currentStatsKey);
			if (_currentStats == null){
				_currentStats = new MZStats(0, null, 0, 0, 0);
				_statsHistory.put(_currentStatsKey, _currentStats);
			}
		}
	}
	
	public void increment(int type, int value, String surveyName){

		initCurrentStats();
		_currentStats.increment(type, value, surveyName);
		// The whole day's object is rewritten after each increment; a write failure is only
		// printed, and the count stays in memory.
		writeStats();
	}
	
	private MZStats readStats(String fullPath) {
		
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(fullPath);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			MZStats _stats = (MZStats) in.readObject();
			in.close();
			fileIn.close();
			return _stats;
			
		} catch (Exception e) { 
		  e.printStackTrace();
		} finally {
			if (fileIn != null) try { fileIn.close(); } catch (Exception ignored) { }
		}
		
		// Any error while opening, reading or casting ends here with null.
		return null;
	}

	private void writeStats() {

		FileOutputStream fileOut = null;
		try{
			fileOut = new FileOutputStream(_currentStatsFileName);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(_currentStats);
			out.close();
			fileOut.close();
		}catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if (fileOut != null) try { fileOut.close(); } catch (Exception ignored) { }
		}
	}
	
	public HashMap<String, MZStats> getStats(){
		return _statsHistory;
	}
	
	public MZStats getStatsForToday(){
		// Stays null until the first increment after loading or after deleteAllStats.
		return _currentStats;
	}

	public void deleteAllStats(){
		String[] res = new File(ApplicationEx.STATS_BUCKET_NAME).list();
		if (res != null){
			for (int i =0; i< res.length; i++){
				String fileName = res[i];
				File file = new File(ApplicationEx.STATS_BUCKET_NAME+"/"+fileName);
				if (file.exists())
					file.delete();
			}
		}
		// Clearing both fields makes the next increment build a fresh entry for today.
		_currentStats = null;
		_currentStatsKey = null;
		// Reloads from the now empty directory into a new map, so a map obtained earlier from
		// getStats no longer reflects the history.
		internalInit();
	}
	
}
