/*
 * A producer calls addByteArray from any thread to queue a buffer under a file name built from the
 * device and recording settings. run, on this thread, takes the buffers in arrival order and
 * writes each to its file.
 */
package com.zallatia.unimag.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes recorded auto-config audio to external storage, one raw PCM file per setting:
 * UniMagAutoConfig/manufacturer_model_inputFreq_audioBuf_readBuf_outputFreq_baud.pcm. It stops
 * when no chunk came for 2 seconds.
 */
public class SaveWorker extends Thread {

	private static final String LOG_TAG = "AutoConfig";

	private String manufacturer;
	private String model;
	/**
	 * The only state shared between the adding thread and run; the queue is unbounded, so add
	 * never blocks.
	 */
	private LinkedBlockingQueue<Chunk> queue = new LinkedBlockingQueue<Chunk>();

	private static class Chunk {
		byte[] data;
		String fileName;
	}

	public SaveWorker(String manufacturer, String model) {
		this.manufacturer = manufacturer;
		this.model = model;
		setName("SaveWorker");
	}

	public void addByteArray(byte[] buffer, int frequency, int audioBufferSize, int readBufferSize,
			int outputFrequency, int baudRate) {
		Chunk chunk = new Chunk();
		// The buffer is queued as given, not copied, so the caller must not refill it before it is
		// written.
		chunk.data = buffer;
		chunk.fileName = manufacturer + "_" + model + "_" + frequency + "_" + audioBufferSize + "_"
				+ readBufferSize + "_" + outputFrequency + "_" + baudRate + ".pcm";
		queue.add(chunk);
	}

	@Override
	public void run() {
		File dir = new File(Environment.getExternalStorageDirectory(), "UniMagAutoConfig");
		dir.mkdirs();
		try {
			Chunk chunk;
			while ((chunk = queue.poll(2, TimeUnit.SECONDS)) != null) {
				// Opened in append mode, so chunks with the same settings, and files left from
				// earlier runs, build up in one file.
				FileOutputStream out = new FileOutputStream(new File(dir, chunk.fileName), true);
				try {
					out.write(chunk.data);
				} finally {
					out.close();
				}
			}
		} catch (InterruptedException e) {
			Log.d(LOG_TAG, "SaveWorker interrupted");
		} catch (IOException e) {
			// An I/O error on any chunk ends the whole worker, not just that file.
			Log.w(LOG_TAG, "SaveWorker: " + e.getMessage());
		}
	}
}
