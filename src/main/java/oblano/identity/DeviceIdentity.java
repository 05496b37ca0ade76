/*
 * Returns a per-install number, taken from preferences if one was saved and otherwise derived from
 * build properties. The derived number is kept to 20 bits and saved under "identity", so later
 * calls return the saved value.
 */
package oblano.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class DeviceIdentity {
    private static SharedPreferences prefs;

    public static int getIdentity(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("identity")) {
            return prefs.getInt("identity", 0);
        } else {
            // Derived from build properties and stored for later calls
            String deviceId =
                Build.DEVICE +
                Build.BRAND +
                Build.SERIAL +
                Build.FINGERPRINT;
            int identity = deviceId.hashCode();
            // The mask clears the sign bit and keeps only the low 20 bits, giving 0 to 1048575. A
            // hash of -1 gives 1048575.
            identity = Math.abs(identity & 0x000FFFFF);
            prefs.edit().putInt("identity", identity).apply();
            return identity;
        }
    }
}
