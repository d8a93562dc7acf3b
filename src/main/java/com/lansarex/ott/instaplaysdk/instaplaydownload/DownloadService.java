/*
 * Downloads one episode per intent over HTTP, AES/CTR-encrypts each chunk and appends it to a
 * device file, resuming from the bytes already on disk. IntentService runs downloadEpisode on its
 * worker thread, while a separate HandlerThread takes cancel, progress, network and pause messages
 * through the static handler and flips flags the download loop polls. Progress, failures and
 * completion are posted to the main thread, where DownloadSupervisor receives them. The handler
 * thread must have prepared its looper before getUICommunicationHandler returns anything but null.
 */
package com.lansarex.ott.instaplaysdk.instaplaydownload;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DownloadService extends IntentService {
	public static final String TAG = "DownloadService";
	public static final String WORKER_THREAD_NAME = TAG + "_THREAD";

	public static final String EPISODE_DOWNLOAD_SERVICE_INTENT_SD_CARD_PATH_KEY = "deviceFilepath";
	public static final String EPISODE_DOWNLOAD_SERVICE_INTENT_ADAPTIVE_URL_KEY = "adaptiveUrl";
	public static final String EPISODE_DOWNLOAD_SERVICE_INTENT_CONTENT_ID_KEY = "contentId";

	/**
	 * Message what codes understood by the UICommunicationThread handler.
	 */
	public static final int CANCEL_DOWNLOAD = 1;
	public static final int GET_DOWNLOAD_PROGRESS = 2;
	public static final int NOTIFY_NETWORK_STATUS = 3;
	public static final int NOTIFY_PAUSE = 4;

	/**
	 * Appending stream for the device file; it is closed at each progress step and reopened lazily
	 * by the next chunk, and mIsOutputStreamOpen says whether it is live.
	 */
	private FileOutputStream mDeviceFileOutputStream;
	boolean mIsOutputStreamOpen;
	private long total, lenghtOfFile;
	/**
	 * Written by the download thread and read when progress is published; mContentLength is the
	 * full file size, that is the bytes on disk plus the bytes still to fetch.
	 */
	private volatile long mContentLength, mProgress;
	private InputStream urlConnInputStream;
	/**
	 * Id of the download in progress, or null when idle; the handler thread reads it to ignore
	 * messages that arrive while nothing is running.
	 */
	private volatile String mContentId;

    /**
     * Cancel flags keyed by content id, set from the handler thread and removed once a cancelled
     * download has deleted its file.
     */
    private ConcurrentHashMap<String, Boolean> mapIsCanceled;
	
	private UICommunicationThread uiCommunicationThread;
	/**
	 * Static so callers can reach the handler without a service reference; null until the looper
	 * is prepared and again after onDestroy.
	 */
	private static Handler mUiCommunicationHandler;

	private Handler mUiHandler;
	
	private DownloadNetworkLock mDownloadNetworkLock;
	/**
	 * Set by NOTIFY_PAUSE on the handler thread and reset at the start of each download.
	 */
	private boolean isPaused = false;
	
	private SharedPreferences mPref;

    private static class SimpleCrypto {

        /**
         * Encrypts one chunk with a fresh cipher, so every chunk starts its counter at the same
         * IV; CTR without padding returns exactly as many bytes as it is given.
         */
        private static byte[] encrypt(byte[] key, byte[] ivkey,
                                      byte[] clear) throws Exception {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

            IvParameterSpec iv = new IvParameterSpec(ivkey);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            return cipher.doFinal(clear);
        }
    }

	public DownloadService() {
		super(WORKER_THREAD_NAME);
		// Asks for the intent to be redelivered if the process dies mid-download; on redelivery
		// the resume offset is taken from the partial file.
		setIntentRedelivery(true);

		mDownloadNetworkLock = new DownloadNetworkLock();
	}

	/**
	 * Returns null before the handler thread has started its looper or after the service is
	 * destroyed, so callers must check.
	 */
	public static Handler getUICommunicationHandler() {
		return mUiCommunicationHandler;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // All of these must exist before any intent is handled, because the download loop and the
        // handler thread both use them.
        mapIsCanceled = new ConcurrentHashMap<>();
		mUiHandler = new Handler(getMainLooper());
		uiCommunicationThread = new UICommunicationThread("UICommunicationHandlerThread");
		uiCommunicationThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Clears the static handler first so no new messages reach a thread that is quitting.
		mUiCommunicationHandler = null;
		uiCommunicationThread.quit();
		mUiHandler = null;
        super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Sets the current id before the download starts, so the handler thread treats messages as
		// addressed to a live download.
		mContentId = intent.getStringExtra(EPISODE_DOWNLOAD_SERVICE_INTENT_CONTENT_ID_KEY);
		downloadEpisode(intent.getStringExtra(EPISODE_DOWNLOAD_SERVICE_INTENT_SD_CARD_PATH_KEY),
				intent.getStringExtra(EPISODE_DOWNLOAD_SERVICE_INTENT_ADAPTIVE_URL_KEY));
	}

	private void downloadEpisode(String deviceFilePath, String... adaptiveUrl) {

        // A local copy, so that the content-length runnable still reports the right id after
        // mContentId is cleared.
        final String contentId;

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Fields are per download; the service object serves one intent after another, so they are
        // reset here.
        total = 0;
        isPaused = false;

        urlConnInputStream = null;
        mDeviceFileOutputStream = null;

        boolean localInputStreamCanceled = false;
        int status = 0;
        boolean cleanUp = true;
        long offset = 0;

        contentId = mContentId;

        while (true) {
            try {
                // The AES key and IV are random, made on the first download and kept in the
                // preferences, so every stored file (and a partial one that resumes) stays readable
                if (!mPref.contains("skey")) {
                    byte[] random = new byte[24];
                    new SecureRandom().nextBytes(random);
                    // 24 random bytes give 32 Base64 characters with no padding, split into a
                    // 16-character key and a 16-character IV, each 16 bytes once encoded as UTF-8,
                    // which AES-128 and its IV need.
                    String keys = Base64.encodeToString(random, Base64.NO_WRAP);
                    mPref.edit().putString("skey", keys.substring(0, 16)).putString("ivkey", keys.substring(16)).commit();
                }
                String secretKey = mPref.getString("skey", "");
                String IVKey = mPref.getString("ivkey", "");

                byte[] iv = null, skey = null;

                try {
                    iv = IVKey.getBytes("UTF-8");
                    try {
                        skey = secretKey.getBytes("UTF-8");

                        // Writes the same key and IV back to the preferences on the main thread,
                        // ahead of other queued work.
                        mUiHandler.postAtFrontOfQueue(new Runnable() {

                            @Override
                            public void run() {
                                SharedPreferences.Editor editor = mPref.edit();
                                editor.putString("ivkey", IVKey);
                                editor.putString("skey", secretKey);
                                editor.commit();

                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // stays 0 if the file length cannot be read
                offset = 0;
                // Because CTR output matches input length, the encrypted file length equals the
                // plaintext bytes already fetched and can serve directly as the range start.
                offset = DownloadFileLock.getFileLength(deviceFilePath);

                URL connUrl = new URL(adaptiveUrl[0]);
                URLConnection connection = connUrl.openConnection();
                // An open-ended range asks only for the bytes after those stored, for example
                // bytes=8192- when 8192 are on disk.
                connection.setRequestProperty("Range", "bytes=" + offset
                        + "-");
                connection.connect();
                // read as a long, so a file over 2 GB keeps its length; -1 when none is sent
                String length = connection.getHeaderField("Content-Length");
                mContentLength = lenghtOfFile = length == null ? -1 : Long.parseLong(length);
                // The header gives only the remaining bytes, so the stored part is added to get
                // the full size reported to the supervisor.
                mContentLength += offset;
                final long contentLength = mContentLength;
                mUiHandler.postAtFrontOfQueue(new Runnable() {

                    @Override
                    public void run() {
                        DownloadSupervisor.INSTANCE.setContentLength(contentId, contentLength);
                    }
                });

                // Splits the full size into 60 steps, so progress is published about 60 times; for
                // 6,000,000 bytes a step is 100,000 bytes.
                double bytesPerStep = mContentLength / 60.0;
                if (lenghtOfFile == -1) {
                    // with no length nothing can be checked, so the download fails
                    status = 1;
                } else if (lenghtOfFile < 4096) {
                    // Under one chunk left is counted as complete without reading the body, and
                    // status stays 0, so it ends as a success.
                    mProgress = mContentLength;
                } else {
                    InputStream input = urlConnInputStream = connection
                            .getInputStream();
                    long expectedFileSize;
                    // Rounds the remaining length up to a whole number of chunks with integer
                    // division; 10,000 remaining gives (9999/4096)+1 = 3 chunks, so 12,288.
                    expectedFileSize = (long) (Math
                            .floor(((lenghtOfFile - 1) / 4096) + 1) * 4096);
                    byte data[] = new byte[4096];
                    int count;
                    // Starts the step counter at the resume point, so a resumed download does not
                    // publish at once for bytes already stored.
                    long nexttime = (long) (offset / bytesPerStep);

                    mIsOutputStreamOpen = false;

                    while ((count = input.read(data, 0, data.length)) != -1) {

                        // Polled once per read; a cancel flag set for this id ends the loop and
                        // later deletes the file.
                        Boolean IsLocalInputStreamCanceled = mapIsCanceled.get(mContentId);
                        if (IsLocalInputStreamCanceled!=null) {
                            localInputStreamCanceled = IsLocalInputStreamCanceled;
                        }
                        if (localInputStreamCanceled) {
                            break;
                        }
                        // A short read is topped up to a full 4096-byte chunk while at least a
                        // chunk is still expected, so chunk boundaries do not depend on how the
                        // network splits the data; only the last chunk may be shorter.
                        if (count < 4096) {
                            if ((expectedFileSize - total) >= 4096) {
                                do {
                                    int more = input.read(data, count, 4096 - count);
                                    if (more == -1) {
                                        break;
                                    }
                                    count += more;
                                } while (count != 4096);
                            }
                        }

                        total += count;

                        // Copies just the bytes read, so the final short chunk is not padded with
                        // stale data from the buffer.
                        byte[] cryptedData = SimpleCrypto.encrypt(skey, iv, Arrays.copyOf(data, count));

                        // Reopens the file in append mode after each step's close, and on the
                        // first chunk.
                        if (!mIsOutputStreamOpen) {
                            mDeviceFileOutputStream = DownloadFileLock
                                    .getOutputStreamForAppend(deviceFilePath);

                            mIsOutputStreamOpen = true;
                        }

                        DownloadFileLock.write(mDeviceFileOutputStream, cryptedData);

                        long downloadPoint = (long) ((total + offset) / bytesPerStep);

                        // Crossing into a new step flushes and closes the file before publishing,
                        // so the reported progress matches bytes on disk.
                        if (downloadPoint > nexttime) {
                            closeOutputStream();

                            mProgress = total + offset;

                            publishProgress();

                            nexttime = downloadPoint;
                        }

                        // A pause blocks here while the network is flagged down, then leaves the
                        // read loop; execution falls through to the normal close and break, so the
                        // download ends with status 0 and is reported as finished.
                        if (isPaused) {
                            mDownloadNetworkLock.waitForNetwork();
                            total = 0;
                            break;
                        }
                    }
                }

            } catch (IOException e) {
                // wait for the network and try again
                mDownloadNetworkLock.waitForNetwork();
                // The next attempt rereads the file length as its offset, so the chunk count
                // starts again from zero.
                total = 0;

                try {
                    closeInputStream();
                } catch (IOException e1) {
                    publishFailure(e1.getMessage() == null ? e1.toString() : e1.getMessage());
                }
                try {
                    closeOutputStream();
                } catch (IOException e1) {
                    publishFailure(e1.getMessage() == null ? e1.toString() : e1.getMessage());
                    if (localInputStreamCanceled) {
                        status = 0;
                    } else {
                        status = 1;
                    }
                }
                if (e instanceof FileNotFoundException) {
                    // an HTTP error status or a file that cannot be written: trying again cannot help
                    publishFailure(e.getMessage() == null ? e.toString() : e.getMessage());
                    status = 1;
                    break;
                }
                // Any other I/O error retries the whole connection, resuming from what reached the
                // disk.
                continue;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage() == null ? e.toString() : e.getMessage());
                e.printStackTrace();
                publishFailure(e.getMessage() == null ? e.toString() : e.getMessage());

                try {
                    closeInputStream();
                } catch (IOException e1) {
                    publishFailure(e1.getMessage() == null ? e1.toString() : e1.getMessage());
                }
                try {
                    closeOutputStream();
                    // Reached only when the close succeeded; failing it here still marks the
                    // download as failed.
                    status = 1;
                } catch (IOException e1) {
                    publishFailure(e1.getMessage() == null ? e1.toString() : e1.getMessage());
                    if (localInputStreamCanceled) {
                        status = 0;
                    } else {
                        status = 1;
                    }
                }
                break;

            } catch (Throwable e) {
                try {
                    closeInputStream();
                } catch (IOException e1) {
                    publishFailure(e1.getMessage() == null ? e1.toString() : e1.getMessage());
                }
                try {
                    closeOutputStream();
                } catch (IOException e1) {
                    publishFailure(e1.getMessage() == null ? e1.toString() : e1.getMessage());
                }
                // Errors are rethrown after the streams are released, ending the intent without
                // publishing finish.
                throw e;
            }

            try {
                closeInputStream();
            } catch (IOException e) {
                publishFailure(e.getMessage() == null ? e.toString() : e.getMessage());
            }
            try {
                closeOutputStream();
            } catch (IOException e) {
                publishFailure(e.getMessage() == null ? e.toString() : e.getMessage());
                if (localInputStreamCanceled) {
                    status = 0;
                } else {
                    status = 1;
                }
            }
            // A download that ends without an exception leaves the retry loop here.
            break;
        }

        // Cancellation deletes the partial file and drops the flag so a later download of the same
        // id is not cancelled at once.
        if (localInputStreamCanceled) {
            mapIsCanceled.remove(mContentId);
            onCancelled(deviceFilePath);
        }

        mProgress = total + offset;
        if (!localInputStreamCanceled && status == 0) {
            publishProgress();
        }

        // The finish flag is false only for an uncancelled success; cancelled or failed downloads
        // report true.
        publishFinish(!localInputStreamCanceled && status == 0 ? false : cleanUp);

        mContentId = null;
	}
	
	private void closeOutputStream() throws IOException {
		try {
			// Flushing only when open avoids closing a stream that a step close has already
			// released.
			if (mDeviceFileOutputStream != null && mIsOutputStreamOpen) {
				DownloadFileLock.flushClose(mDeviceFileOutputStream);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Reset even if the close throws, so the next chunk opens a new stream rather than
			// reusing a broken one.
			mIsOutputStreamOpen = false;
			mDeviceFileOutputStream = null;
		}
	}

	private void closeInputStream() throws IOException {
		try {
			if (urlConnInputStream != null) {
				urlConnInputStream.close();
			}
		} catch (IOException e) {
			throw e;
		} finally {
			urlConnInputStream = null;
		}
	}
	
	protected void onCancelled(String deviceFilePath) {
		DownloadFileLock.deleteDeviceFile(deviceFilePath);
	}

	private void publishProgress() {
		publishProgress(DownloadProgress.PROGRESS, null);
	}
	
	private void publishFailure(String message) {
		publishProgress(DownloadProgress.FAILED, message);
	}

	private void publishFinish(boolean cleanUp) {
		publishProgress(DownloadProgress.FINISHED, String.valueOf(cleanUp));
	}

	private void publishProgress(final DownloadProgress progressStatus, final String extraParam) {
        // Snapshots the volatile fields on the calling thread, so the main-thread runnable reports
        // the values of this moment rather than later ones.
        final String contentId = mContentId;
        final long contentLength = mContentLength;
        final long progress = mProgress;
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				DownloadSupervisor.INSTANCE.onDownloadProgress(contentId,
						progressStatus, contentLength, progress, extraParam);
			}
		});
	}

	private class UICommunicationThread extends HandlerThread {

		private Handler mHandler;

		UICommunicationThread(String name) {
			super(name);
		}

		protected void onLooperPrepared() {
			super.onLooperPrepared();
			mHandler = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Messages that arrive with no download running are dropped, including cancels
					// and progress requests.
					if (mContentId == null || mContentId.isEmpty()) {
						return;
					}
					switch (msg.what) {
					case CANCEL_DOWNLOAD:
                        // Only sets a flag; the download thread acts on it at its next read.
                        mapIsCanceled.put((String) msg.obj,true);
						break;
					case GET_DOWNLOAD_PROGRESS:
						// Progress for an id other than the running one is handed to the
						// supervisor's pending-download table on the main thread.
						if (!msg.obj.equals(mContentId)) {
							final Message uiMsg = mUiHandler.obtainMessage(
									GET_DOWNLOAD_PROGRESS, msg.obj);
							mUiHandler.postAtFrontOfQueue(new Runnable() {

								@Override
								public void run() {
									DownloadSupervisor.INSTANCE
											.handleUsingPendingDownloadTable(uiMsg);
								}
							});
						} else {
							publishProgress();
						}
						break;
					case NOTIFY_NETWORK_STATUS:
						// msg.obj must be a Boolean that is true when the network is down, which
						// makes waitForNetwork block.
						mDownloadNetworkLock.notifyNetworkDown((boolean)msg.obj);
						break;
					case NOTIFY_PAUSE:
						// Without a break this is the last case, so nothing else runs after it.
						isPaused = true;

					}
				}
			};
			// Published only after the handler exists, which is why the static getter can return
			// null early on.
			mUiCommunicationHandler = mHandler;
		}

	}

	public interface DownloadProgressListener {
		public void onDownloadProgress(DownloadProgress progressStatus,
				long contentLength, long progress, String extraParam);
	}

	public interface AppDownloadProgressListener {
		public void onDownloadProgress(String contentID,
				DownloadProgress progressStatus, long contentLength,
				long progress, String extraParam);
	}

	/**
	 * Monitor that holds the download thread while the network is reported down; it is false at
	 * start, so waiting returns at once.
	 */
	private class DownloadNetworkLock {
		
		private boolean isNetworkDown;

		private synchronized void notifyNetworkDown(boolean networkDown) {
			isNetworkDown = networkDown;
			notifyAll();
		}
		
		public synchronized void waitForNetwork() {
			while (isNetworkDown) {
				try {
					// Interrupts are swallowed and the loop checks the flag again, so only
					// notifyNetworkDown(false) releases the waiter.
					wait();
				} catch (InterruptedException e) {

				}
			}
		}
	}

}
