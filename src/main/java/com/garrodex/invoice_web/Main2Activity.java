/*
 * Hosts the invoice web app in a bridged WebView and services the native requests it makes. On
 * setup it reads host, token, home_url and company from SPUtils, sends the user to LoginActivity
 * if token, home_url or company is empty, and otherwise loads host plus home_url with token and
 * company as query parameters. JavaScript handlers let the page log out, or download a file into
 * the external cache and open it. The WebChromeClient's file-chooser hooks store the page's upload
 * callback in one of two fields and show a dialog offering camera, image picker or file picker.
 * Each picker reports back through onActivityResult, which answers whichever callback is set and
 * clears it so the page can ask again.
 */
package com.garrodex.invoice_web;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrodex.invoice_web.activity.ImageActivity;
import com.garrodex.invoice_web.ui.login.LoginActivity;
import com.garrodex.invoice_web.util.CookieManagerProxy;
import com.dalsazo.lib.base.BaseActivity;
import com.dalsazo.lib.net.AppClient;
import com.dalsazo.lib.net.download.FileDownLoadObserver;
import com.dalsazo.lib.utils.ArrayUtil;
import com.dalsazo.lib.utils.FileUtils;
import com.dalsazo.lib.utils.PermissionUtils;
import com.dalsazo.lib.utils.SPUtils;
import com.dalsazo.lib.utils.ToastUtils;
import com.dalsazo.lib.widget.dialog.AppDialog;
import com.dalsazo.lib.widget.dialog.LoadingDialog;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class Main2Activity extends BaseActivity {

    /**
     * Tag used by the Log calls in this class, apart from the ones tagged "FileChooser".
     */
    private static final String TAG = "Main2Activity";
    private WVJBWebView webView;
    /**
     * Session values copied from SPUtils in initWebView; the page is only loaded when all three
     * are non-empty.
     */
    private String token;
    private String home_url;
    private String company;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * BaseActivity hook; all setup of the page and its bridge lives in initWebView.
     */
    @Override
    protected void initView() {
        initWebView();
    }

    private void initWebView() {
        // Stores a default host only when none is saved, so a host saved earlier is kept and the
        // URL built below starts from a host value.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("host"))) {
            SPUtils.getInstance().put("host", "https://invoice.example/web/");
        }
        token = SPUtils.getInstance().getString("token");
        home_url = SPUtils.getInstance().getString("home_url");
        company = SPUtils.getInstance().getString("company");

        // An empty token, home_url or company means there is no usable session, so login is
        // started and this activity finishes; the return skips all WebView setup.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(home_url) || TextUtils.isEmpty(company)) {
            LoginActivity.start(this);
            finish();
            return;
        }

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on both for the page itself and for the bridge handlers registered
        // below.
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode only exists from Lollipop (API 21), hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Wide viewport plus overview mode lays the page out at its own width and then fits it to
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A fixed text zoom of 100 keeps the system font-size setting from rescaling the page
        // text.
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        String url = SPUtils.getInstance().getString("host") + home_url + "?token=" + token + "&company=" + company;
        // Only host and home_url are logged; the query with token and company is left out of the
        // log line.
        Log.d(TAG, SPUtils.getInstance().getString("host") + home_url);

        webView.loadUrl(url);

        //设置cookie
        CookieManagerProxy.getInstance().syncCookies(url);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + request.getUrl().toString());
                if (request.getUrl().toString().equals("sdiyun://TimeOut")) {
                    LoginActivity.start(Main2Activity.this);
                    finish();
                }

                // The base WebViewClient returns false, so every URL, including the timeout one,
                // is left to the WebView to load.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts the load whenever a certificate error is reported.
                handler.cancel();
            }
        });

        // The "logout" handler ignores its data and never calls jsCallback; it only returns to
        // login and closes this screen.
        webView.registerHandler("logout", new WVJBWebView.WVJBHandler<Object, Object>() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback<Object> jsCallback) {
                LoginActivity.start(Main2Activity.this);
                finish();
            }
        });

        // Expects data whose toString() is JSON with string fields "url" and "fileName"; if either
        // key is absent, the get(...).getAsString() call throws inside the handler.
        webView.registerHandler("fileDownload", new WVJBWebView.WVJBHandler<Object, Object>() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback<Object> jsCallback) {
                Log.d(TAG, "handler: " + data);
                JsonObject jsonObject = new JsonParser().parse(data.toString()).getAsJsonObject();
                String url = jsonObject.get("url").getAsString();
                String fileName = jsonObject.get("fileName").getAsString();

                // Files that FileUtils reports as type "rar" are refused with a toast before any
                // download starts.
                if (FileUtils.getFileType(fileName).equals("rar")) {
                    ToastUtils.showShort("暂时不支持的文件格式，请到pc端查看");
                    return;
                }

                // Downloads land in the app's external cache under the page's file name, and an
                // existing file with that name is opened again without downloading it.
                File cacheDir = getExternalCacheDir();
                final File file = new File(cacheDir.getAbsolutePath() + "/" + fileName);
                // A name such as "../x.pdf" resolves outside the cache directory, so it is logged
                // and dropped.
                if (!isInsideDir(cacheDir, file)) {
                    Log.d(TAG, "handler: invalid fileName " + fileName);
                    return;
                }
                if (!file.exists()) {
                    // The loading dialog stays up for the whole download and is dismissed on
                    // success and on failure; a failure only reaches the log.
                    LoadingDialog loadingDialog = new LoadingDialog(Main2Activity.this);
                    loadingDialog.show();

                    AppClient.downloadFile(url, cacheDir.getAbsolutePath(), fileName, new FileDownLoadObserver<File>() {
                        @Override
                        public void onDownLoadSuccess(File file) {
                            Log.d(TAG, "onDownLoadSuccess: " + file.getAbsolutePath());
                            loadingDialog.dismiss();

                            openFile(file);
                        }

                        @Override
                        public void onDownLoadFail(Throwable e) {
                            loadingDialog.dismiss();
                            Log.d(TAG, "onDownLoadFail: " + e.getMessage());
                        }

                        // Progress updates are ignored; the user sees only the loading dialog.
                        @Override
                        public void onProgress(int progress, long downLoadCount) {

                        }
                    });
                } else {
                    openFile(file);
                }
            }
        });

        // The three openFileChooser methods carry no @Override; they take a single Uri callback
        // and all funnel into the one-argument version. onShowFileChooser overrides
        // WebChromeClient and receives a Uri array callback.
        webView.setWebChromeClient(new WebChromeClient() {

            // Keeps the single-Uri callback in mUploadCallbackBelow; the result handlers check
            // this field before mUploadCallbackAboveL.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.d(TAG, "openFileChooser: 1");
                mUploadCallbackBelow = uploadMsg;
                showFileDialog();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.d(TAG, "openFileChooser: 2");
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.d(TAG, "openFileChooser: 3");
                openFileChooser(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.d(TAG, "openFileChooser: 4");
                // Returning true tells the WebView that this app will call filePathCallback
                // itself, with the chosen URIs or with null on cancel.
                mUploadCallbackAboveL = filePathCallback;
                showFileDialog();
                return true;
            }
        });
    }

    /**
     * Every opened file, whatever its type, is handed to ImageActivity by absolute path.
     */
    private void openFile(File file) {
        ImageActivity.start(this, file.getAbsolutePath());
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the appended separator stops
     * "/a/cache2/x" from matching base "/a/cache"; the directory itself does not count as inside.
     * Example: "/a/cache/../b.pdf" becomes "/a/b.pdf", which fails the prefix test. An IOException
     * also yields false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Built once on the first permission grant and reused; its cancel listener reads the callback
     * fields when it fires, so it serves every later request.
     */
    private AppDialog chooseDialog;

    /**
     * Requests the storage and camera permission groups on each call; a grant shows the chooser
     * dialog and a denial finishes the activity.
     */
    private void showFileDialog() {
        PermissionUtils.SimpleCallback callback = new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                if (chooseDialog == null) {
                    chooseDialog = new AppDialog(Main2Activity.this, 0);
                    View view = View.inflate(Main2Activity.this, R.layout.dialog_file_chooser, null);
                    // Each option starts its picker and dismisses the dialog, leaving the pending
                    // callback in place for onActivityResult to answer.
                    view.findViewById(R.id.tv_photo).setOnClickListener(view1 -> {
                        takePhoto();
                        chooseDialog.dismiss();
                    });
                    view.findViewById(R.id.tv_file).setOnClickListener(view1 -> {
                        selectFile();
                        chooseDialog.dismiss();
                    });
                    view.findViewById(R.id.tv_choose_img).setOnClickListener(view1 -> {
                        selectImg();
                        chooseDialog.dismiss();
                    });
                    chooseDialog.addDialogView(view);
                    // Cancelling the dialog answers the pending callback with null and clears it,
                    // so the page can open its chooser again.
                    chooseDialog.getDialog().setOnCancelListener(dialogInterface -> {
                        if (mUploadCallbackBelow != null) {
                            mUploadCallbackBelow.onReceiveValue(null);
                            mUploadCallbackBelow = null;

                        } else if (mUploadCallbackAboveL != null) {
                            mUploadCallbackAboveL.onReceiveValue(null);
                            mUploadCallbackAboveL = null;
                        }
                    });
                }
                chooseDialog.show();
            }

            @Override
            public void onDenied() {
                finish();
            }
        };

        PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.CAMERA").callback(callback).request();
    }

    @Override
    public void onBackPressed() {
        // While the chooser dialog is showing, back closes it and reloads the page instead of
        // leaving the activity.
        if (chooseDialog != null && chooseDialog.isShowing()) {
            chooseDialog.dismiss();
            webView.reload();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * URI of the last camera target or picked file; chooseBelow and chooseAbove fall back to it
     * when a successful result has no data intent, and updatePhotos scans it.
     */
    private Uri imageUri;
    /**
     * Shared by the camera and the image picker; the file picker uses request code 1111 instead.
     */
    private int REQUEST_CODE = 1001;

    private void takePhoto() {
        String path = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator;
        String name = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        File outImg = new File(path + name);
        imageUri = Uri.fromFile(outImg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", outImg);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The camera writes the image to imageUri, and imageUri is what the result handlers
        // deliver when the result carries no data intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the choice to images that can be opened as
     * streams; the picked URI comes back through getData().
     */
    private void selectImg() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE);
    }

    /**
     * Single-selection file picker under request code 1111; its result is a list of paths stored
     * under Constant.RESULT_INFO.
     */
    private void selectFile() {
        new LFilePicker()
                .withActivity(this)
                .withMutilyMode(false)
                .withRequestCode(1111)
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera and gallery results are routed to whichever callback field is set, and the
        // single-Uri field is checked first.
        if (requestCode == REQUEST_CODE) { // 返回照片
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, intent);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, intent);
            }
        }

        // Only the first picked path is used; it is turned into a URI the same way as in takePhoto
        // and delivered either as a single Uri or as a one-element array. A cancelled result or a
        // missing intent answers null and clears the field.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK && intent != null) {
                List<String> list = intent.getStringArrayListExtra(Constant.RESULT_INFO);
                String path = "";
                if (!ArrayUtil.isEmpty(list)) {
                    path = list.get(0);
                    File file = new File(path);
                    imageUri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    }
                    if (mUploadCallbackBelow != null) {
                        mUploadCallbackBelow.onReceiveValue(imageUri);
                    } else {
                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
                    }
                }
            } else {
                if (mUploadCallbackBelow != null) {
                    mUploadCallbackBelow.onReceiveValue(null);
                    mUploadCallbackBelow = null;
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
            }
        }
    }

    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ValueCallback<Uri> mUploadCallbackBelow;

    /**
     * On success a URI from the returned intent is delivered, or imageUri when the intent is null;
     * any other result code delivers null. The field is cleared in every branch.
     */
    private void chooseBelow(int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    String img_path = result.toString();
                    Log.e("FileChooser", "系统返回URI：" + img_path);
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            } else {
                Log.e("FileChooser", "自定义结果：" + imageUri.toString());
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow = null;
    }

    /**
     * Same decision as chooseBelow, but results go out as a one-element Uri array for the
     * onShowFileChooser callback.
     */
    private void chooseAbove(int resultCode, Intent data) {
        Log.e("FileChooser", "返回调用方法--chooseAbove");
        if (RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri[] results = null;
                Uri result = data.getData();
                if (result != null) {
                    results = new Uri[]{result};
                    for (int i = 0; i < results.length; i++) {
                        Log.e("FileChooser", "系统返回URI：" + results[i].toString());
                    }
                    mUploadCallbackAboveL.onReceiveValue(results);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                Log.e("FileChooser", "自定义结果：" + imageUri.toString());
                Uri[] results = new Uri[]{imageUri};
                mUploadCallbackAboveL.onReceiveValue(results);
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    /**
     * Broadcasts a media-scanner request for imageUri so the system can index that file.
     */
    private void updatePhotos() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        sendBroadcast(intent);
    }

    public interface JsCallback {
        void callHandler();
    }

    /**
     * 处理回退键，使其在WebView中回退而不是退出该Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; only when there is none left does the default
        // key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) { //表示按返回键
            webView.goBack(); //后退
            return true; //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain a WVJBWebView with id webview, which initWebView looks up.
        return R.layout.activity_main;
    }

    @Override
    protected boolean getMyActionBar() {
        return false;
    }
}
