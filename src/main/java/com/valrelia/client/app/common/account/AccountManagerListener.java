/*
 * Callbacks that AccountManager invokes, one per broadcast event; registered listeners are held
 * only weakly, so callers must keep their own reference.
 */
package com.valrelia.client.app.common.account;

/** Observer of the AccountManager.
 */
public interface AccountManagerListener 
{
    void onAccountDidLogin(IAccount account);

    void onAccountDidLogout();
    
    void onAccountProfileUpdate(IAccount account);
    
    void onCheckStatusChange();
    
    void onNotifyIdentyChange();
    
    void onTokenExpired();
    
}
