// Stand-in for the Baidu geocoder (a server): the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(AddressComponent addressDetail) {
        this.addressDetail = addressDetail;
        if (addressDetail == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    /**
     * Joins the parts with no separator, while Baidu's result gives the address text its server
     * sends.
     */
    public String getAddress() {
        return addressDetail == null ? null
                : addressDetail.city + addressDetail.district + addressDetail.street + addressDetail.streetNumber;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public static class AddressComponent {
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }
}
