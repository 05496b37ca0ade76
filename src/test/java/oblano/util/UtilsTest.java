/*
 * Robolectric tests for the geo, validation, list, section-index and device-identity helpers, each
 * case checking exact outputs of one static call. The coordinate case converts a point to GCJ and
 * back, and the identity case reads default shared preferences under the key "identity".
 */
package oblano.util;

import android.preference.PreferenceManager;

import com.baidu.mapapi.model.LatLng;

import oblano.identity.DeviceIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void gridCodeOfAPoint() {
        // lat 39.947 * 1.5 = 59.92 -> 59 / 7; lon 116.361 - 60 -> 56 / 2
        assertEquals(595672, GeoUtils.toGridCode(116.361, 39.947));
    }

    @Test
    public void gridCodesAcrossAFirstLevelBoundary() {
        // The last digit runs from 2 to 7 in the block with 56 in its middle digits, then from 0
        // to 3 in the block with 57, giving ten codes joined by commas with none trailing.
        assertEquals("595672,595673,595674,595675,595676,595677,595770,595771,595772,595773",
                GeoUtils.buildGridCodes(595672, 595773));
        // Corners that differ only in the fifth digit yield just those two codes.
        assertEquals("595662,595672", GeoUtils.buildGridCodes(595662, 595672));
    }

    @Test
    public void baiduAndGcjCoordinatesConvertBothWays() {
        LatLng gcj = GeoUtils.convertToGcjCoord(new LatLng(39.947, 116.361));
        // The forward shift is about 0.006 degrees on each axis, checked to within 0.001.
        assertEquals(39.9407, gcj.latitude, 0.001);
        assertEquals(116.3546, gcj.longitude, 0.001);
        LatLng back = GeoUtils.convertToBaiduCoord(gcj);
        // The return trip must land within 1e-5, far tighter than the forward check.
        assertEquals(39.947, back.latitude, 1e-5);
        assertEquals(116.361, back.longitude, 1e-5);
    }

    @Test
    public void phoneAndPasswordRules() {
        assertTrue(ValidationUtils.isValidPhone("13800000001"));
        // Only the second digit differs from the accepted number.
        assertFalse(ValidationUtils.isValidPhone("12800000001"));
        assertTrue(ValidationUtils.isValidPassword("abc123"));
        // "abc" is both shorter and free of digits, so this case does not show which rule rejects
        // it.
        assertFalse(ValidationUtils.isValidPassword("abc"));
    }

    @Test
    public void countySuffixAndIdLookup() {
        assertEquals("密云", ListUtils.trimCountySuffix("北京市", "密云县"));
        assertEquals("北京", ListUtils.trimCountySuffix("北京市", "朝阳区"));
        // 1000 lies outside the cache of boxed Long values, so this passes only if ids are
        // compared by value.
        assertTrue(ListUtils.containsId(1000L, Arrays.asList(5L, 1000L)));
        assertFalse(ListUtils.containsId(7L, Arrays.asList(5L, 1000L)));
    }

    @Test
    public void sectionKeys() {
        assertEquals("B", SectionIndexUtils.getSectionKey("beijing"));
        // A leading digit and an empty string each map to a fixed label instead of an initial
        // letter.
        assertEquals("热门", SectionIndexUtils.getSectionKey("1"));
        assertEquals("定位", SectionIndexUtils.getSectionKey(""));
    }

    @Test
    public void deviceIdentityIsStoredAndStable() {
        int first = DeviceIdentity.getIdentity(RuntimeEnvironment.getApplication());
        assertEquals(first, DeviceIdentity.getIdentity(RuntimeEnvironment.getApplication()));
        // The -1 default makes this check fail if nothing was stored under "identity".
        assertEquals(first, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("identity", -1));
        // The stored value fits in 20 bits, from 0 to 1048575.
        assertTrue(first >= 0 && first <= 0xFFFFF);
    }
}
