/*
 * Holds two string lists, assChannelIds and roleTypes, each null until its setter runs. The
 * getters return the stored list itself, so changes made through one reach every reader.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class UserRole {
    private List<String> assChannelIds;
    private List<String> roleTypes;

    public List<String> getAssChannelIds() {
        return assChannelIds;
    }

    public List<String> getRoleTypes() {
        return roleTypes;
    }

    public void setAssChannelIds(List<String> assChannelIds) {
        this.assChannelIds = assChannelIds;
    }

    public void setRoleTypes(List<String> roleTypes) {
        this.roleTypes = roleTypes;
    }
}
