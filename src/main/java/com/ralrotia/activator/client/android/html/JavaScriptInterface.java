package com.ralrotia.activator.client.android.html;

/**
 * Bridge that a WebView page calls as "Android". result stores a value, exit ends the screen with
 * it, cancel ends without it, and playAudio plays a sound file after a delay in seconds.
 */
public interface JavaScriptInterface
{
	void playAudio(String fileName, int delay);

	void result(String value);

	void exit();

	void cancel();
}
