/*
 * Mirrors the router JSON that Gson reads and writes: a version number, a full-or-delta flag and
 * two lists of domain entries.
 */
package com.syvero.tdns.entitys;

import java.util.List;

public class Router {
    private long v;
    /**
     * When true, the update list is the complete table and the merge in DnsStore clears the cache
     * first.
     */
    private boolean alldata;
    private List<DomainEntity> update;
    private List<DomainEntity> delete;

    public long getV() {
        return v;
    }

    public void setV(long v) {
        this.v = v;
    }

    public boolean isAlldata() {
        return alldata;
    }

    public void setAlldata(boolean alldata) {
        this.alldata = alldata;
    }

    public List<DomainEntity> getUpdate() {
        return update;
    }

    public void setUpdate(List<DomainEntity> update) {
        this.update = update;
    }

    public List<DomainEntity> getDelete() {
        return delete;
    }

    public void setDelete(List<DomainEntity> delete) {
        this.delete = delete;
    }
}
