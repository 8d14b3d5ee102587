// Part of the stand-ins: how the stand-ins of outside services (SMS, Alipay, WeChat) reach the stand-in server,
// as the real services reach the app's server.
package server;

import android.content.Context;

import com.galbevio.ykt.R;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ServerCall {
    private ServerCall() {
    }

    /** Posts a form to the app's server URL plus the path and returns the body of the answer. */
    public static String post(Context context, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.ykt_server_url) + path)
                .openConnection();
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

    /** Tells the server that an order was paid; true when it took the notice. */
    public static boolean notifyPaid(Context context, String form) {
        try {
            return JsonParser.parseString(post(context, "/pay/notify", form)).getAsJsonObject().get("status").getAsInt() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
