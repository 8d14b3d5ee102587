/*
 * Serializable bean of eleven string fields, each with a plain getter and setter; no field is
 * parsed, checked or derived from another.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;

public class CardLoadConfirm implements Serializable{
	
	/**
	 * Fields are package-private, so same-package code can also set them directly without the
	 * setters.
	 */
	String biz_id;
	String biz_id_ext;
	/**
	 * Amounts and balances stay as text; no unit or number format is enforced here, so any numeric
	 * meaning is left to the code that reads them.
	 */
	String ord_amt;
	String city_code;
	String card_no;
	String card_inner_no;
	String card_face_no;
	String card_type;
	String card_balance;
	String card_counter;
	String card_tac;
	
	public String getBiz_id() {
		return biz_id;
	}
	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}
	public String getBiz_id_ext() {
		return biz_id_ext;
	}
	public void setBiz_id_ext(String biz_id_ext) {
		this.biz_id_ext = biz_id_ext;
	}
	public String getOrd_amt() {
		return ord_amt;
	}
	public void setOrd_amt(String ord_amt) {
		this.ord_amt = ord_amt;
	}
	public String getCity_code() {
		return city_code;
	}
	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
	public String getCard_no() {
		return card_no;
	}
	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
	public String getCard_inner_no() {
		return card_inner_no;
	}
	public void setCard_inner_no(String card_inner_no) {
		this.card_inner_no = card_inner_no;
	}
	public String getCard_face_no() {
		return card_face_no;
	}
	public void setCard_face_no(String card_face_no) {
		this.card_face_no = card_face_no;
	}
	public String getCard_type() {
		return card_type;
	}
	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}
	public String getCard_balance() {
		return card_balance;
	}
	public void setCard_balance(String card_balance) {
		this.card_balance = card_balance;
	}
	public String getCard_counter() {
		return card_counter;
	}
	public void setCard_counter(String card_counter) {
		this.card_counter = card_counter;
	}
	public String getCard_tac() {
		return card_tac;
	}
	public void setCard_tac(String card_tac) {
		this.card_tac = card_tac;
	}
	

}
