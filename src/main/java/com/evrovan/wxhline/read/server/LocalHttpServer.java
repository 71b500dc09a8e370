/*
 * Routes are registered with get and post and tried in registration order against the request
 * path, so an earlier, broader pattern shadows a later one. The first match's response goes back
 * to HttpServerBase.
 */
package com.evrovan.wxhline.read.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

// Local HTTP server that dispatches each request to the first route whose method and path regex match.
public class LocalHttpServer extends HttpServerBase {

    /**
     * A handler may return null or throw; HttpServerBase turns either into a 500.
     */
    public interface RequestHandler {
        HttpResponse handle(HttpRequestInfo request);
    }

    private static class Route {
        final Method method;
        final Pattern pattern;
        final RequestHandler handler;

        Route(Method method, String regex, RequestHandler handler) {
            this.method = method;
            // The regex is compiled once, when the route is registered, so a bad pattern throws
            // from get or post rather than on each request.
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    /**
     * Copy-on-write, so routes can be added while NanoHTTPD's request threads iterate over the
     * list without a ConcurrentModificationException.
     */
    private final List<Route> routes = new CopyOnWriteArrayList<>();

    public LocalHttpServer(int port) {
        super(port);
    }

    public void get(String regex, RequestHandler handler) {
        routes.add(new Route(Method.GET, regex, handler));
    }

    public void post(String regex, RequestHandler handler) {
        routes.add(new Route(Method.POST, regex, handler));
    }

    @Override
    protected HttpResponse serve(HttpRequestInfo request) {
        for (Route route : routes) {
            // matches() needs the whole path to match; for example "/a" does not match a request
            // for "/a/b". The query string is not part of the path.
            if (route.method == request.getMethod() && route.pattern.matcher(request.getUri()).matches()) {
                return route.handler.handle(request);
            }
        }
        return error(HttpResponse.Status.NOT_FOUND);
    }
}
