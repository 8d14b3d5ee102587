/*
 * Serializable holder for one order string, stored and returned unchanged.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;

public class AliPayRep implements Serializable{

	String order_str;
	
	public String getOrder_str() {
		return order_str;
	}

	public void setOrder_str(String order_str) {
		this.order_str = order_str;
	}

	
}
