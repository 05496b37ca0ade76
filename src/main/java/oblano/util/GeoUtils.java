/*
 * Coordinate helpers for the map. They encode a longitude and latitude into a numeric grid cell
 * code, expand a pair of such codes into every cell code between them, and convert between
 * coordinate systems. toGridCode and buildGridCodes share one digit layout, so codes from one feed
 * the other.
 */
package oblano.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class GeoUtils {
    // 根据经纬度计算网格ID
    public static int toGridCode(double longitude, double latitude) {
        // Example: longitude 116.4 and latitude 39.9 give X0Number 56, Y0Number floor(59.85) = 59,
        // X1Number floor(0.4 / 0.125) = 3 and Y1Number floor(0.85 / 0.125) = 6, so the code is
        // 595663.
        final double X0 = 60;   // 经度原点
        final double X1 = 0.125;    // 二级网格的大小，单位度

        double level6Latitude = latitude * 60.0 / 40;    // 纬度间隔

        // 一级网格坐标
        int X0Number= (int) Math.floor(longitude - X0);
        int Y0Number= (int) Math.floor(latitude * 60.0 / 40);

        // 二级网格
        int X1Number= (int) Math.floor((longitude - Math.floor(longitude)) / X1);
        int Y1Number= (int) Math.floor((level6Latitude - Y0Number) / X1);

        // Digits from the left are the latitude row, then the longitude column (two digits each),
        // then the latitude sub-row and the longitude sub-column. Each sub-cell is 0 to 7, because
        // a fraction below one divided by 0.125 stays under 8.
        return X0Number*100 + Y0Number*10000 + Y1Number*10 + X1Number;

    }

    // 通用坐标转百度坐标系
    public static LatLng convertToBaiduCoord(LatLng geoPoint) {
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(geoPoint);
        return converter.convert();
    }

    // 根据起止网格编号，生成范围内所有网格编号，以逗号分隔
    public static String buildGridCodes(int gridMin, int gridMax) {
        // Splits each code back into row, column, sub-row and sub-column, builds the latitude
        // parts and longitude parts from min up to max, and adds every pair. gridMin is expected
        // to be the lower corner on both axes.
        List<Integer> latGridPart = new ArrayList<>();
        List<Integer> lonGridPart = new ArrayList<>();
        List<Integer> gridNumberList = new ArrayList<>();
        int firstLevelGridMax = gridMax / 10000;
        int secondLevelGridMax = (gridMax % 10000) / 100;
        int thirdLevelGridMax = (gridMax % 100) / 10;
        int fourthLevelGridMax = gridMax % 10;
        int firstLevelGridMin = gridMin / 10000;
        int secondLevelGridMin = (gridMin % 10000) / 100;
        int thirdLevelGridMin = (gridMin % 100) / 10;
        int fourthLevelGridMin = gridMin % 10;
        int firstLevelGridDifference = firstLevelGridMax - firstLevelGridMin;
        int secondLevelGridDifference = secondLevelGridMax - secondLevelGridMin;
        if (firstLevelGridDifference == 0) {
            for (int i = thirdLevelGridMin; i < thirdLevelGridMax + 1; i++) {
                latGridPart.add(firstLevelGridMin * 10000 + i * 10);
            }
        } else {
            int quotientTag = 0;
            // Sub-cells run 0 to 7, so stepping past 7 carries into the next row. For example,
            // rows 59 to 60 with sub-rows 6 to 1 give 4 steps: 590060, 590070, 600000, 600010.
            for (int i = 0; i < firstLevelGridDifference * 8 + thirdLevelGridMax - thirdLevelGridMin + 1; i++) {
                int remainder = thirdLevelGridMin + i - quotientTag * 8;
                if (remainder > 7) {
                    quotientTag = quotientTag + 1;
                    remainder = 0;
                }
                latGridPart.add((firstLevelGridMin + quotientTag) * 10000 + remainder * 10);
            }
        }
        if (secondLevelGridDifference == 0) {
            for (int j = fourthLevelGridMin; j < fourthLevelGridMax + 1; j++) {
                lonGridPart.add(secondLevelGridMin * 100 + j);
            }
        } else {
            int quotientTag = 0;
            for (int i = 0; i < secondLevelGridDifference * 8 + fourthLevelGridMax - fourthLevelGridMin + 1; i++) {
                int remainder = fourthLevelGridMin + i - quotientTag * 8;
                if (remainder > 7) {
                    quotientTag = quotientTag + 1;
                    remainder = 0;
                }
                lonGridPart.add(remainder + (secondLevelGridMin + quotientTag) * 100);
            }
        }
        // Column parts form the outer loop, so codes are grouped by column. For example, columns
        // 5606 and 5607 with rows 590060 and 590070 give 595666, 595676, 595667, 595677.
        for (int i = 0; i < lonGridPart.size(); i++) {
            for (int j = 0; j < latGridPart.size(); j++) {
                gridNumberList.add(lonGridPart.get(i) + latGridPart.get(j));
            }
        }
        String gridCodes = "";
        for (int i = 0; i < gridNumberList.size(); i++) {
            gridCodes = gridCodes + gridNumberList.get(i) + ",";
        }
        // Drops the comma added after the last code.
        return gridCodes.substring(0, gridCodes.length() - 1);
    }

    // 百度坐标转换为gcj02坐标
    public static LatLng convertToGcjCoord(LatLng geoPoint){
        // Removes fixed offsets, then applies small sine and cosine corrections to the radius and
        // angle before converting back to longitude and latitude.
        double x = geoPoint.longitude - 0.0065;
        double y = geoPoint.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
        double lon = z * Math.cos(theta);
        double lat = z * Math.sin(theta);
        return new LatLng(lat, lon);
    }
}
