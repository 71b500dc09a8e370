// Stand-in for the com.wlx.common library's request statistics hook: one listener per request, told its outcome and duration.
package com.wlx.common.network.http.handler;

import java.net.URI;

public class RequestStats {

    private static volatile ListenerFactory listenerFactory;

    public static void setListenerFactory(ListenerFactory factory) {
        listenerFactory = factory;
    }

    /**
     * Null when no factory is set.
     */
    public static Listener createListener() {
        ListenerFactory factory = listenerFactory;
        return factory != null ? factory.createListener() : null;
    }

    public interface ListenerFactory {

        Listener createListener();
    }

    public interface Listener {

        void onSuccess(URI uri, long duration);

        void onFailure(URI uri, long duration, int errorCode, Throwable err);
    }
}
