package com.valrelia.client.app.common.account;

public interface IAccountManager
{
    /** Checks whether the user is login or not.
     * @return true if user is login and false otherwise.
     */
    boolean isCustomerLogin();
    
    /** Gets the customer object.
     * @return customer object if customer is logged in and null otherwise.
     */
    IAccount getCustomer();

    /** Logout account.
     */
    void logout();
    
    void addListener(AccountManagerListener listener);
    
    void removeListener(AccountManagerListener listener);
}
