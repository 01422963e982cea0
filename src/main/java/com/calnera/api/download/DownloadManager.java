/*
 * Process-wide singleton that accepts download requests and reports each result to the listeners
 * waiting on it. A URL with a scheme outside http, https and ftp is handed straight back to its
 * listener as the parsed Uri. Other URLs are wrapped in task entries, put on a priority queue
 * ordered by data format, and served by a RequestQueueThread that ensureThread starts. addPending
 * groups listeners under equal DownloadRequest keys, so one DownloadWorker serves every listener
 * of the same request. A worker reports through deliverResult, then notifyPending, then
 * notifyListener, which either runs the callback at once or posts it through mainHandler. The
 * workers and pending maps are read and changed only while holding the manager's own lock.
 */
package com.calnera.api.download;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calnera.api.Constants;
import com.calnera.api.response.ErrorResult;
import com.calnera.api.util.DefaultUrlResolver;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

public final class DownloadManager implements Constants {

    /**
     * DownloadWorker asks this resolver for the real URL before fetching; setUrlResolver replaces
     * it for all later fetches.
     */
    private UrlResolver urlResolver = new DefaultUrlResolver();
    
    /**
     * Type wildcard: cancelRequests treats it as matching a pending request of any type.
     */
    private static final int ANY_ID = -10000;
    /**
     * Message "what" codes, written by notifyListener and read by dispatch.
     */
    private static final int WHAT_ERROR = 1;
    private static final int WHAT_SUCCESS = 2;
    /**
     * Static and created only once, by the first download call made on a thread that has a Looper;
     * callbacks are then posted to that thread.
     */
    private static CallbackHandler mainHandler = null;
    private static final HashSet REMOTE_SCHEMES = new HashSet();
    private static DownloadManager instance = null;

    UrlResolver getUrlResolver() {
        return urlResolver;
    }

    public void setUrlResolver(UrlResolver urlResolver) {
        this.urlResolver = urlResolver;
    }
    
    /**
     * Maps a DownloadRequest to its running DownloadWorker; there is at most one worker per set of
     * equal requests.
     */
    private final HashMap workers;
    /**
     * Maps a DownloadRequest to a HashSet of PendingRequest, one for each listener and type
     * waiting on it.
     */
    private final HashMap pending;

    private final Context context;

    static {
        REMOTE_SCHEMES.add("http");
        REMOTE_SCHEMES.add("ftp");
        REMOTE_SCHEMES.add("https");
    }

    /**
     * The Context given on the first call is kept for the life of the process; contexts passed
     * later are ignored.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    private DownloadManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                    "Context is null,to get the CacheManager,Context is necessary");
        }
        this.context = context;
        workers = new HashMap();
        pending = new HashMap();
    }

    /**
     * Throws IllegalArgumentException for an empty URL or for one without a scheme, such as
     * "files/a.xml". The locale of the current configuration is captured into the PendingRequest.
     */
    public void download(int type, DownloadRequest request,
            DownloadListener listener) {
        String url = request.url;
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = conf.locale;

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException(
                    "the Download Url is Empty.");
        }

