/*
 * Serializable wrapper that carries one list of TaipAccountItem in its data field.
 */
package com.syvero.taccount.entitys;

import java.io.Serializable;
import java.util.List;

public class SearchEntity implements Serializable {

    private List<TaipAccountItem> data;

    public List<TaipAccountItem> getData() {
        return data;
    }

    public void setData(List<TaipAccountItem> data) {
        this.data = data;
    }
}
