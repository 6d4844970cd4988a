/*
 * Stand-in for the Tencent map SDK's language type (the SDK's map view needs its native
 * renderer and its search needs Tencent's servers, so the SDK is replaced; see README).
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public interface ILanguage {
    int getLanguageType();
}
