/*
 * Names the two modes of take-profit and stop-loss editing.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.common;

public enum EditType{
    create,
    edit
}
