package cn.zenbebex.android.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.conn.params.ConnRoutePNames;

/**
 * The app's one request path: a single shared AsyncHttpClient. URLs are the complete strings from
 * URLManage. When the system properties http.proxyHost and http.proxyPort are set, every request
 * goes through that proxy; they are read again before each request.
 */
public class HttpUtil {

    private static AsyncHttpClient client = new AsyncHttpClient();

    /** host:port handed to the client last, or null while no proxy is set */
    private static String proxy;

    private HttpUtil() {
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        applyProxy();
        client.get(url, params, handler);
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        applyProxy();
        client.get(url, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        applyProxy();
        client.post(url, params, handler);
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
