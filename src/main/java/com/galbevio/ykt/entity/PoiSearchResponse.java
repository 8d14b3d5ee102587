/*
 * Serializable response whose result is typed as a PoiSearchResult.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;

public class PoiSearchResponse extends GalbevioResponse<PoiSearchResult > implements Serializable{
}
