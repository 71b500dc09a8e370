package com.evrovan.wxhline.read.server;

import com.evrovan.wxhline.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

// A small HTTP/1.1 server on the loopback address: one thread per connection, one request per connection.
public abstract class HttpServerBase {

    public enum Method {
        GET, POST, HEAD, PUT, DELETE, OPTIONS
    }

    public static class HttpRequestInfo {
        private final Method method;
        private final String uri;
        private final String queryString;
        private final Map<String, String> headers;

        HttpRequestInfo(Method method, String uri, String queryString, Map<String, String> headers) {
            this.method = method;
            this.uri = uri;
            this.queryString = queryString;
            this.headers = headers;
        }

        public Method getMethod() {
            return method;
        }

        /** The path, without the query string. */
        public String getUri() {
            return uri;
        }

        /** The raw query string, or null. */
        public String getQueryString() {
            return queryString;
        }

        /** Header names are lower-cased. */
        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    public static class HttpResponse {

        public enum Status {
            OK(200, "OK"),
            REDIRECT(302, "Found"),
            BAD_REQUEST(400, "Bad Request"),
            NOT_FOUND(404, "Not Found"),
            INTERNAL_ERROR(500, "Internal Server Error");

            private final int code;
            private final String description;

            Status(int code, String description) {
                this.code = code;
                this.description = description;
            }

            public int getCode() {
                return code;
            }
        }

        private final Status status;
        private final String mimeType;
        private final InputStream data;
        private final long length;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public HttpResponse(Status status, String mimeType, InputStream data, long length) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
            this.length = length;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        public Status getStatus() {
            return status;
        }

        void send(OutputStream out) throws IOException {
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(status.code).append(' ').append(status.description).append("\r\n");
            if (mimeType != null) {
                head.append("Content-Type: ").append(mimeType).append("\r\n");
            }
            head.append("Content-Length: ").append(data == null ? 0 : length).append("\r\n");
            head.append("Connection: close\r\n");
            for (Map.Entry<String, String> e : headers.entrySet()) {
                head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            if (data != null) {
                try {
                    byte[] buf = new byte[8192];
                    long left = length;
                    int n;
                    while (left > 0 && (n = data.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
                        out.write(buf, 0, n);
                        left -= n;
                    }
                } finally {
                    data.close();
                }
            }
            out.flush();
        }
    }

    private final int port;
    private volatile ServerSocket serverSocket;

    protected HttpServerBase(int port) {
        this.port = port;
    }

    /** Answers one request. */
    protected abstract HttpResponse serve(HttpRequestInfo request);

    public void start() throws IOException {
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = ss;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket socket = ss.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handleConnection(socket);
                            }
                        }, "LocalHttpServer-conn");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        if (!ss.isClosed()) {
                            Logger.error("local http server accept failed: " + e);
                        }
                    }
                }
            }
        }, "LocalHttpServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isAlive() {
        return serverSocket != null && serverSocket.isBound() && !serverSocket.isClosed();
    }

    public int getListeningPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    protected static HttpResponse error(HttpResponse.Status status) {
        byte[] body = status.description.getBytes();
        return new HttpResponse(status, "text/plain", new ByteArrayInputStream(body), body.length);
    }

    private void handleConnection(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            HttpResponse response;
            HttpRequestInfo request = readRequest(in);
            if (request == null) {
                response = error(HttpResponse.Status.BAD_REQUEST);
            } else {
                try {
                    response = serve(request);
                } catch (RuntimeException e) {
                    Logger.error("local http server handler failed, uri = " + request.getUri() + ", " + e);
                    response = null;
                }
                if (response == null) {
                    response = error(HttpResponse.Status.INTERNAL_ERROR);
                }
            }
            response.send(out);
        } catch (IOException e) {
            Logger.debug("local http server connection failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Reads the request line, the headers and any body (which is discarded). Null if malformed. */
    private HttpRequestInfo readRequest(InputStream in) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null) {
            return null;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            return null;
        }
        Method method;
        try {
            method = Method.valueOf(parts[0].toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
        String target = parts[1];
        String query = null;
        int q = target.indexOf('?');
        if (q >= 0) {
            query = target.substring(q + 1);
            target = target.substring(0, q);
        }
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        String contentLength = headers.get("content-length");
        if (contentLength != null) {
            long left = Long.parseLong(contentLength);
            while (left > 0) {
                long skipped = in.skip(left);
                if (skipped <= 0) {
                    if (in.read() == -1) {
                        break;
                    }
                    skipped = 1;
                }
                left -= skipped;
            }
        }
        return new HttpRequestInfo(method, target, query, headers);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }
}
