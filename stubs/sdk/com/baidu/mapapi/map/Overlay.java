// Stand-in for the Baidu map SDK's Overlay: something drawn on top of the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
    Overlay() {
    }
}
