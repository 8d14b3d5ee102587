/*
 * Holds one card transaction: balance and amount as doubles; id, origin id, date, type and brief
 * as strings; and a Long search key. The date is kept as text, getTxn_dateL turns it into a scaled
 * long, and compareTo orders transactions by that value.
 */
package com.galbevio.ykt.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Transaction ordered by its numeric date; a missing or non-numeric date counts as 0, before every
 * other. Its section name comes from searchKey.
 */
public class Transaction implements Comparable<Transaction>, Sectionable, Serializable {
    /**
     * Known txn_type strings; nothing in this class checks txn_type against them.
     */
    public static final String TXN_TYPE_BUS = "bus";

    public static final String TXN_TYPE_LOAD_CARD = "load_card";
    public static final String TXN_TYPE_LOAD_ALI = "alipay";
    public static final String TXN_TYPE_LOAD_WEP = "wxpay";

    double balance;
    double amount;

    String txn_id;
    String txn_origin_id;
    String txn_date;
    String txn_type;
    String txn_brief;

    Long searchKey;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTxn_id() {
        return txn_id;
    }

    public void setTxn_id(String txn_id) {
        this.txn_id = txn_id;
    }

    public String getTxn_origin_id() {
        return txn_origin_id;
    }

    public void setTxn_origin_id(String txn_origin_id) {
        this.txn_origin_id = txn_origin_id;
    }

    public String getTxn_date() {
        return txn_date;
    }

    /**
     * Parses txn_date and multiplies it by 1000, so "1500" gives 1500000. Non-numeric text prints
     * a stack trace and returns null, and so does a null date, because Long.valueOf(null) throws
     * NumberFormatException. Values above Long.MAX_VALUE / 1000 overflow without any error.
     */
    public Long getTxn_dateL() {
        try {
            return Long.valueOf(getTxn_date()) * 1000;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setTxn_date(String txn_date) {
        this.txn_date = txn_date;
    }

    public String getTxn_type() {
        return txn_type;
    }

    public void setTxn_type(String txn_type) {
        this.txn_type = txn_type;
    }

    public String getTxn_brief() {
        return txn_brief;
    }

    public void setTxn_brief(String txn_brief) {
        this.txn_brief = txn_brief;
    }

    public Long getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(Long searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    public int compareTo(@NonNull Transaction another) {
        // Both dates are parsed again on every comparison. Two equal dates, including two
        // unparseable ones, compare as 0.
        Long date = this.getTxn_dateL(), anotherDate = another.getTxn_dateL();
        return Long.valueOf(date == null ? 0 : date).compareTo(anotherDate == null ? 0 : anotherDate);
    }

    @Override
    public String getSectionName() {
        // A null searchKey gives the text "null", so all such transactions share one section.
        return String.valueOf(searchKey);
    }
}
