/*
 * Immutable pair recording whether the account with the given id is followed.
 */
package com.evrovan.wxhline.gzh;

public class FollowState {
    public final String accountId;
    public final boolean followed;

    public FollowState(String accountId, boolean followed) {
        this.accountId = accountId;
        this.followed = followed;
    }
}
