/*
 * Per-exception eviction decision hook; the default always evicts the connection.
 */
package com.selnebex.alonsoplus.libraries.hikari;

import java.sql.SQLException;

public interface SQLExceptionOverride {

   default Override adjudicate(final SQLException sqlException) {
      return Override.CONTINUE_EVICT;
   }

   enum Override {
      CONTINUE_EVICT, DO_NOT_EVICT;
   }
}
