package com.solteto.netxinvestor.nxcore;

import android.os.Handler;

import app.container.HtmlRequestTask;
import app.container.ServiceHandler;
import app.core.framework.service.api.ServiceSettings;
import app.core.framework.service.impl.ResultStatus;
import app.core.framework.service.impl.ServiceRequest;

/**
 * A service whose requests fetch HTML and run as HtmlRequestTask. It keeps its settings, and
 * sessionValid holds the last isSessionValid value its task read.
 */
public class SimpleHTMLService extends ServiceHandler {

    public ServiceSettings settings = null;
    public boolean sessionValid = true;

    @Override
    public void configure(ServiceSettings serviceSettings, ResultStatus status) {
        settings = serviceSettings;
        super.configure(serviceSettings, status);
    }

    @Override
    public void sendRequest(ServiceRequest request, Handler handler) {
        new HtmlRequestTask(this, request, handler).run();
    }

    @Override
    public void sendRequestAsync(ServiceRequest request, Handler handler) {
        (new Thread(new HtmlRequestTask(this, request, handler))).start();
    }
}
