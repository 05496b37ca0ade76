// Stand-in for SMSSDK (cn.smssdk.SMSSDK): a small working SMS verification whose only outbox is the log.
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getVerificationCode makes a random 4-digit code for the phone, keeps it and "sends" it with
 * Log.i(tag "SMSSDK", message "验证码已发送 +86 13800000000: 1234"); a test reads it back from
 * Robolectric's ShadowLog. submitVerificationCode accepts the last code made for that phone once.
 * Results go to every registered EventHandler synchronously on the calling thread; data is a map
 * with "country" and "phone" on success and a Throwable on error.
 */
public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";
    private static final SecureRandom random = new SecureRandom();
    private static final HashMap<String, String> codes = new HashMap<>();
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(key(country, phone), code);
        }
        Log.i(TAG, "验证码已发送 +" + country + " " + phone + ": " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, result(country, phone));
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean matches;
        synchronized (codes) {
            String kept = codes.get(key(country, phone));
            matches = kept != null && kept.equals(code);
            if (matches) {
                codes.remove(key(country, phone));
            }
        }
        if (matches) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, result(country, phone));
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("验证码错误"));
        }
    }

    private static String key(String country, String phone) {
        return country + " " + phone;
    }

    private static HashMap<String, Object> result(String country, String phone) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static void report(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
