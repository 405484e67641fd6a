// Stand-in for the AMap map-search SDK's com.amap.api.services.geocoder.RegeocodeResult. The app only names the type; this stand-in never makes one.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
