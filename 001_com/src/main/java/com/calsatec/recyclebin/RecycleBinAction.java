/*
 * Action type for the recycle bin, passing an action name and a LightBundle to the base class.
 */
package com.calsatec.recyclebin;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

public class RecycleBinAction extends AbstractAction {
    public RecycleBinAction(String action, LightBundle bundle) {
        super(action, bundle);
    }
}
