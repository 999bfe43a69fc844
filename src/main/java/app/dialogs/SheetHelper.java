package app.dialogs;

import com.dravadex.pro.view.PinInputDialog;

/**
 * Both methods take their arguments and do nothing with them.
 */
public class SheetHelper {
  public static void cancel(PinInputDialog.Callback2 paramCallback) {}
  
  public static void complete(PinInputDialog.Callback2 paramCallback, PinInputDialog paramPinInputDialog, String paramString1, String paramString2) {}
}
