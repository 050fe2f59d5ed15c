package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import app.ui4.ActionDispatcher;

public final class ExtendedNodeProviderAdapter extends NodeProviderAdapter {
   @Override
   public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
      this.host.getClass();
   }

   public ExtendedNodeProviderAdapter(ActionDispatcher host) {
      super(host);
   }
}
