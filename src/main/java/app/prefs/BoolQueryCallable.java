/*
 * Runs a query and turns the first column of its first row into a Boolean. The cursor is always
 * closed after reading, and the query is released only when the callable is finalized.
 */
package app.prefs;

import android.database.Cursor;

import java.util.concurrent.Callable;

import app.query.AsyncResult;

public final class BoolQueryCallable implements Callable {
   public final TextCallback dao;
   public final AsyncResult query;

   public BoolQueryCallable(TextCallback dao, AsyncResult query) {
      this.dao = dao;
      this.query = query;
   }

   @Override
   public final Object call() {
      Cursor cursor = this.dao.database.m(this.query);

      Object result;
      try {
         // An empty result gives false instead of an error.
         if (cursor.moveToFirst()) {
            boolean flag;
            // Any nonzero integer, for example 1 or -1, counts as true.
            if (cursor.getInt(0) != 0) {
               flag = true;
            } else {
               flag = false;
            }

            result = flag;
         } else {
            result = Boolean.FALSE;
         }
      } finally {
         cursor.close();
      }

      return (Boolean)result;
   }

   @Override
   public final void finalize() {
      this.query.release();
   }
}
