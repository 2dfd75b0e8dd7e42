/*
 * Keeps a weakly referenced set of AccountManagerListener observers and broadcasts account events
 * to them. Listeners are keys of a WeakHashMap, so a listener held nowhere else can be dropped by
 * the garbage collector without removeListener being called. Each notify method copies the key set
 * into an ArrayList before looping, so a callback may add or remove listeners without a
 * ConcurrentModificationException. This base class reports no logged-in customer and getCustomer
 * returns null, so login and update events pass null unless a subclass overrides them; logout only
 * broadcasts.
 */
package com.valrelia.client.app.common.account;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class AccountManager implements IAccountManager
{
    /**
     * Values are Void and always null, so only the keys matter and the map works as a weak set;
     * adding the same listener twice keeps one entry.
     */
    private WeakHashMap<AccountManagerListener, Void> mListeners = new WeakHashMap<AccountManagerListener, Void>();

    @Override
    public boolean isCustomerLogin() 
    {
        return false;
    }

    @Override
    public IAccount getCustomer() 
    {
        return null;
    }

    @Override
    public void logout()
    {
        notifyAccountDidLogout();
    }
        
    @Override
    public void addListener(AccountManagerListener listener) 
    {
        mListeners.put(listener, null);
    }

    @Override
    public void removeListener(AccountManagerListener listener) 
    {
        mListeners.remove(listener);
    }

    protected void notifyAccountDidLogin() 
    {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());
        
        for (AccountManagerListener aListener : allListeners) 
        {
            // getCustomer is called again for each listener rather than once per broadcast.
            aListener.onAccountDidLogin(getCustomer());
        }
    }

    protected void notifyAccountDidLogout() 
    {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());

        for (AccountManagerListener aListener : allListeners) 
        {
            aListener.onAccountDidLogout();
        }
    }
    
    protected void notifyAccountDidUpdate()
    {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());

        for (AccountManagerListener aListener : allListeners)
        {
            aListener.onAccountProfileUpdate(getCustomer());
        }
    }
    
    protected void notifyIdentyChange()
    {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());
        
        for(AccountManagerListener aListener : allListeners)
        {
            aListener.onNotifyIdentyChange();
        }
    }
    
    protected void notifyTokenExpired()
    {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());
        
        for(AccountManagerListener aListener : allListeners)
        {
            aListener.onTokenExpired();
        }
    }
    
    public void notifyCheckStatusChange()
    {
    	ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());
    	
    	for(AccountManagerListener aListener : allListeners)
    	{
    		aListener.onCheckStatusChange();
    	}
    }
}
