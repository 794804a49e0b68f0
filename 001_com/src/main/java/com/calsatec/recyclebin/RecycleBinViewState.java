/*
 * View state for the recycle bin, adding nothing to the base view state.
 */
package com.calsatec.recyclebin;

import com.calsatec.common.archframework.avs.AbstractViewState;

public class RecycleBinViewState extends AbstractViewState {
    public RecycleBinViewState() {
        super();
    }

}
