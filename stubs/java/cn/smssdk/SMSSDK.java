// Stand-in for the Mob SMSSDK (sign-in codes by SMS): asking for a code asks the app's server (the stand-in
// server) to issue one for the phone, then reports the outcome to the registered handlers on the main thread;
// a failure carries a Throwable whose message is the server's JSON body with its "status".
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ServerCall;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static Context appContext;

    public static synchronized void initSDK(Context context, String appKey, String appSecret) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, final String phone, Object listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object data;
                int result;
                try {
                    String body = ServerCall.post(appContext, "/sms/send", "phone=" + URLEncoder.encode(phone, "UTF-8"));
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
}
