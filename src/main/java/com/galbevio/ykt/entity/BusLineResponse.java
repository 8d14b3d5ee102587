package com.galbevio.ykt.entity;

import java.io.Serializable;

/**
 * Binds GalbevioResponse's type parameter to BusLineResult under a named class.
 */
public class BusLineResponse extends GalbevioResponse<BusLineResult> implements Serializable{

	// This class should be left empty
    // All contents are in GalbevioResponse as a template class

}
