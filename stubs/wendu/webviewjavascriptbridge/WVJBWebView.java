// Stand-in for WebViewJavascriptBridge's WVJBWebView (not served on Maven Central): only the members this app calls.
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Bridge bridge = new Bridge();

    public WVJBWebView(Context context) {
        this(context, null);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(bridge, "WVJBInterface");
    }

    public <T, R> void registerHandler(String name, WVJBHandler<T, R> handler) {
        handlers.put(name, handler);
    }

    public Bridge getBridge() {
        return bridge;
    }

    public class Bridge {
        @JavascriptInterface
        @SuppressWarnings("unchecked")
        public void call(String handlerName, String data) {
            main.post(() -> {
                WVJBHandler handler = handlers.get(handlerName);
                if (handler == null) return;
                handler.handler(data, result -> {
                    String json = new JSONArray().put(result).toString();
                    // Every result goes to the single page function WVJBCallback with no callback
                    // id, unlike the real bridge, which routes each reply to its own callback.
                    String js = "WVJBCallback(" + json.substring(1, json.length() - 1) + ")";
                    main.post(() -> evaluateJavascript(js, null));
                });
            });
        }
    }
}
