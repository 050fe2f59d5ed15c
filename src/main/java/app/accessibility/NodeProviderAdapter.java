/*
 * Passes Android's AccessibilityNodeProvider calls on to an ActionDispatcher. Node creation and
 * focus lookups go to the host, and the compat wrappers it returns are unwrapped to platform
 * nodes. Actions are forwarded unchanged, while text search is not passed on and returns null.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;
import java.util.Objects;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.ui4.ActionDispatcher;

public class NodeProviderAdapter extends AccessibilityNodeProvider {
   public final ActionDispatcher host;

   public NodeProviderAdapter(ActionDispatcher host) {
      this.host = host;
   }

   @Override
   public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
      AccessibilityNodeInfoCompat wrapper = this.host.getNodeProvider(virtualViewId);
      AccessibilityNodeInfo info;
      // A null wrapper from the host means there is no node for this id, so null goes back to the
      // framework.
      if (wrapper == null) {
         info = null;
      } else {
         info = wrapper.unwrap();
      }

      return info;
   }

   @Override
   public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
      Objects.requireNonNull(this.host);
      return null;
   }

   @Override
   public final AccessibilityNodeInfo findFocus(int focus) {
      // The focus type is passed to the host's findPage as it is.
      AccessibilityNodeInfoCompat wrapper = this.host.findPage(focus);
      AccessibilityNodeInfo info;
      if (wrapper == null) {
         info = null;
      } else {
         info = wrapper.unwrap();
      }

      return info;
   }

   @Override
   public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
      return this.host.handleCommand(virtualViewId, action, arguments);
   }
}
