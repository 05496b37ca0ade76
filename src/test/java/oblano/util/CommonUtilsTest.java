/*
 * Robolectric tests that pin how CommonUtils turns ranks and kind, type and condition codes into
 * string resources, looks up a line colour by city code and line name, and formats millisecond
 * timestamps. Expected names are read from the resource arrays at run time, so the tests follow
 * text edits but fail if an array's order changes.
 */
package oblano.util;

import android.content.Context;

import oblano.barrierfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rankLabelBounds() {
        // A rank of 0 yields an empty label, and the label number falls as the rank rises: 2 gives
        // rank 3, 2.5 gives rank 2 and 4 gives rank 1.
        assertEquals("", CommonUtils.getRankLabel(context, 0));
        assertEquals(context.getString(R.string.map_window_rank_3), CommonUtils.getRankLabel(context, 2));
        assertEquals(context.getString(R.string.map_window_rank_2), CommonUtils.getRankLabel(context, 2.5f));
        assertEquals(context.getString(R.string.map_window_rank_1), CommonUtils.getRankLabel(context, 4));
    }

    @Test
    public void codesToNames() {
        String[] kinds = context.getResources().getStringArray(R.array.allKindName);
        assertEquals(kinds[kinds.length - 1], CommonUtils.getKindName(context, 20));
        // Code 20 maps to the array's last entry, while code 14 has no name and yields an empty
        // string.
        assertEquals("", CommonUtils.getKindName(context, 14));
        String[] types = context.getResources().getStringArray(R.array.BFTypeName);
        assertEquals(types[types.length - 1], CommonUtils.getBFTypeName(context, 99));
        // Each joined name is followed by one space, including the last one.
        assertEquals(types[0] + " " + types[1] + " ", CommonUtils.joinBFTypeNames(context, new String[]{"0", "1"}));
        String[] conditions = context.getResources().getStringArray(R.array.BFConditionName);
        assertEquals(conditions[1], CommonUtils.getBFConditionName(context, 1));
        assertEquals("", CommonUtils.getBFConditionName(context, 42));
    }

    @Test
    public void lineColourByCityCodeAndLine() {
        assertEquals("#F4DA40", CommonUtils.readLineColor(context, "110000", "13号线"));
        assertEquals("#97D700", CommonUtils.readLineColor(context, "310000", "2号线"));
        // A city code with no colour entry returns null rather than an empty string.
        assertNull(CommonUtils.readLineColor(context, "440100", "2号线"));
    }

    @Test
    public void dateFormats() {
        TimeZone before = TimeZone.getDefault();
        // The formatters use the default time zone, so it is fixed here for a stable result and
        // restored in finally so later tests keep the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            assertEquals("2026-12-13 05:30", CommonUtils.formatDateTime("1797111000000"));
            assertEquals("2026-12-13", CommonUtils.formatDate("1797111000000"));
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
