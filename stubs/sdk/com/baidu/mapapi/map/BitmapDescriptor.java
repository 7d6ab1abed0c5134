/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image (a type only).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
