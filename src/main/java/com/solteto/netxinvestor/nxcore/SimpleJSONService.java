package com.solteto.netxinvestor.nxcore;

import android.os.Handler;

import app.container.JsonRequestTask;
import app.container.ServiceHandler;
import app.core.framework.service.impl.ServiceRequest;

/**
 * A service whose requests run as JsonRequestTask, on offline and network bodies of one shape.
 */
public class SimpleJSONService extends ServiceHandler {

    @Override
    public void sendRequest(ServiceRequest request, Handler handler) {
        new JsonRequestTask(this, request, handler).run();
    }

    @Override
    public void sendRequestAsync(ServiceRequest request, Handler handler) {
        (new Thread(new JsonRequestTask(this, request, handler))).start();
    }

    /**
     * Trims the body and wraps a top-level array as {"items": [...]}, so that every body is a JSON
     * object. Null stays null.
     */
    public String preprocessResponse(String json) {
        if (json == null) return null;
        json = json.trim();
        if (json.startsWith("[")) {
            json = "{\"items\":" + json + "}";
        }
        return json;
    }
}
