/*
 * Public-field holder of copier and trader counts, statuses, role and ids, with its timestamps
 * held as doubles.
 */
package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

@Keep
public class CopierInfo {
    public int copierCopyingCount;
    public int copierId = 0;
    public int id;
    public int userId;
    public String status;
    public double createdTime;
    public double updatedTime;
    public String role;
    public int traderCopiedCount;
    public String traderCopyStatus;
    public String acknowledgement;
}
