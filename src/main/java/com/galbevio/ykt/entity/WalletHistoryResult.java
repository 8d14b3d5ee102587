package com.galbevio.ykt.entity;

import java.util.List;

/**
 * One zero-based page of the wallet history; the last page is page_count - 1.
 */
public class WalletHistoryResult {
    Integer current_page;
    Integer page_count;
    List<Transaction> history;

    public Integer getCurrent_page() {
        return current_page;
    }

    public Integer getPage_count() {
        return page_count;
    }

    public List<Transaction> getHistory() {
        return history;
    }
}
