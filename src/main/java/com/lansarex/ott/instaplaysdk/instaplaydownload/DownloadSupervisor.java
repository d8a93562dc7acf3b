/*
 * Tracks downloads run by DownloadService and keeps them in the PendingDownloadTable database.
 * setupDownload writes a record to the database and to an in-memory cache. startPendingDownloads
 * reads the stored rows in queue order and starts the service for each id not already cached. The
 * service's progress callbacks update the stored progress, notify that download's listeners and
 * remove the record once it finishes. Pause, cancel and progress requests reach the service as
 * Handler messages. setContext or setupDownload must run before the database or preference
 * methods, since those use the stored mContext.
 */
package com.lansarex.ott.instaplaysdk.instaplaydownload;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadSupervisor implements DownloadService.AppDownloadProgressListener {

    private static final String TAG = "DownloadSupervisor";

    /**
     * The constructor is private, so every caller shares this instance, its cache and the
     * listeners held there.
     */
    public static final DownloadSupervisor INSTANCE = new DownloadSupervisor();

    /**
     * Set by setContext and setupDownload; every database and preference call in this class goes
     * through it.
     */
    Context mContext;

    /**
     * Records for downloads set up in this process, keyed by contentId. Listeners live only on
     * these objects; a record read from the database is a separate object with an empty listener
     * list.
     */
    private Map<String, PendingDownloadTable> pdtCache = new HashMap<String, PendingDownloadTable>();

    private DownloadSupervisor() {

    }

    public void startPendingDownloads(Context context) {

        // Rows come back lowest queue ordinal first, so services start in queue order; a null
        // result ends the method.
        List<PendingDownloadTable> pendingDownloads = PendingDownloadTable.getTableByDownloadQueueOrdinal(context);
        if (pendingDownloads == null)
            return;
        for (PendingDownloadTable pendingDownload : pendingDownloads) {
            // An id already in the cache is running in this process and is not restarted; if its
            // stored row is marked canceled, its file and row are removed instead.
            if (pdtCache.get(pendingDownload.getContentId()) == null) {
                // The cache entry must exist before the service starts, because onDownloadProgress
                // drops callbacks for ids it cannot find in the cache.
                setupDownload(context, pendingDownload, pendingDownload.getContentAdaptiveUrl(),
                        pendingDownload.getDeviceFilepath());
                Intent downloadService = new Intent(context.getApplicationContext(), DownloadService.class);
                downloadService.putExtra("contentId", pendingDownload.getContentId());
                downloadService.putExtra("adaptiveUrl", pendingDownload.getContentAdaptiveUrl());
                downloadService.putExtra("deviceFilepath", pendingDownload.getDeviceFilepath());
                context.getApplicationContext().startService(downloadService);
            } else if (pendingDownload.getCanceled()) {
                DownloadFileLock.deleteDeviceFile(pendingDownload.getDeviceFilepath());
                PendingDownloadTable.delete(pendingDownload, mContext);
            }
        }


    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setupDownload(Context context, PendingDownloadTable pendingDownload, String adaptiveUrl, String deviceFilepath) {
        mContext = context;
        // Looks in the cache, then the database, and makes a new object only when neither has the
        // id, so a restart keeps its stored queue ordinal.
        PendingDownloadTable pdt = getPdt(pendingDownload.getContentId());
        if (pdt == null) {
            pdt = new PendingDownloadTable();
        }
        pdt.setContentId(pendingDownload.getContentId());
        pdt.setTitle(pendingDownload.getTitle());
        pdt.setDeviceFilepath(deviceFilepath);
        pdt.setContentAdaptiveUrl(adaptiveUrl);
        // timesStarted counts outstanding starts in this process (a stored count ended with the
        // process that made it); each FINISHED callback takes one off and the record goes away at 0.
        pdt.setTimesStarted((pdtCache.containsKey(pdt.getContentId()) ? pdt.getTimesStarted() : 0) + 1);
        // Only a record with no queue slot yet joins the end of the queue; restarts keep their
        // position. Example: a last ordinal of 7 gives 8, an empty table gives 1.
        if (pdt.getDownloadQueueOrdinal() == 0) {
            PendingDownloadTable pdtLast = PendingDownloadTable.lastByDownloadQueueOrdinal(mContext);
            Long dnloadQueueOrdinal = 1l;
            if (pdtLast != null) {
                dnloadQueueOrdinal = pdtLast.getDownloadQueueOrdinal() + 1;
            }
            pdt.setDownloadQueueOrdinal(dnloadQueueOrdinal);
        }
        // saveData updates the row for this contentId or inserts one; caching afterwards lets
        // listeners attach and progress callbacks find the record.
        PendingDownloadTable.saveData(pdt, mContext);
        pdtCache.put(pdt.getContentId(), pdt);
    }

    /**
     * Uses getPdt, so an id missing from the cache updates only its database row; an unknown id is
     * ignored.
     */
    public void setContentLength(String contentId, Long contentLength) {
        PendingDownloadTable pdt = getPdt(contentId);
        if (pdt == null)
            return;
        pdt.setContentLength(contentLength);
        PendingDownloadTable.saveData(pdt, mContext);
    }

    /**
     * True while a record exists in the cache or the database, including a canceled one that has
     * not yet been removed.
     */
    public boolean isDownloading(String contentId) {
        PendingDownloadTable pdt = getPdt(contentId);
        if (pdt == null) {
            return false;
        }
        return true;
    }

    /**
     * Only cached records accept listeners, so a listener added before setupDownload is dropped
     * silently. Adding the same listener twice registers it twice.
     */
    public void addDownloadProgressListener(String contentId,  DownloadService.DownloadProgressListener listener) {
        PendingDownloadTable pdt = pdtCache.get(contentId);
        if (pdt == null) {
            return;
        }
        List<DownloadService.DownloadProgressListener> listeners = pdt.getListeners();
        listeners.add(listener);
    }

    public void removeDownloadProgressListener(String contentId, DownloadService.DownloadProgressListener listener) {
        pauseDownloadProgressListener(contentId, listener);
    }

    /**
     * Removes one registration of the listener; the download itself keeps running.
     */
    public void pauseDownloadProgressListener(String contentId,  DownloadService.DownloadProgressListener listener) {
        PendingDownloadTable pdt = pdtCache.get(contentId);
        if (pdt == null)
            return;
        List<DownloadService.DownloadProgressListener> listeners = pdt.getListeners();
        if (listeners == null || listeners.isEmpty())
            return;
        listeners.remove(listener);
    }

    /**
     * Re-adds the listener, then asks the service to report progress so the listener gets the
     * current state at once. With no service handler, only the add happens.
     */
    public void resumeDownloadProgressListener(String contentId, DownloadService.DownloadProgressListener listener) {
        addDownloadProgressListener(contentId, listener);
        getDownloadProgress(contentId);
    }

    private void getDownloadProgress(String contentId) {
        Handler h = DownloadService.getUICommunicationHandler();
        if (h != null) {
            Message msg = h.obtainMessage(DownloadService.GET_DOWNLOAD_PROGRESS, contentId);
            h.sendMessage(msg);
        }
    }

    @Override
    public void onDownloadProgress(String contentId, DownloadProgress downloadProgress,  long contentLength,
                                   long downloadProgressBytes, String extraParam) {
        // Callbacks for ids not in the cache are ignored.
        PendingDownloadTable pdt = pdtCache.get(contentId);
        if (pdt == null)
            return;
        pdt.setProgress(downloadProgressBytes);
        PendingDownloadTable.saveData(pdt, mContext);
        // The copy lets a listener remove itself or others during its callback without disturbing
        // this loop.
        List<DownloadService.DownloadProgressListener> listeners = new ArrayList<>();
        listeners.addAll(pdt.getListeners());
        // extraParam must not be null here. Only a finish with a known length counts as
        // downloaded.
        if (!pdt.getDownloaded() && downloadProgress == DownloadProgress.FINISHED
                && extraParam.equals(String.valueOf(false))) {
            pdt.setDownloaded(true);

        }
        if (downloadProgress == DownloadProgress.FINISHED) {
            // Each FINISHED takes one start off the count. Example: two starts and one finish
            // leave 1, so the record stays unless it was marked downloaded.
            pdt.setTimesStarted(pdt.getTimesStarted() - 1);
            if (pdt.getTimesStarted() == 0) {
                pdtCache.remove(contentId);
                PendingDownloadTable.delete(pdt, mContext);

                // When the last start finishes and the stored length is -1, listeners are told
                // FAILED instead of FINISHED.
                if (pdt.getContentLength() == -1l) {
                    downloadProgress = DownloadProgress.FAILED;
                }
            }
            // A completed download is removed even while other starts are still outstanding.
            if (pdt.getDownloaded()) {
                pdtCache.remove(contentId);
                PendingDownloadTable.delete(pdt, mContext);
            }
        }
        for (DownloadService.DownloadProgressListener listener : listeners) {
            // Skips listeners that an earlier callback in this loop removed.
            if (pdt.getListeners().contains(listener))
                listener.onDownloadProgress(downloadProgress, contentLength, downloadProgressBytes, extraParam);
        }

    }

    /**
     * Only cached downloads can be canceled. The flag is saved before the service is told.
     */
    public void cancelDownload(String contentId) {
        PendingDownloadTable pdt = pdtCache.get(contentId);
        if (pdt == null)
            return;
        pdt.setCanceled(true);
        PendingDownloadTable.saveData(pdt, mContext);
        Handler h = DownloadService.getUICommunicationHandler();
        if (h != null) {
            Message msg = h.obtainMessage(DownloadService.CANCEL_DOWNLOAD, contentId);
            h.sendMessage(msg);
        }
    }

    /**
     * Only GET_DOWNLOAD_PROGRESS is handled. A record found only in the database has no
     * listeners, so nothing gets published for it.
     */
    public void handleUsingPendingDownloadTable(Message msg) {
        switch (msg.what) {
            case DownloadService.GET_DOWNLOAD_PROGRESS:
                String contentId = (String) msg.obj;
                PendingDownloadTable pdt = pdtCache.get(contentId);
                if (pdt == null) {
                    pdt = getPdt(contentId);
                }
                if (pdt == null)
                    return;
                publishProgress(pdt);
        }
    }

    /**
     * Reports the stored length and byte count as PROGRESS, with a null extra parameter.
     */
    private void publishProgress(PendingDownloadTable pdt) {
        List<DownloadService.DownloadProgressListener> listeners = pdt.getListeners();
        if (listeners == null || listeners.isEmpty())
            return;
        for (DownloadService.DownloadProgressListener listener : listeners)
            listener.onDownloadProgress(DownloadProgress.PROGRESS, pdt.getContentLength(), pdt.getProgress(), null);
    }

    /**
     * Checks the cache first, then the database; a database hit is not added to the cache. More
     * than one row for a contentId throws.
     */
    private PendingDownloadTable getPdt(String contentId) {
        PendingDownloadTable pdt = pdtCache.get(contentId);
        if (pdt != null) {
            return pdt;
        }
        List<PendingDownloadTable> pdts = PendingDownloadTable.findByField("contentId", contentId, mContext);
        if (pdts == null || pdts.isEmpty())
            return null;
        if (pdts.size() != 1)
            throw new RuntimeException("Lansarex app internal error - EpisodeDownloaSupervisor - More than one PendingDownloadTable record for episode contentId");
        return pdts.get(0);
    }

    /**
     * Reads the key and IV strings from the default shared preferences and passes their UTF-8
     * bytes to EncryptionKeys, IV first. Every Java platform must support UTF-8, so the catch does
     * not run.
     */
    public EncryptionKeys getEncryptionKeys() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String skey = prefs.getString("skey", "");
        String ivKey = prefs.getString("ivkey", "");
        byte[] ivb = new byte[0];
        byte[] skeyb = new byte[0];
        try {
            ivb = ivKey.getBytes("UTF-8");
            skeyb = skey.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new EncryptionKeys(ivb, skeyb);

    }

    /**
     * Only messages the service; the cache, the database and the listeners stay as they are here.
     */
    public void pauseDownload(String contentId) {
        Handler h = DownloadService.getUICommunicationHandler();
        if (h != null) {
            Message msg = h.obtainMessage(DownloadService.NOTIFY_PAUSE, contentId);
            h.sendMessage(msg);
        }
    }

}
