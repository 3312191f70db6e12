/*
 * Callback interface with one method that is handed an Account.
 */
package com.renrotor.nowconferlite.xmpp;

import com.renrotor.nowconferlite.entities.Account;

public interface OnBindListener {
	public void onBind(Account account);
}
