/*
 * Serializable record of the contact relation between two temails: which side is active, which is
 * passive, and whether they are friends. Friend defaults to false, so a relation that arrives
 * without that value reads as not friends.
 */
package com.calsatec.sdk.message;

import java.io.Serializable;

/**
 * 两个 temail 之间的通讯录关系：主动方、被动方、是否好友。
 */
public class TmailRelation implements Serializable {

    private String activeTmail;
    private String passiveTmail;
    private boolean friend;

    public String getActiveTmail() {
        return activeTmail;
    }

    public void setActiveTmail(String activeTmail) {
        this.activeTmail = activeTmail;
    }

    public String getPassiveTmail() {
        return passiveTmail;
    }

    public void setPassiveTmail(String passiveTmail) {
        this.passiveTmail = passiveTmail;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
