package com.galbevio.ykt.ui;

import android.content.Context;

import timber.log.Timber;

/**
 * Abstract {@link AsyncLoader} implementation that wraps loading data in a
 * try catch block.
 *
 * @param <D>            the type of data returned by this task
 */
public abstract class ThrowableLoader<D> extends AsyncLoader<D> {

  /**
   * Fallback returned when loadData throws. It is fixed for the loader's lifetime.
   */
  private final D data;
  private Exception exception;

  /**
   * Create loader for context with the data returned when loading fails
   */
  public ThrowableLoader(final Context context, final D data) {
    super(context);

    this.data = data;
  }

  @Override
  public D loadInBackground() {
    // Reset on every load, so getException reflects only the latest attempt.
    exception = null;
    try {
      return loadData();
    } catch (Exception e) {
      Timber.d(e, "Exception loading data");
      exception = e;
      // A failed load still delivers the fallback data. Callers tell failure apart only through
      // getException.
      return data;
    }
  }

  /**
   * Get exception
   *
   * @return exception
   */
  public Exception getException() {
    return exception;
  }

  /**
   * Clear the currently referenced exception if one is set and return it for
   * handling
   *
   * @return exception
   */
  public Exception clearException() {
    // Read-and-clear, so each failure is handed out once. A second call returns null.
    Exception throwable = exception;
    exception = null;
    return throwable;
  }

  /**
   * Load data.
   * <p/>
   * Will be called on a non-UI thread, so this is where your implementation
   * should actually request or load its data. If a {@link Exception} occurs you
   * can throw it and it will wrapped and available via {@link #getException()}
   *
   * @return data may be null even if successful
   * @throws Exception
   */
  public abstract D loadData() throws Exception;
}
