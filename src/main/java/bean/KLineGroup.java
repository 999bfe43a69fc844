/*
 * Groups a kline request period, a selected flag and a list of KLineEntity items; the constructor
 * stores the caller's list reference, so both share the same list.
 */
package bean;

import com.dravadex.view.kline.KLineEntity;

import kline.KlineRequest;

import java.util.List;

public class KLineGroup {
    public KlineRequest period;
    public boolean selected;
    public List<KLineEntity> entities;

    public KLineGroup(KlineRequest period, boolean selected, List<KLineEntity> kline) {
        this.period = period;
        this.selected = selected;
        this.entities = kline;
    }
}
