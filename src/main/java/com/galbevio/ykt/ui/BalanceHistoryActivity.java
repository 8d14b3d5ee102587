/*
 * Shows the user's wallet transaction history as a paged list and opens a detail screen for a
 * tapped entry. One reusable task fetches the next page using curPageNum and totalPageCount from
 * the previous reply, then appends the transactions to mlist, which the adapter displays. Loads
 * start at creation, on a footer tap, and when scrolling stops at the end of the list, and each
 * first checks whether all pages have arrived or a fetch is running. On Android 6 and later, the
 * detail screen opens only once overlay permission is granted, with the data held in
 * mPendingDetail while the settings screen is shown.
 */
package com.galbevio.ykt.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;
import com.galbevio.ykt.core.UserNotLoginException;
import com.galbevio.ykt.entity.Transaction;
import com.galbevio.ykt.entity.WalletHistoryResult;
import com.galbevio.ykt.entity.GalbevioResponse;
import com.galbevio.ykt.ui.view.PinnedHeaderListView.PinnedHeaderListView;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

import timber.log.Timber;

public class BalanceHistoryActivity extends BootstrapActivity {
  /**
   * Request code matched in onActivityResult to recognise the return from the overlay-permission
   * settings screen.
   */
  private static final int OVERLAY_PERMISSION_REQ_CODE = 1000;

  @Bind(R.id.lv_balance_history) PinnedHeaderListView mListView;
  @Bind(R.id.tv_title) TextView titleText;

  List<Transaction> mlist = new ArrayList<>();
  /**
   * Index of the last page received, -1 before any fetch, so the first request asks for page 0.
   */
  Integer curPageNum = -1;
  Integer numPerPage = 15;//每页条目个数
  /**
   * Overwritten by page_count from each reply that has a result, so the initial 10 matters only
   * before the first reply.
   */
  Integer totalPageCount = 10;

