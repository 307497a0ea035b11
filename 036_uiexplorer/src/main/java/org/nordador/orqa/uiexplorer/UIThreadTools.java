/*
 * Helpers for moving work on and off the SWT UI thread. isUiThread compares the current thread
 * with the default Display's thread, and runOffUiThread uses that check to decide whether to start
 * a new thread or call the task in place. NonBlockingUiUpdate builds on it: getData runs off the
 * UI thread, then updateUi is queued onto the UI thread with that data. Exceptions from either
 * step go to onError, which logs them at debug level.
 */
package org.nordador.orqa.uiexplorer;

import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Display;
import org.nordador.orqa.core.Logger;

public class UIThreadTools {
   private static final Logger LOG = Logger.getLogger(UIThreadTools.class);

   /**
    * Each thread computes its answer once, on first access, and reuses it afterwards.
    */
   private static ThreadLocal<Boolean> isUiThread = new ThreadLocal<Boolean>() {

      @Override
      protected Boolean initialValue() {
         if(Thread.currentThread() == Display.getDefault().getThread()) {
            return true;
         }
         return false;
      }
   };

   public static boolean isUiThread() {
      return isUiThread.get();
   }

   public static void runOffUiThread(final Callable<Object> callable) {
      // On the UI thread the task gets a new thread; on any other thread it runs synchronously in
      // the caller.
      if(isUiThread()) {
         new Thread() {
            @Override
            public void run() {
               try {
                  callable.call();
               } catch (Exception e) {
                  LOG.debug(e.getLocalizedMessage(),e);
               }
            }
         }.start();
      } else {
         try {
            callable.call();
         } catch (Exception e) {
            LOG.debug(e.getLocalizedMessage(),e);
         }
      }
   }

   public static abstract class NonBlockingUiUpdate<T> {

      private boolean showErrors;

      public NonBlockingUiUpdate(boolean showErrors) {
         this.showErrors = showErrors;
      }

      public void run() {
         UIThreadTools.runOffUiThread(new Callable<Object>() {
            @Override
            public Object call() {
               try {
                  final T data = getData();
                  // asyncExec returns at once, so this worker thread does not wait for the UI
                  // update.
                  Display.getDefault().asyncExec(new Runnable() {
                     @Override
                     public void run() {
                        try {
                           updateUi(data);
                        } catch(Throwable t) {
                           onError(t);
                        }
                     }
                  });
               } catch (Throwable t) {
                  onError(t);
               }
               return null;
            }
         });
      }

      /**
       * This will not be run on the UI thread, prepare all needed data here.
       */
      public abstract T getData() throws Exception;

      /**
       * This method is guaranteed to run on the UI thread.
       * @param data
       */
      public abstract void updateUi(T data) throws Exception;

      /**
       * Subclasses can override this to report errors; the default only logs them.
       */
      public void onError(Throwable t) {
         LOG.debug(t.getLocalizedMessage(), t);

      }

   }

}
