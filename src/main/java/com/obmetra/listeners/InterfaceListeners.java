package com.obmetra.listeners;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calling a method on fire calls it on each registered listener in registration order.
 */
public class InterfaceListeners<DerivedListener> implements InvocationHandler, HasListeners<DerivedListener>
{
	public InterfaceListeners(Class<DerivedListener> clsListener)
	{
		// These are the interfaces that clsListener itself extends.
		m_interfaces = clsListener.getInterfaces();
		// The proxy also routes equals, hashCode and toString on fire through invoke, so they are
		// dispatched to the listeners as well.
		fire = (DerivedListener)Proxy.newProxyInstance(clsListener.getClassLoader(),
				  new Class[] { clsListener }, this);
	}

	public DerivedListener fire = null;
	/**
	 * Copy-on-write lets listeners add or remove listeners while an event is being fired. The
	 * running loop sees the list as it was when iteration started.
	 */
	CopyOnWriteArrayList<DerivedListener> m_vListeners = new CopyOnWriteArrayList<DerivedListener>();

	/**
	 * Interfaces the listener interface extends. Exceptions from listeners whose last
	 * implemented interface is one of these are not logged.
	 */
	Class m_interfaces[];


	/**
	 * Add a listener to the list but only if it has not already been added.
	 *
	 * <p> If the
	 * event manager has been closed then this method will silently return.
	 */
	@Override
	public void addListener(DerivedListener listener)
	{
		assert(listener != null);

		// Just return if we have no listener or if we have closed.
		if (listener == null || isClosed()) return;

		// See if the listener is already in the list, No duplicates.
		if (m_vListeners.contains(listener)) return;

		m_vListeners.add(listener);
	}

	/**
	 * Replace the listener in the list with the same class name, adding the new one even if
	 * none was there.
	 *
	 * If the event manager has been closed then this method will return.
	 */
	public void replaceListener(DerivedListener listener)
	{
		assert(listener != null);

		// Just return if we have no listener or if we have closed.
		if (listener == null || isClosed()) return;

		String strListenerName = listener.getClass().getName();
		// Removing inside the loop is allowed because the loop walks a snapshot. Only the first
		// listener with the same class name is removed, and the new one goes last in firing order.
		for (DerivedListener l : m_vListeners)
		{
			if ( strListenerName.equals( l.getClass().getName() ) )
			{
				m_vListeners.remove(l);
				break;
			}
		}

		m_vListeners.add(listener);
	}

	/**
	 * If our event manager is closed just return. Otherwise see if the listener exists on the
	 * list and if so then remove it.
	 */
	@Override
	public void removeListener(DerivedListener listener)
	{
		assert(listener != null);

		// Just return if we have no listener or if we have closed.
		if (listener == null || isClosed()) return;

		// Matching uses equals; a listener not in the list is ignored.
		m_vListeners.remove(listener);
	}

	/**
	 * Return the number of listeners
	 */
	@Override
	public int getListenerCount()
	{
		int output = 0;
		if (!isClosed())
			output = m_vListeners.size();
		return output;
	}

	private void logInvokeException( DerivedListener listener, Method method, Exception e )
	{
		boolean bIgnore = false;
		// Only interfaces the listener's own class declares are seen, and only the last declared
		// one is compared.
		Class arrInterfaces[] = listener.getClass().getInterfaces();
		if ( arrInterfaces.length > 0 )
		{
			Class clsListenerBase = arrInterfaces[ arrInterfaces.length-1 ];
			for ( int i = 0; i < m_interfaces.length; i++ )
				if ( m_interfaces[i] == clsListenerBase )
				{
					bIgnore = true;
					break;
				}
		}
		if ( !bIgnore )
		{
			Log.e("rc_commons", listener.getClass().getName() + "." + method.getName() + "() exceptioned", e);
		}
	}

	/**
	 * Override the Interface Invocation Handler's invoke() method. We are to take the passed in method,
	 * which should be from the DerivedListener interface, and then call it for all of the listeners.
	 *
	 * @return the result of the last listener call, or null (the default value for a primitive
	 * return type)
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Class<?> clsReturn = method.getReturnType();
		// A one-element array of a primitive type holds its zero value, for example 0 for int and
		// false for boolean. Object and void return types give null.
		Object o = clsReturn.isPrimitive() && clsReturn != void.class ? Array.get(Array.newInstance(clsReturn, 1), 0) : null;

		// Just exit if we have already closed.
		if (isClosed()) return o;

		for (DerivedListener listener : m_vListeners)
		{
			try
			{
				// Each result overwrites the previous one, so the caller gets the last successful
				// listener's result.
				o = method.invoke(listener, args);
			}
			catch ( IllegalAccessException iae )
			{
				Log.e("rc_commons", "cannot access " + listener.getClass().getName() + "." + method.getName(), iae);
			}
			catch (InvocationTargetException ite)
			{
				// An exception thrown by a listener arrives wrapped here and is always logged. No
				// listener exception ever reaches the caller of fire.
				Log.e("rc_commons", "target exceptioned " + listener.getClass().getName() + "." + method.getName(), ite);
			}
			catch ( IllegalArgumentException iae )
			{
				logInvokeException( listener, method, iae );
			}
			catch (Exception e)
			{
				logInvokeException( listener, method, e );
			}

		}

		return o;
	}

	/**
	 * Clear the list of listeners.
	 */
	public void clear()
	{
		// Unlike close, this leaves the manager open for new listeners.
		m_vListeners.clear();
	}

	/**
	 * Close clears the list and sets it to null to help the garbage collector. Once this has
	 * been done you will not be able to add new listeners.
	 */
	@Override
	public void close()
	{
		// Just exit if we have already closed.
		if (isClosed()) return;

		m_vListeners.clear();
		// A null list is the closed flag. After this, add, replace and remove do nothing, the
		// count is 0, and fire returns only default values.
		m_vListeners = null;
	}

	/**
	 * @return boolean true if we are closed otherwise false.
	 */
	@Override
	public boolean isClosed()
	{
		return m_vListeners ==  null;
	}
}