        Uri parsedUri = Uri.parse(url);
        String scheme = parsedUri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            throw new IllegalArgumentException(
                    "the Download Url scheme is Empty.");
        }

        // True on any thread that has a Looper, not only the UI thread.
        boolean onMainThread = Looper.myLooper() != null;
        if (mainHandler == null && onMainThread) {
            mainHandler = new CallbackHandler(this);
        }

        PendingRequest newJob = new PendingRequest(request, locale, type,
                listener, onMainThread);
        if (REMOTE_SCHEMES.contains(scheme.toLowerCase())) {
            enqueueTask(newJob);
        } else {
            // local resources need no download; the Uri goes straight to the listener
            deliverToListener(newJob, parsedUri);
        }
    }

    /**
     * Adds a non-task entry that carries the type, request, listener and flag directly instead of
     * a PendingRequest, then makes sure the queue thread exists.
     */
    public void enqueue(int type, DownloadRequest request,
            DownloadListener listener, boolean onMainThread) {
        QueueEntry newRequest = new QueueEntry(this, false);
        newRequest.type = type;
        newRequest.request = request;
        newRequest.listener = listener;
        newRequest.onMainThread = onMainThread;

        queue.add(newRequest);
        ensureThread();
    }

    /**
     * Same as enqueue, but the entry's request stays null.
     */
    public void enqueueCancel(int type,
            DownloadListener listener, boolean onMainThread) {
        QueueEntry newRequest = new QueueEntry(this, false);
        newRequest.type = type;
        newRequest.listener = listener;
        newRequest.onMainThread = onMainThread;

        queue.add(newRequest);
        ensureThread();
    }

    /**
     * Removes every PendingRequest of this request whose type matches and whose listener is equal,
     * then lets stopWorkerIfIdle decide whether the worker goes. It does nothing if no worker is
     * registered for the request.
     */
    final void cancelRequest(int type, DownloadRequest request,
            DownloadListener listener, boolean stopWorker) {
        if (request == null || listener == null) {
            throw new IllegalArgumentException();
        }
        synchronized (this) {
            DownloadWorker worker = (DownloadWorker) workers.get(request);
            if (worker != null) {
                HashSet requests = (HashSet) pending.get(request);
                if (requests != null) {
                    // The loop iterates over an array copy, so removing from the set inside it
                    // doesn't throw ConcurrentModificationException.
                    PendingRequest[] pendingRequests = new PendingRequest[requests
                            .size()];
                    requests.toArray(pendingRequests);
                    for (PendingRequest pendingRequest : pendingRequests) {
                        if (pendingRequest.type == type
                                && pendingRequest.listener.equals(listener)) {
                            requests.remove(pendingRequest);
                        }
                    }
                }
                stopWorkerIfIdle(request, requests, stopWorker);
            }
        }
    }

    public void cancel(DownloadListener listener, boolean stopWorker) {
        enqueueCancel(ANY_ID, listener, stopWorker);
    }

    public void cancel(DownloadListener listener) {
        enqueueCancel(ANY_ID, listener, false);
    }

    /**
     * Runs in two phases: it first collects the matches into removes while iterating pending, then
     * removes them, so no set is changed while it is being iterated. Example: listener L waits on
     * request A with type 1 and request B with type 2. cancelRequests(ANY_ID, L, true) removes
     * both, and each worker left with no listeners is cancelled. A null listener returns without
     * doing anything.
     */
    final void cancelRequests(int type, DownloadListener listener,
            boolean stopWorker) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            HashMap removes = new HashMap();
            DownloadRequest request = null;
            HashSet items = null;
            Iterator iterator = pending.values().iterator();
            while (iterator.hasNext()) {
                for (PendingRequest pending : (HashSet<PendingRequest>) iterator.next()) {
                    if ((ANY_ID == type || pending.type == type)
                            && listener.equals(pending.listener)) {
                        request = pending.request;
                        items = (HashSet) removes.get(request);
                        if (items == null) {
                            items = new HashSet();
                        }
                        items.add(pending);
                    }
                }
                if (items != null) {
                    removes.put(request, items);
                }
                // Reset after each set, so a later set with no match is not stored again under the
                // previous request.
                items = null;
            }

            items = null;
            for (DownloadRequest requestRemove : (Set<DownloadRequest>) removes.keySet()) {
                items = (HashSet) pending.get(requestRemove);
                if (items != null) {
                    for (PendingRequest removedOne : (HashSet<PendingRequest>) removes
                            .get(requestRemove)) {
                        items.remove(removedOne);
                    }
                }
                // Called for every request that had a match; it returns early when other listeners
                // still wait.
                stopWorkerIfIdle(requestRemove, items, stopWorker);
            }
        }
    }

    private void enqueueTask(PendingRequest job) {
        QueueEntry newRequest = new QueueEntry(this, true);
        newRequest.task = job;
        queue.add(newRequest);

        ensureThread();
    }

    /**
     * Duplicate registrations collapse, because PendingRequest equality covers all its identifying
     * fields. A worker is created and started only when none exists for an equal request, so
     * identical concurrent downloads share one fetch.
     */
    void addPending(PendingRequest pending) {
        DownloadRequest request = pending.request;
        HashSet set = null;
        DownloadWorker worker;
        synchronized (this) {
            set = (HashSet) this.pending.get(request);
            if (set == null) {
                set = new HashSet();
                this.pending.put(request, set);
            }
            set.add(pending);

            worker = (DownloadWorker) workers.get(request);
            if (worker == null) {
                worker = new DownloadWorker(context, this, request,
                        pending.locale);
                workers.put(request, worker);
                worker.start();
            }
        }
    }

    /**
     * Callers hold the manager lock. The pending entry is always dropped, but the worker is
     * cancelled and forgotten only when stopWorker is true. Otherwise it keeps running, and
     * notifyPending later finds no set and notifies nobody.
     */
    private void stopWorkerIfIdle(DownloadRequest request, HashSet requests,
            boolean stopWorker) {
        if (requests != null && requests.size() > 0) {
            return;
        }
        DownloadWorker worker = (DownloadWorker) workers.get(request);
        if (worker != null && stopWorker) {
            worker.cancel();
            workers.remove(request);
        }
        pending.remove(request);
    }

    /**
     * Both overloads forward to notifyPending in the same way.
     */
    void deliverResult(DownloadRequest request, Object payload, Locale locale) {
        notifyPending(request, payload);
    }

    void deliverResult(DownloadRequest request, Object payload) {
        notifyPending(request, payload);
    }

    private void deliverToListener(PendingRequest pending, Object payload) {
        notifyListener(pending, payload);
    }

    /**
     * A non-null payload that isn't an ErrorResult becomes a success. Null or an ErrorResult
     * becomes an error, so a null payload reaches onError with a null error. The message is posted
     * when the request came from a Looper thread and mainHandler exists. Otherwise it is
     * dispatched at once on the calling thread and recycled.
     */
    private void notifyListener(PendingRequest pending, Object payload) {
        if (pending.listener == null) {
            return;
        }

        int what = WHAT_ERROR;
        if (payload != null && !(payload instanceof ErrorResult)) {
            pending.result = payload;
            what = WHAT_SUCCESS;
        } else {
            pending.error = (ErrorResult) payload;
        }
        // With mainHandler null the message has no target, which is fine because the else branch
        // dispatches it directly.
        Message message = Message.obtain(mainHandler, what, pending);
        if (pending.onMainThread && mainHandler != null) {
            message.sendToTarget();
        } else {
            dispatch(message);
            message.recycle();
        }
    }

    /**
     * Every listener is notified while holding the lock. The finally drops the pending set and the
     * worker entry even if a listener throws, so the next equal request starts a fresh worker.
     */
    private void notifyPending(DownloadRequest request, Object payload) {
        HashSet requests = null;
        synchronized (this) {
            try {
                requests = (HashSet) pending.get(request);
                if (requests == null) {
                    return;
                }
                for (PendingRequest pending : (HashSet<PendingRequest>) requests) {
                    notifyListener(pending, payload);
                }
            } finally {
                removeRequest(request, false);
                workers.remove(request);
            }

        }
    }

    private void removeRequest(DownloadRequest request, boolean stopWorker) {
        if (stopWorker) {
            DownloadWorker worker = (DownloadWorker) workers.get(request);
            if (worker != null) {
                worker.cancel();
                workers.remove(request);
            }
        }
        pending.remove(request);
    }

    /**
     * Runs on the mainHandler thread for posted messages, or on the caller's thread otherwise;
     * unknown codes are ignored.
     */
    void dispatch(Message message) {
        PendingRequest pending = (PendingRequest) message.obj;
        switch (message.what) {
        case WHAT_SUCCESS:
            pending.listener.onComplete(pending.type, pending.request,
                    pending.result);
            break;
        case WHAT_ERROR:
            pending.listener.onError(pending.type, pending.request,
                    pending.error);
            break;
        default:
            break;
        }
    }

    /**
     * DataFormat to Integer priority, shared with TaskExecutor and read by PriorityComparator.
     */
    static HashMap priorities = TaskExecutor.PRIORITIES;
    private static final Comparator QUEUE_ORDER = new PriorityComparator();
    /**
     * PriorityBlockingQueue hands out its least element first, so entries with a lower priority
     * number leave first; 10 is only the initial capacity.
     */
    final PriorityBlockingQueue queue = new PriorityBlockingQueue(10,
            QUEUE_ORDER);

    Thread workerThread = null;
    
    /**
     * Synchronizes on queue rather than on the manager, so concurrent enqueues create at most one
     * thread. workerThread is never reset here.
     */
    private void ensureThread() {
        synchronized (queue) {
            if (workerThread == null) {
                workerThread = new RequestQueueThread(this);
                workerThread.start();
            }
        }
    }
}
