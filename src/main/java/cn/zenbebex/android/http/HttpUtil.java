package cn.zenbebex.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The app's one request path: a single shared AsyncHttpClient. URLs are the complete strings from
 * URLManage. When the system properties http.proxyHost and http.proxyPort are set, every request
 * goes through that proxy; they are read again before each request.
 */
public class HttpUtil {

    /**
     * loopj hands its one HttpContext to every request, and the client's steps keep the request's
     * connection in it: two requests at once could read each other's. Each request gets its own
     * context that reads through to the shared one.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                Context context) {
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    /** host:port handed to the client last, or null while no proxy is set */
    private static String proxy;

    private HttpUtil() {
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        applyProxy();
        hold(client.get(url, params, handler), handler);
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        applyProxy();
        hold(client.get(url, handler), handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        applyProxy();
        hold(client.post(url, params, handler), handler);
    }

    /**
     * loopj reaches a handler only through a weak reference while its answers wait on the main
     * looper, so a handler that nothing else holds can be collected and its answer lost. Each one
     * is held here until its request has finished and the answers queued by then have run.
     */
    private static final Map<RequestHandle, AsyncHttpResponseHandler> pending =
            new HashMap<RequestHandle, AsyncHttpResponseHandler>();

    private static void hold(RequestHandle request, AsyncHttpResponseHandler handler) {
        synchronized (pending) {
            pending.put(request, handler);
            final List<RequestHandle> done = new ArrayList<RequestHandle>();
            for (RequestHandle r : pending.keySet()) {
                if (r.isFinished()) {
                    done.add(r);
                }
            }
            if (!done.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            pending.keySet().removeAll(done);
                        }
                    }
                });
            }
        }
    }

    private static void applyProxy() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (host != null && host.length() > 0 && port != null && port.length() > 0) {
            String now = host + ":" + port;
            if (!now.equals(proxy)) {
                client.setProxy(host, Integer.parseInt(port.trim()));
                proxy = now;
            }
        } else if (proxy != null) {
            // The properties were cleared: requests go direct again.
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            proxy = null;
        }
    }
}
