package com.valrelia.client.app.common.account;

/** Interface for the account.
 */

public interface IAccount {}
