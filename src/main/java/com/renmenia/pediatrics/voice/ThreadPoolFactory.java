/*
 * Eagerly created singleton wrapping a cached thread pool that runs submitted tasks on reused or
 * new threads; showdown calls shutdownNow, which interrupts running tasks and drops queued ones,
 * and after that execute is rejected.
 */
package com.renmenia.pediatrics.voice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory 
{
	private ExecutorService threadPool=null;
	
	 private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();
	    
	    public static ThreadPoolFactory getInstance()
	    {
	        return ourInstance;
	    }
	    
	    private ThreadPoolFactory() 
	    {
	        threadPool=Executors.newCachedThreadPool();
	    }
	    
	    public void execute(Runnable run)
	    {
	    	threadPool.execute(run);
	    }
	    
	    public void showdown()
	    {
	    	for(Runnable run:threadPool.shutdownNow())
	    	{
	    		
	    	}
	    }
	
}
