/*
 * Static helpers used across screens. They look up display labels in parallel string-array
 * resources by numeric code, map a star rank to a label and find a subway line's color in a
 * bundled XML asset. They also measure views and format epoch-millisecond strings as dates. No
 * method keeps state between calls.
 */
package oblano.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;
import android.view.View;

import oblano.barrierfree.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class CommonUtils {

    // return -1 if not found
    public static int indexOf(String[] array, String match) {
        // Linear scan calling match.equals, so a null match throws and null entries never match.
        // With duplicates, the first index wins.
        int foundIndex = -1;
        for (int i = 0; i < array.length; i++) {
            if (match.equals(array[i])) {
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }

    /**
     * Epoch milliseconds as a decimal string, the same form formatDate and formatDateTime parse
     * back.
     */
    public static String getCurrentTimestamp(){
        return String.valueOf(System.currentTimeMillis());
    }

    // 星级评分对应的等级文字
    public static String getRankLabel(Context context, float rank) {
        // Exactly 0 means unrated and gives an empty string. Otherwise 1.5 or 2 gives rank_3, 3 or
        // 3.9 gives rank_2, and 4 or 5 gives rank_1.
        String result;
        if (rank == 0) {
            result = "";
        } else if (rank <= 2) {
            result = context.getResources().getString(R.string.map_window_rank_3);
        } else if (rank >= 4) {
            result = context.getResources().getString(R.string.map_window_rank_1);
        } else {
            result = context.getResources().getString(R.string.map_window_rank_2);
        }
        return result;
    }

    /**
     * MeasureSpec.UNSPECIFIED is 0, so makeMeasureSpec(0, UNSPECIFIED) is also 0 and both axes get
     * an unconstrained spec in either branch. The flag only picks which measured size to return,
     * and a null view gives 0.
     */
    public static int measureSize(View view, boolean isHeight) {
        int size = 0;
        if (view != null) {
            if (isHeight) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0);
                size = view.getMeasuredHeight();
            } else {
                view.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                size = view.getMeasuredWidth();
            }
        }
        return size;
    }

    /**
     * allKindNum and allKindName are parallel arrays. The code's string form is found in the
     * first, and the label at the same index is taken, so kind 3 found at index 2 gives
     * allKindName[2]; a missing code gives an empty string.
     */
    public static String getKindName(Context context, int kind){
        String result;
        String[] allKindNum = context.getResources().getStringArray(R.array.allKindNum);
        String[] allKindName = context.getResources().getStringArray(R.array.allKindName);
        int index = indexOf(allKindNum, String.valueOf(kind));
        if(index < 0) {
            result = "";
        }else {
            result = allKindName[index];
        }
        return result;
    }

    // 无障碍设施状态
    public static String getBFConditionName(Context context, int condition){
        // Same parallel-array lookup as getKindName, over the condition arrays.
        String result;
        String[] BFConditionNum = context.getResources().getStringArray(R.array.BFConditionNum);
        String[] BFConditionName = context.getResources().getStringArray(R.array.BFConditionName);
        int index = indexOf(BFConditionNum, String.valueOf(condition));
        if(index < 0) {
            result = "";
        }else {
            result = BFConditionName[index];
        }
        return result;

    }

    // 无障碍设施类型
    public static String getBFTypeName(Context context, int type) {
        // Same lookup over the type arrays; joinBFTypeNames calls it once per entry.
        String result;
        String[] BFTypeNum = context.getResources().getStringArray(R.array.BFTypeNum);
        String[] BFTypeName = context.getResources().getStringArray(R.array.BFTypeName);
        int index = indexOf(BFTypeNum, String.valueOf(type));
        if(index < 0) {
            result = "";
        }else {
            result = BFTypeName[index];
        }
        return result;
    }

    // 获取地铁线路颜色资源
    public static String readLineColor(Context context, String cityName, String lineNum) {
        // Walks the LineColor.xml asset event by event. Each city tag's first attribute decides
        // whether later line tags belong to cityName, and the first such line whose first
        // attribute equals lineNum supplies its text. No match, a missing asset or any parse error
        // gives null.
        XmlPullParser parser = Xml.newPullParser();
        AssetManager assetManager = context.getAssets();
        String result = null;
        try {
            InputStream is = assetManager.open("LineColor.xml");
            parser.setInput(is, "utf-8");
            int eventCode = parser.getEventType();
            // 当前是否处于目标城市中
            boolean isInCity = false;
            // 是否找到了匹配的线路，如是，可以跳出循环
            boolean found = false;
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("city".equals(parser.getName())) {
                            String name = parser.getAttributeValue(0);
                            isInCity = name.equals(cityName);
                        }
                        if (isInCity) {
                            if ("line".equals(parser.getName())) {
                                String name = parser.getAttributeValue(0);
                                if (name.equals(lineNum)) {
                                    result = parser.nextText();
                                    found = true;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // nextText has already consumed the line's end tag, so the loop exits here instead
                // of advancing further.
                if (found) {
                    break;
                }
                eventCode = parser.next();
            }
            is.close();
        } catch (Exception e) {

        }
        return result;
    }

    // 将一系列无障碍设施类型名称以空格连接成一个字符串
    public static String joinBFTypeNames(Context context, String[] bfTypeArray){
        // Each entry must parse as an int, or NumberFormatException escapes. Every name is
        // followed by a space, so an unknown code adds just a space and the result always ends in
        // one.
        String result = "";
        for (String aBfTypeArray : bfTypeArray) {
            result += getBFTypeName(context, Integer.parseInt(aBfTypeArray)) + " ";
        }
        return result;
    }


    /**
     * timeStamp must be decimal epoch milliseconds, else NumberFormatException. The output uses
     * the device's default time zone and locale.
     */
    public static String formatDateTime(String timeStamp){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(Long.parseLong(timeStamp));
        return format.format(date);
    }

    public static String formatDate(String timeStamp){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(Long.parseLong(timeStamp));
        return format.format(date);
    }

    public static boolean isExternalStorageMounted() {

        if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * Coordinates are relative to the view's window and are filled in as x, then y.
     */
    public static int[] getScreenLocation(View view){
        int[] result = new int[2];
        view.getLocationInWindow(result);
        return result;
    }

}
