/*
 * Serializable holder of twelve string values, readable only through getters. Instances are built
 * either with the twelve-argument constructor or with the nested Builder, whose build() passes its
 * fields to that constructor. The Builder copies the card number into the inner and face number
 * fields as well. Any value left unset on the Builder reaches the request as null.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;

public class CardLoadRequest implements Serializable{
	/**
	 * There are no setters, but the fields are package-private, so same-package code can still
	 * change them after construction.
	 */
	String ord_amt;
	String card_no;
	String card_inner_no;
	String card_face_no;
	String card_type;
	String city_code;
	String card_balance;
	String card_counter;
	String card_random;
	String card_key_ver;
	String card_alg_flag;
	String card_mac1;

    private CardLoadRequest(){
        this.ord_amt = "1";
    }

	/**
	 * Arguments are assigned in declaration order. Two string parameters swapped at a call site
	 * still compile, which the Builder's named setters help avoid.
	 */
	public CardLoadRequest(String ord_amt, String card_no, String card_inner_no,
			String card_face_no, String card_type, String city_code,
			String card_balance, String card_counter, String card_random,
			String card_key_ver, String card_alg_flag, String card_mac1) {
		super();
		this.ord_amt = ord_amt;
		this.card_no = card_no;
		this.card_inner_no = card_inner_no;
		this.card_face_no = card_face_no;
		this.card_type = card_type;
		this.city_code = city_code;
		this.card_balance = card_balance;
		this.card_counter = card_counter;
		this.card_random = card_random;
		this.card_key_ver = card_key_ver;
		this.card_alg_flag = card_alg_flag;
		this.card_mac1 = card_mac1;
	}

	public String getOrd_amt() {
		return ord_amt;
	}

	public String getCard_no() {
		return card_no;
	}

	public String getCard_inner_no() {
		return card_inner_no;
	}

	public String getCard_face_no() {
		return card_face_no;
	}

	public String getCard_type() {
		return card_type;
	}

	public String getCity_code() {
		return city_code;
	}

	public String getCard_balance() {
		return card_balance;
	}

	public String getCard_counter() {
		return card_counter;
	}

	public String getCard_random() {
		return card_random;
	}

	public String getCard_key_ver() {
		return card_key_ver;
	}

	public String getCard_alg_flag() {
		return card_alg_flag;
	}

	public String getCard_mac1() {
		return card_mac1;
	}

    /**
     * Collects values through chained setters that each return this, as in new
     * Builder().setOrd_amt(a).setCard_no(n).build().
     */
    public static class Builder{
        String ord_amt;
        String card_no;
        String card_inner_no;
        String card_face_no;
        String card_type;
        String city_code;
        String card_balance;
        String card_counter;
        String card_random;
        String card_key_ver;
        String card_alg_flag;
        String card_mac1;

        public Builder setOrd_amt(String ord_amt) {
            this.ord_amt = ord_amt;
            return this;
        }

        /**
         * Sets card_no, card_inner_no and card_face_no to the same value. The Builder has no
         * separate setters for the latter two, so a built request always carries three equal
         * numbers; setCard_no("X") gives "X" in all three.
         */
        public Builder setCard_no(String card_no) {
            this.card_no = card_no;
            this.card_inner_no = card_no;
            this.card_face_no = card_no;
            return this;
        }

        public Builder setCard_type(String card_type) {
            this.card_type = card_type;
            return this;
        }

        public Builder setCity_code(String city_code) {
            this.city_code = city_code;
            return this;
        }

        public Builder setCard_balance(String card_balance) {
            this.card_balance = card_balance;
            return this;
        }

        public Builder setCard_counter(String card_counter) {
            this.card_counter = card_counter;
            return this;
        }

        public Builder setCard_random(String card_random) {
            this.card_random = card_random;
            return this;
        }

        public Builder setCard_key_ver(String card_key_ver) {
            this.card_key_ver = card_key_ver;
            return this;
        }

        public Builder setCard_alg_flag(String card_alg_flag) {
            this.card_alg_flag = card_alg_flag;
            return this;
        }

        public Builder setCard_mac1(String card_mac1) {
            this.card_mac1 = card_mac1;
            return this;
        }

        /**
         * Creates a new request from the current field values on each call, so the Builder can be
         * reused. ord_amt is null if setOrd_amt was never called.
         */
        public CardLoadRequest build(){
            return new CardLoadRequest(ord_amt, card_no, card_inner_no,
                    card_face_no, card_type, city_code, card_balance, card_counter,
                    card_random, card_key_ver, card_alg_flag, card_mac1);
        }
    }
}
