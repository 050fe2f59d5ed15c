/*
 * Extends NodeProviderAdapter with a handler for extra-data requests, which leaves the node info
 * unchanged.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import app.ui4.ActionDispatcher;
import java.util.Objects;

public final class ExtendedNodeProviderAdapter extends NodeProviderAdapter {
   @Override
   public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
      // Throws NullPointerException if host is null; otherwise nothing is added to info.
      Objects.requireNonNull(this.host);
   }

   public ExtendedNodeProviderAdapter(ActionDispatcher host) {
      super(host);
   }
}
