/*
 * Static cancel and complete entry points that take a PinInputDialog.Callback2; neither body runs
 * any code.
 */
package app.dialogs;

import com.dravadex.pro.view.PinInputDialog;

public class SheetHelper {
  public static void cancel(PinInputDialog.Callback2 callback) {}
  
  public static void complete(PinInputDialog.Callback2 callback, PinInputDialog dialog, String code1, String code2) {}
}