  /**
   * Created once in onCreate and reused for every page, which lets isRunning block overlapping
   * fetches.
   */
  SafeAsyncTask mFetchTask;
  public BalanceHistoryAdapter mAdapter;
  private View footView;
  private TextView footLoadingMoreText;
  /**
   * Detail map kept while the user is sent to grant overlay permission, holding only the most
   * recent request.
   */
  private HashMap<String, String> mPendingDetail;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_balance_history);

    titleText.setText(R.string.balance_history);
    initListView();

    mFetchTask = new SafeAsyncTask<GalbevioResponse<WalletHistoryResult>>() {
      @Override protected void onPreExecute() throws Exception {
        super.onPreExecute();
        showProgress();
        footLoadingMoreText.setText(R.string.loading);
      }
      @Override
      protected void onFinally() throws RuntimeException {
        super.onFinally();
        hideProgress();

        // Uses the same test as fetchHistory, so with page_count 3, after page 2 arrives
        // curPageNum is 2 >= 3 - 1 and the footer reads finished.
        if (curPageNum != null && totalPageCount != null && curPageNum >= totalPageCount - 1) {
          footLoadingMoreText.setText(R.string.load_finished);
        } else {
          footLoadingMoreText.setText(R.string.load_more);
        }
      }

      @Override
      public GalbevioResponse call() throws Exception {
        GalbevioResponse<WalletHistoryResult> resp = bootstrapService.fetchWalletRecent(numPerPage, curPageNum + 1);

        // Page counters advance only when the reply has a result, and a logged-out status throws
        // so that onException shows the login dialog.
        if (resp.getResult() != null) {
          WalletHistoryResult result = resp.getResult();
          curPageNum = result.getCurrent_page();
          totalPageCount = result.getPage_count();
        } else if (resp.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT){
          throw new UserNotLoginException();
        }

        return resp;
      }

      @Override
      protected void onSuccess(GalbevioResponse<WalletHistoryResult> resp) throws Exception {
        super.onSuccess(resp);
        // A reply without a result (a server error) adds no page.
        if (resp.getResult() == null) {
          Toaster.showShort(BalanceHistoryActivity.this, R.string.server_error);
          return;
        }
        List<Transaction> transactionList = resp.getResult().getHistory();
        // Pages are appended, so mlist grows across fetches and the adapter is handed the whole
        // list each time.
        mlist.addAll(transactionList);

        mAdapter.setAdapterData(mlist);
        mAdapter.notifyDataSetChanged();
      }

      @Override
      protected void onException(Exception e) throws RuntimeException {
        super.onException(e);

        if (e instanceof UserNotLoginException) {
          GalbevioLoginManager.getInstance().buildLoginDialog(BalanceHistoryActivity.this).show();
        }
      }
    };

    fetchHistory();
  }

  private void initListView() {
    View headerView = getLayoutInflater().inflate(R.layout.balance_list_header_view, mListView, false);
    mListView.setPinnedHeaderView(headerView);

    // The footer holds the load-more label updated by the task and also works as a button that
    // requests the next page.
    footView = getLayoutInflater().inflate(R.layout.balance_list_footer_view, mListView, false);
    footLoadingMoreText = (TextView)footView.findViewById(R.id.tv_loading_more);
    mListView.addFooterView(footView);

    mListView.setFastScrollEnabled(false);
    mListView.setHeaderDividersEnabled(false);
    mListView.setFooterDividersEnabled(false);

    View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Rows carry their ViewHolder as tag, whose data supplies the transaction type and origin
        // ID for the detail request, and views with any other tag are ignored.
        if (v.getTag() instanceof BalanceHistoryAdapter.ViewHolder) {
          BalanceHistoryAdapter.ViewHolder itemData = (BalanceHistoryAdapter.ViewHolder)v.getTag();
          try {
            fetchDetail(itemData.data.getTxn_type(), itemData.data.getTxn_origin_id());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    };

    mAdapter = new BalanceHistoryAdapter(this, LayoutInflater.from(this),itemClickListener);
    mAdapter.setAdapterData(mlist);
    mListView.setAdapter(mAdapter);

    footView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fetchHistory();
      }
    });

    // Scrolling that settles with the last visible position equal to the adapter's row count, one
    // past the last data row where the footer sits, loads the next page.
    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滚到最后一个Item
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == mAdapter.getCount()) {
          fetchHistory();
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });
  }

  private void fetchHistory() {
    // Checked before execute so no request is made past the last page; with 10 pages, once
    // curPageNum is 9 only the label changes.
    if (curPageNum != null && totalPageCount != null && curPageNum >= totalPageCount - 1) {
      footLoadingMoreText.setText(R.string.load_finished);
    } else if (!mFetchTask.isRunning()) {
      mFetchTask.execute();
    } else {
      Timber.e("mFetchTask is already running");
    }
  }

  @OnClick(R.id.iv_back)
  public void onBackClick(View v) {
    finish();
  }

  private void fetchDetail(final String txnType, final String txnId) {
    // A new task is made per tap, unlike the history task, so detail requests do not block one
    // another.
    SafeAsyncTask<GalbevioResponse<HashMap<String, String>>> task = new SafeAsyncTask<GalbevioResponse<HashMap<String, String>>>() {
      @Override protected void onPreExecute() throws Exception {
        super.onPreExecute();
        showProgress();
      }
      @Override
      protected void onFinally() throws RuntimeException {
        super.onFinally();
        hideProgress();
      }

      @Override
      public GalbevioResponse<HashMap<String, String>> call() throws Exception {
        GalbevioResponse<HashMap<String, String>> resp = bootstrapService.walletDetail(txnType, txnId);
        Timber.e("resp "+ new Gson().toJson(resp));
        return resp;
      }

      @Override
      protected void onSuccess(GalbevioResponse<HashMap<String, String>> resp) throws Exception {
        super.onSuccess(resp);
        // A logged-out status shows the relogin dialog, and otherwise a reply without a result
        // shows a server-error toast.
        if (resp.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT) {
          GalbevioLoginManager.getInstance().buildReloginDialog(BalanceHistoryActivity.this).show();
        } else {
          if (resp != null && resp.getResult() != null) {
            gotoWalletDetailActivity(resp.getResult());
          } else {
            Toaster.showShort(BalanceHistoryActivity.this, R.string.server_error);
          }
        }
      }

      @Override
      protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        if (e instanceof RetrofitError) {
          RetrofitError cause = (RetrofitError) e;

          // Non-network Retrofit failures show a server-error toast, network failures add no toast
          // here, and other exceptions are only logged.
          if (cause.getKind() != RetrofitError.Kind.NETWORK) {
            Toaster.showShort(BalanceHistoryActivity.this, R.string.server_error);
          }
        } else {
          Timber.e(e, "unexpected exception");
        }

      }
    };
    task.execute();
  }

  private void gotoWalletDetailActivity(HashMap<String, String> walletDetail) {
    // Below Android 6, or when overlay permission is already granted, the detail screen opens
    // straight away with the map as an extra.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      /** check if received permission */
      if (!Settings.canDrawOverlays(this)) {
        mPendingDetail = walletDetail;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
      } else {
        startActivity(new Intent(BalanceHistoryActivity.this, WalletDetailActivity.class).putExtra(WalletDetailActivity.WALLET_DETAIL_TAG, walletDetail));
      }
    } else {
      startActivity(new Intent(BalanceHistoryActivity.this, WalletDetailActivity.class).putExtra(WalletDetailActivity.WALLET_DETAIL_TAG, walletDetail));
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Decides by re-checking canDrawOverlays rather than resultCode, opening the detail saved in
    // mPendingDetail on grant and only logging on refusal.
    if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.canDrawOverlays(this)) {
        Timber.e("SYSTEM_ALERT_WINDOW permission not granted...");
      } else {
        Timber.e("SYSTEM_ALERT_WINDOW permission granted!!!");
        startActivity(new Intent(BalanceHistoryActivity.this, WalletDetailActivity.class).putExtra(WalletDetailActivity.WALLET_DETAIL_TAG, mPendingDetail));
      }
    }
  }
}
