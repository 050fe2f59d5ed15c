/*
 * Supplies the view for the "cover_transit" shared-element name, and kind decides the host type
 * and whether earlier mappings are kept. Kind 0 adds the ModularReaderActivity's coverImage to the
 * existing map, and kind 1 clears the map first. Other kinds clear it and use the ViewerActivity's
 * coverView.
 */
package app.reader2;

import android.view.View;

import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;

import app.ui2.BaseActivity;

import java.util.List;
import java.util.Map;

public final class SharedElementCallbackImpl extends android.app.SharedElementCallback {
    public SharedElementCallbackImpl(BaseActivity host, int kind) {
        this.kind2 = kind;
        this.host = host;
    }

    public final void setParams(Map sharedElements) {
        switch (this.kind2) {
            case 0:
                // For kind 0, any exception from the cast or the put ends the method quietly.
                try {
                    sharedElements.put("cover_transit", ((ModularReaderActivity) this.host).coverImage);
                    break;
                } catch (Exception e) {
                    return;
                }
            case 1:
                sharedElements.clear();
                sharedElements.put("cover_transit", ((ModularReaderActivity) this.host).coverImage);
                break;
            default:
                sharedElements.clear();
                sharedElements.put("cover_transit", ((ViewerActivity) this.host).coverView);
        }

    }

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        // The names list is not consulted; only the map is rewritten.
        setParams(sharedElements);
    }

    public void reset() {
    }

    private void reset2() {
    }

    public final int kind2;
    public final BaseActivity host;
}
