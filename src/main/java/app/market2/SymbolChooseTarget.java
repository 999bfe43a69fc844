/*
 * Contract for market pages that take a symbol-choose callback and UI events.
 */
package app.market2;

import app.callback.ProductItemCallback;
import event.UiEvent;

public interface SymbolChooseTarget {

    void setOnSymbolChooseListener(ProductItemCallback callback);

    void dispatchMessage(UiEvent msg);
}
