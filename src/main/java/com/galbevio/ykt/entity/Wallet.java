/*
 * Wallet snapshot: a double balance and the most recent transaction. The transaction is null until
 * it is set, and neither setter validates its input.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;

public class Wallet implements Serializable {
    double balance;
    Transaction recent_txn;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public Transaction getRecent_txn() {
        return recent_txn;
    }

    public void setRecent_txn(Transaction recent_txn) {
        this.recent_txn = recent_txn;
    }
}
