/*
 * Wraps one WhiteListEntity reference in a public mutable field.
 */
package bean;

import com.dravadex.pro.bean.setting.WhiteListEntity;

public class WhiteListBean {
    public WhiteListEntity entity;

    public WhiteListBean(WhiteListEntity entity) {
        this.entity = entity;
    }
}
