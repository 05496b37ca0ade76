// Stand-in for the Baidu map SDK's MapPoi.
package com.baidu.mapapi.map;

/**
 * A base-map place. The stand-in map draws no base-map places, so none is ever handed out.
 */
public class MapPoi {
    private MapPoi() {
    }
}
