/*
 * Runs a background download of tunes: starting at appData.tuneIndex, it gets each tune's PNG
 * image, from local storage if the file is present and otherwise over HTTPS from baseUrl, and then
 * its text, and appends both to the shared NotificationConfig lists. onCreate builds the worker
 * thread, and onStartCommand starts it if it is not alive. The thread alternates downloadImage and
 * saveTune, advancing tuneIndex and pausing a second after each tune. The first failure sends a
 * final refresh broadcast and stops the service. The fields downloading, retryCount and sslContext
 * are shared by these methods; most errors clear downloading, and some reset sslContext so that
 * the next call builds it again.
 */
package com.quanolix.tune;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.quanolix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadTuneInfo extends Service {

	private NotificationConfig appData;

	private Thread downloadThread;
	private Handler mainHandler;
	private final String logTag = this.getClass().getName();

	private String baseUrl = "https://media.example/tunes/";

	private boolean downloading = true;
	/**
	 * Reset only when the worker thread starts, so the limit of three attempts covers all timeouts
	 * in a run, not each tune.
	 */
	private int retryCount;
	/**
	 * Built on first use by downloadImage or saveTune, and set back to null after general
	 * exceptions so that a fresh one is made on the next call.
	 */
	private SSLContext sslContext = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			appData = NotificationConfig.getInstance();
			createDownloadThread();
			mainHandler = new Handler(Looper.getMainLooper());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		Log.d(logTag, "DownloadAppInfo onDestroy called");
		// The worker loop checks this field for null after each tune, so clearing it ends the loop
		// once the current tune is finished.
		downloadThread = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A thread can be started only once: a running thread is left alone, and starting a
			// finished one throws IllegalThreadStateException, which the catch below logs.
			if (!downloadThread.isAlive())
				downloadThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The system recreates the service after killing it.
		return START_STICKY;
	}

	private void createDownloadThread() {
		downloadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap;

				try {
					downloading = true;
					retryCount = 0;
					while (downloading) {
						bitmap = downloadImage(appData.tuneIndex);
						// A tune whose text could not be stored ends the run like a missing image,
						// and stays the next tune to fetch.
						if (bitmap != null && saveTune(bitmap, "" + appData.tuneIndex)) {
							Log.d(logTag, "Tune isDownloadingTune: " + appData.tuneIndex);
							appData.tuneIndex++;
							pause(1000);
						} else {
							sendRefreshBroadcast(true);
							downloading = false;
							Log.d(logTag, "Stop Self is called");
							stopSelf();
						}
						// Set to null by onDestroy.
						if (downloadThread == null) {
							downloading = false;
						}
					}
				} catch (Exception e) {
					// An exception escaping the loop ends the thread, and the next request gets a
					// new TLS context.
					sslContext = null;
					e.printStackTrace();
				}
			}
		});
	}

	private void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private Bitmap downloadImage(int tuneNumber) {
		Bitmap bitmap = null;
		String urlTuneImg = "";
		try {
			// Passing null to init uses the platform's default key managers, trust managers and
			// random source.
			if (sslContext == null) {
				try {
					sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, null, null);
				} catch (NoSuchAlgorithmException e) {
					downloading = false;
					e.printStackTrace();
				} catch (KeyManagementException e) {
					downloading = false;
					e.printStackTrace();
				}
			}
			// The local file tuneFolder/<n>/<n>.png is used before any network request. For tune 7
			// that is .../7/7.png.
			File file = new File(Environment.getExternalStorageDirectory() + appData.tuneFolder + "/" + tuneNumber, tuneNumber + ".png");
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			} else {
				// For tune 12 this requests baseUrl followed by 12/12.png.
				urlTuneImg = baseUrl + tuneNumber + "/" + tuneNumber + ".png";
				Log.d(logTag, "DailyTune URL_TuneImg : " + urlTuneImg);
				URL myFileUrl = new URL(urlTuneImg);
				HttpsURLConnection connection = (HttpsURLConnection) myFileUrl.openConnection();
				connection.setSSLSocketFactory(sslContext.getSocketFactory());
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				connection.connect();
				byte[] imageBytes = readStream(connection.getInputStream());
				Log.d(logTag, "iStream byte: " + imageBytes.length);
				// decodeByteArray returns null for bytes that are not an image, and the loop
				// treats that as the end of the run.
				bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			}
		} catch (SocketTimeoutException e) {
			Log.d(logTag, "SocketTimeoutException image downloading: " + urlTuneImg);
			// Recursion shares the count: the first two timeouts in a run retry, and the third
			// returns the null bitmap.
			retryCount++;
			if (retryCount < 3)
				return downloadImage(tuneNumber);
		} catch (MalformedURLException e) {
			downloading = false;
			Log.e(logTag, "MalformedURLException downloadImage:" + e);
			e.printStackTrace();
		} catch (IOException e) {
			downloading = false;
			Log.e(logTag, "IOException downloadImage:" + e);
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			downloading = false;
			Log.e(logTag, "OutOfMemoryError downloadImage:" + e);
			e.printStackTrace();
		} catch (Exception e) {
			downloading = false;
			Log.e(logTag, "Exception downloadImage:" + e);
			sslContext = null;
			e.printStackTrace();
		} catch (Throwable e) {
			Log.d(logTag, "Throwable downloadImage:" + e);
			e.printStackTrace();
			retryCount++;
			if (retryCount < 3)
				return downloadImage(tuneNumber);
		}
		return bitmap;
	}

	/**
	 * @return true when the tune was added to the lists
	 */
	private boolean saveTune(Bitmap bitmap, String tuneNumber) {
		String text = "";
		if (sslContext == null) {
			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, null, null);
			} catch (NoSuchAlgorithmException e) {
				downloading = false;
				e.printStackTrace();
			} catch (KeyManagementException e) {
				downloading = false;
				e.printStackTrace();
			}
		}
		try {
			// When hasTune reports the tune as known, the text request is skipped and addTune
			// receives an empty text.
			boolean exist = appData.hasTune(tuneNumber, bitmap);

			if (!exist) {
				URL myFileUrl = new URL(baseUrl + tuneNumber + "/" + tuneNumber + ".txt");
				HttpsURLConnection connection = (HttpsURLConnection) myFileUrl.openConnection();
				connection.setSSLSocketFactory(sslContext.getSocketFactory());
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);

				connection.connect();
				StringBuilder content = new StringBuilder();
				// The text is UTF-8, as the tune store writes and reads it back.
				try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
					for (; ; ) {
						int ch = reader.read();
						if (ch == -1)
							break;
						content.append((char) ch);
					}
				}

				text = content.toString();

				// texts, images and tuneDownloaded each get one entry here, which keeps them
				// aligned by position for each new tune.
				appData.texts.add(text.trim());
				appData.images.add(bitmap);
				File file = new File(Environment.getExternalStorageDirectory() + appData.tuneFolder + "/" + tuneNumber, tuneNumber + ".mp3");
				appData.tuneDownloaded.add(false);
				if (file.exists()) {
					// The position is the tune number itself, so the lists are expected to hold
					// one entry per tune, counted from 0.
					appData.tuneDownloaded.set(Integer.parseInt(tuneNumber), true);
				}

				appData.addTune(bitmap, tuneNumber, text.trim());
			} else {
				appData.addTune(bitmap, tuneNumber, "");
			}
			appData.tuneIcons.add(R.drawable.play);
			appData.unlockIcons.add(R.drawable.unlock);
			// tuneIndex has not yet been advanced here, so saving tune 20 sends true and saving
			// tune 21 sends false.
			sendRefreshBroadcast(appData.tuneIndex % 10 == 0);
			Log.e(logTag, text);
			return true;
		} catch (SocketTimeoutException e) {
			Log.d(logTag, "TimeoutException AppData downloading: " + tuneNumber);
			retryCount++;
			// The retry uses appData.tuneIndex, which still holds the tune being saved because the
			// loop advances it only after success.
			if (retryCount < 3)
				return saveTune(bitmap, "" + appData.tuneIndex);
		} catch (MalformedURLException e) {
			downloading = false;
			e.printStackTrace();
		} catch (IOException e) {
			downloading = false;
			e.printStackTrace();
		} catch (Exception e) {
			downloading = false;
			sslContext = null;
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Receivers read isRefreshPlanner; the loop passes true when the run stops.
	 */
	private void sendRefreshBroadcast(boolean finalTune) {
		Intent baseIntent = new Intent();
		baseIntent.putExtra("isRefreshPlanner", finalTune);
		baseIntent.setAction("com.tune.quanolix.intent.action.PROCESS_RESPONSE");
		baseIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(baseIntent);
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, and the finally block closes the stream
	 * even when a read throws.
	 */
	private byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytesRead;
		try {
			while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
				baos.write(buffer, 0, bytesRead);
			}
		} finally {
			is.close();
		}
		baos.flush();
		return baos.toByteArray();
	}

}
