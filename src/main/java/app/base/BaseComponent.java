/*
 * Abstract base giving each component an app context, a local broadcast helper, a handler on the
 * main looper and a handler on its own worker thread; subclasses do their setup in init.
 */
package app.base;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.common.broadcast.local.LocalBroadcast;


public abstract class BaseComponent {
    protected Context context = null;
  
  private LocalBroadcast mBroadcase = null;
  
  public HandlerThread handlerThread =null;
  public Handler workHandler =null;
  public Handler mHandler = null;
  public BaseComponent(Context appContext) {
    mBroadcase = new LocalBroadcast(appContext);
    this.context = appContext;

    mHandler = new Handler(appContext.getMainLooper());
    
    // Each construction starts a new thread named CoreThread; start() must come before getLooper()
    // is used to build workHandler.
    handlerThread= new HandlerThread("CoreThread");
    handlerThread.start();
    workHandler =  new Handler(handlerThread.getLooper());

  }
  public LocalBroadcast getBroadcast() {
    return mBroadcase;
  }
  
  public Context getContext() {
    return context;
  }
  
  public abstract void init();
}
