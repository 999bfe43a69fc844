package app.diff;

/**
 * One row of a wallet list: its view type and the model it shows (null for rows such as headers,
 * banners and footers that show no model).
 */
public class WalletRow {

    public final int type;
    public final Object data;

    public WalletRow(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
