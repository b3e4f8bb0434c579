/*
 * Shows a read-only list of the per-day counters held by MZStatsManager, newest day first.
 * onCreate builds all the text rows once through addStats and only then wraps them in an
 * ArrayAdapter, so the list does not change while the screen stays open. Each row starts with the
 * day rewritten from yyyy-MM-dd to "MMM d, yyyy", then the survey total, a count for each survey
 * name, and only those photo, signature and video counts that are above zero. The done view closes
 * the activity.
 */
package com.ralrotia.activator.client.android.stats;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotia.activator.client.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocalStatsActivity extends Activity {
	
	private ListView mListView = null;
	private List<String> mListItems;

	private ArrayAdapter<String> adapter;
	
	private TextView buttonDone;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.local_stats);
		mListView = (ListView)findViewById(R.id.local_stats_list);
		// The list must exist before addStats fills it and before the adapter wraps it.
		mListItems = new ArrayList<String>();
		addStats();
		adapter = new ArrayAdapter<String>(this,
				R.layout.local_stats_list_item,
				mListItems);
		mListView.setAdapter(adapter);	
		
		buttonDone = (TextView)findViewById(R.id.button_done);
		buttonDone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LocalStatsActivity.this.finish();
			}	
		});
	}

	private void addStats(){
		HashMap<String, MZStats> stats = MZStatsManager.getInstance().getStats();
		List<String> dates = new ArrayList<String>(stats.keySet());
		// Keys are yyyy-MM-dd strings, so sorting them as text also sorts them by day, and
		// reversing puts the latest day first.
		Collections.sort(dates);
		Collections.reverse(dates);
		for (String key: dates){
			String formattedDate = "";
		    // If a key does not parse, formattedDate stays empty and the row starts directly with
		    // the line break.
		    try {
		        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		        Date date = inFormat.parse(key);
		        SimpleDateFormat outFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
		        formattedDate = outFormat.format(date);
		    } catch (ParseException e) {
		    	e.printStackTrace();
		    }
			
			// readStats returns null for a file it cannot read, and internalInit still stores that
			// key, so such days produce no row.
			if (stats.get(key) != null){
				String text = formattedDate + "\r\n\tSurveys: "+stats.get(key).getSurveys();
				// the per-survey map stays null until a survey has been counted
				if (stats.get(key).getSurveysByName() != null){
					List<String> surveysKeySet = new ArrayList<String>(stats.get(key).getSurveysByName().keySet());
					// Survey names are listed in alphabetical order under the total.
					Collections.sort(surveysKeySet);
					for(String surveyName : surveysKeySet){ 
						String text_survey = surveyName + ": " + String.valueOf(stats.get(key).getSurveysByName().get(surveyName));
						text += ("\r\n\t\t" + text_survey);
					}
				}
				
				// Zero counts are left out so a day with only surveys shows only survey lines.
				if (stats.get(key).getPhotos() >0){
					text += "\r\n\tPhotos: "+stats.get(key).getPhotos();
				}
				if (stats.get(key).getSignatures() >0){
					text += "\r\n\tSignatures: "+stats.get(key).getSignatures();
				}
				if (stats.get(key).getVideos() >0){
					text += "\r\n\tVideos: "+stats.get(key).getVideos();
				}
				mListItems.add(text);
			}
			
		}
	}
}
