/*
 * Fetches values for DOM elements on background threads, with retries, a per-fetch timeout and a
 * placeholder value for the UI thread. The first getValue call on a CachedDomValue submits its
 * fetch through the root node's DomValueService. There, a task on the monitor pool starts the
 * fetch on the executor pool and waits up to the timeout; on failure it cancels the fetch and
 * records a TimeoutException. Fetch threads are marked by an inheritable thread-local, so nested
 * fetches started from them run inline. A fetch whose value was created on the UI thread calls
 * treeUpdated on the root when it finishes, so the tree can redraw.
 */
package org.nordador.orqa.uiexplorer.nodes;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.uiexplorer.UIThreadTools;

public class DomValueService {

  static final Logger LOG = Logger.getLogger(DomValueService.class);

  /**
   * Runs the fetches themselves; a cached pool gives each concurrent fetch its own thread.
   */
  private final ExecutorService executorService = Executors.newCachedThreadPool();

  /**
   * Set on fetch threads; being inheritable, threads created from them count as fetch threads too.
   */
  private static final InheritableThreadLocal<Boolean> isDomValueFetchThread = new InheritableThreadLocal<Boolean>();

  public DomValueService() {
    // empty
  }

  /**
   * Holds one lazily fetched value or the error from fetching it, shared between the fetch thread
   * and callers of getValue.
   */
  public static class CachedDomValue {

    /**
     * A callable that always fails runs 5 times and sleeps 100 ms after each failure, about 500 ms
     * in total plus call time.
     */
    private static final int MAX_FETCH_ATTEMPTS = 5;

    private static final int RETRY_DELAY = 100;

    private final DomElement domElement;

    private final Runnable fetchMethod;

    private final Object loadingValue;

    private boolean cancelled;

    private Future<?> future;

    private boolean fetchSubmitted;

    /**
     * Package-visible state written by the fetch thread and read by getValue and hasLoaded.
     */
    boolean fetchComplete;

    Object value;

    Throwable error;

    public CachedDomValue(final DomElement domElement, final Callable<?> fetchMethod, final Object loadingValue) {
      this.domElement = domElement;
      this.loadingValue = loadingValue;
      // Captured at construction, so only values created on the UI thread trigger the tree refresh
      // when loaded.
      final boolean refreshUi = UIThreadTools.isUiThread();
      this.fetchMethod = new Runnable() {

        @SuppressWarnings("boxing")
        @Override
        public void run() {
          for (int attemptNo = 1; attemptNo <= MAX_FETCH_ATTEMPTS; attemptNo++) {
            try {
              // An interrupt from cancel or a timeout stops further attempts.
              if (Thread.currentThread().isInterrupted()) {
                break;
              }
              value = fetchMethod.call();
              // An error left by an earlier attempt is logged at debug level and then cleared once
              // a later attempt succeeds.
              if (error != null) {
                LOG.debug(error.getLocalizedMessage(), error);
              }
              setError(null);
              break;
            }
            catch (Throwable t) {
              setError(t);
            }
            try {
              Thread.sleep(RETRY_DELAY);
            }
            catch (InterruptedException ignore) {
              // Restores the interrupt flag so the check at the top of the next attempt ends the
              // loop.
              Thread.currentThread().interrupt();
            }
          }
          // Set even after every attempt failed, so hasLoaded turns true and getValue reports the
          // last error.
          fetchComplete = true;
          if (refreshUi) {
            domElement.getRootNode().treeUpdated(domElement);
          }
        }
      };
    }

    public DomElement getDomElement() {
      return domElement;
    }

    public void setError(final Throwable error) {
      this.error = error;
    }

    protected Runnable getFetchMethod() {
      return fetchMethod;
    }

    /**
     * False only while a submitted fetch is running and has not been cancelled; before submission,
     * future is null and this returns true.
     */
    public boolean hasLoaded() {
      if (!fetchComplete && future != null && !future.isCancelled()) {
        return false;
      }
      return true;
    }

    /**
     * Submits the fetch at most once; timeout is in milliseconds. The UI thread gets loadingValue
     * instead of blocking, and other threads wait for the fetch.
     */
    public Object getValue(final long timeout) throws Exception {
      if (!cancelled && !fetchSubmitted) {
        future = domElement.getRootNode().getDomValueService().fetchDomValue(this, timeout);
        fetchSubmitted = true;
        // A null future means the fetch already ran inline on this fetch thread.
        if (future == null) {
          fetchComplete = true;
        }
      }
      if (!cancelled && !hasLoaded()) {
        if (UIThreadTools.isUiThread()) {
          return loadingValue;
        }
        if (future != null) {
          // A fetch thread does not wait on a fetch still pending elsewhere; it records an
          // IllegalStateException instead.
          if (isExecutorThread() && !future.isDone()) {
            setError(new IllegalStateException());
          }
          else {
            try {
              future.get();
            }
            catch (Exception e) {
              LOG.debug(e.getLocalizedMessage(), e);
              future.cancel(true);
              setError(e);
            }
          }
        }
      }
      // A non-null value is returned even if an error was also recorded; a non-Exception throwable
      // is wrapped in an Exception.
      if (value != null) {
        return value;
      }
      else if (error != null) {
        if (error instanceof Exception) {
          throw (Exception)error;
        }
        else {
          throw new Exception(error);
        }
      }
      return null;
    }

    /**
     * After this, getValue never submits or waits and returns whatever value or error is present.
     */
    public void cancel() {
      cancelled = true;
      if (future != null) {
        future.cancel(true);
      }
    }

  }

  /**
   * Returns the monitor task's future, which completes once the fetch finishes or the timeout
   * expires.
   */
  @SuppressWarnings("boxing")
  public Future<?> fetchDomValue(final CachedDomValue domValue, final long timeout) {
    if (isExecutorThread()) {
      domValue.getFetchMethod().run();
      return null;
    }
    return monitorService.submit(new Runnable() {

      @Override
      public void run() {
        Future<?> future = executorService.submit(new Runnable() {

          @Override
          public void run() {
            isDomValueFetchThread.set(true);
            domValue.getFetchMethod().run();
          }
        });
        try {
          // Any failure here, a timeout or an interrupt, is recorded as a TimeoutException after
          // the fetch is interrupted.
          future.get(timeout, TimeUnit.MILLISECONDS);
        }
        catch (Exception e) {
          LOG.debug(e.getLocalizedMessage(), e);
          future.cancel(true);
          domValue.setError(new TimeoutException());
        }
      }
    });

  }

  public static boolean isExecutorThread() {
    return Boolean.TRUE.equals(isDomValueFetchThread.get());
  }

  private final ExecutorService monitorService = Executors.newCachedThreadPool();

  /**
   * Interrupts running fetches and their monitors.
   */
  public void shutdown() {
    executorService.shutdownNow();
    monitorService.shutdownNow();
  }

}
