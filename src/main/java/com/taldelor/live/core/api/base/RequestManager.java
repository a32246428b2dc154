/*
 * Submits each request to a cached thread pool, which reuses idle threads and starts new ones when
 * all of them are busy.
 */
package com.taldelor.live.core.api.base;

import com.taldelor.live.core.utils.TaldelorLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on worker threads, never on the caller's.
 */
public class RequestManager {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public void execute(ApiRequest request, String tag) {
        TaldelorLog.d("RequestManager", "execute " + tag);
        executor.submit(request);
    }
}
