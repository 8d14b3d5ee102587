// Stand-in for the Mob SMSSDK (sign-in codes by SMS): asking for a code asks the app's server (the stand-in
// server) to issue one for the phone, then reports the outcome to the registered handlers on the main thread;
// a failure carries a Throwable whose message is the server's JSON body with its "status".
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galbevio.ykt.R;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static String serverUrl;

    public static synchronized void initSDK(Context context, String appKey, String appSecret) {
        serverUrl = context.getString(R.string.ykt_server_url);
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void getVerificationCode(String country, final String phone, Object listener) {
        final String url = serverUrl + "/sms/send";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object data;
                int result;
                try {
                    String body = post(url, "phone=" + URLEncoder.encode(phone, "UTF-8"));
                    Number status = (Number) new Gson().fromJson(body, Map.class).get("status");
                    boolean sent = status != null && status.intValue() == 0;
                    result = sent ? RESULT_COMPLETE : RESULT_ERROR;
                    data = sent ? (Object) Boolean.FALSE : new Throwable(body);
                } catch (Exception e) {
                    result = RESULT_ERROR;
                    data = e;
                }
                deliver(result, data);
            }
        }, "SMSSDK").start();
    }

    private static void deliver(final int result, final Object data) {
        final List<EventHandler> targets;
        synchronized (SMSSDK.class) {
            targets = new ArrayList<>(handlers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : targets) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        });
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
