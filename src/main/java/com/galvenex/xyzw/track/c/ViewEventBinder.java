/*
 * Attaches tracking to existing listeners in an activity's view hierarchy without changing what
 * they do. hookActivity walks the tree from the decor view. Each AdapterView gets its click and
 * selection listeners wrapped so events reach the TrackItemCallback, each RecyclerView gets one
 * shared touch listener that reports taps, and the walk does not descend into either kind of
 * container. hookView walks any subtree and wraps click listeners and, for views with none,
 * radio-group and compound-button check listeners, all read through reflection. unhookAll undoes
 * the RecyclerView part only.
 */
package com.galvenex.xyzw.track.c;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.track.listener.AdapterItemClickWrapper;
import com.galvenex.xyzw.track.listener.AdapterItemSelectWrapper;
import com.galvenex.xyzw.track.listener.CompoundButtonCheckWrapper;
import com.galvenex.xyzw.track.listener.OnRecyclerViewItemClickListener;
import com.galvenex.xyzw.track.listener.RadioGroupCheckWrapper;
import com.galvenex.xyzw.track.listener.ViewClickWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewEventBinder {
    /**
     * Used only to build the RecyclerView gesture listener.
     */
    private final Context context;
    private AdapterItemSelectWrapper itemSelectWrapper;
    private AdapterItemClickWrapper itemClickWrapper;
    /**
     * One instance is shared by every RecyclerView hooked since the last unhookAll, so removal
     * must use this same reference.
     */
    private OnRecyclerViewItemClickListener recyclerClickListener;
    /**
     * Remembers the RecyclerViews hooked so unhookAll can detach the touch listener from each; it
     * is emptied on every unhook.
     */
    private final List<RecyclerView> recyclerViews = new ArrayList<>();
    private final ActivityLifecycleTracker.TrackItemCallback callback;


    ViewEventBinder(Context context, ActivityLifecycleTracker.TrackItemCallback trackItemCallback) {
        this.context = context;
        this.callback = trackItemCallback;

    }

    /*
     * 通过反射读取 CompoundButton 的 OnCheckedChangeListener
     */
    private static CompoundButton.OnCheckedChangeListener getCompoundButtonListener(View view) {
        // Reads CompoundButton's private mOnCheckedChangeListener field because the platform has
        // no getter for it. Any reflection failure is printed and yields null, which the caller
        // treats as no listener.
        Class<?> clazz;
        try {
            clazz = Class.forName("android.widget.CompoundButton");
            Field field;
            field = clazz.getDeclaredField("mOnCheckedChangeListener");
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            return (CompoundButton.OnCheckedChangeListener) field.get(view);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads RadioGroup's private listener field the same way, returning null on failure so the
     * group is left unwrapped.
     */
    private static RadioGroup.OnCheckedChangeListener getRadioGroupListener(View view) {
        Class<?> clazz;
        try {
            clazz = Class.forName("android.widget.RadioGroup");
            Field field;
            field = clazz.getDeclaredField("mOnCheckedChangeListener");
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            return (RadioGroup.OnCheckedChangeListener) field.get(view);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A listener is replaced only if it is present and not already a wrapper, so hooking on every
     * resume does not stack wrappers, and views without a listener stay untouched. Each wrapper
     * calls the app's listener first, then the callback if one was given.
     */
    private void hookAdapterView(ViewGroup idHolder) {
        AdapterView adapterView = (AdapterView) idHolder;
        AdapterView.OnItemClickListener onItemClickListener = adapterView.getOnItemClickListener();
        if (onItemClickListener != null && !(onItemClickListener instanceof AdapterItemClickWrapper)) {
            adapterView.setOnItemClickListener(itemClickWrapper = new AdapterItemClickWrapper(onItemClickListener, new AdapterItemClickWrapper.ItemClickCallback() {
                @Override
                public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                    if (callback != null) {
                        callback.onItemClick(parent, view, position, id);
                    }
                }
            }));
        }
        AdapterView.OnItemSelectedListener onItemSelectedListener = adapterView.getOnItemSelectedListener();
        if (onItemSelectedListener != null && !(onItemSelectedListener instanceof AdapterItemSelectWrapper)) {
            adapterView.setOnItemSelectedListener(itemSelectWrapper = new AdapterItemSelectWrapper(onItemSelectedListener, new AdapterItemSelectWrapper.ItemSelectCallback() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (callback != null) {
                        callback.onItemSelected(parent, view, position, id);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (callback != null) {
                        callback.onNothingSelected(parent);
                    }
                }
            }));
        }
    }

    /**
     * Adds the shared touch listener, creating it on first use after each unhookAll. Example: two
     * RecyclerViews hooked in one resume both get the same listener instance, and recyclerViews
     * holds both, so both are detached on pause.
     */
    private void hookRecyclerView(ViewGroup idHolder) {
        RecyclerView recyclerView = (RecyclerView) idHolder;
        recyclerViews.add(recyclerView);
        if (recyclerClickListener == null) {
            recyclerClickListener = new OnRecyclerViewItemClickListener(context, new OnRecyclerViewItemClickListener.RecyclerItemClickCallback() {
                @Override
                public void onRecyclerItemClick(RecyclerView parent, View view, int position) {
                    if (callback != null) {
                        callback.onRecyclerItemClick(parent, view, position);
                    }
                }
            });
        }
        recyclerView.addOnItemTouchListener(recyclerClickListener);
    }

    /**
     * Returns whether the walk should descend: false for AdapterView and RecyclerView, whose item
     * events are covered by their own hooks, and true for any other group.
     */
    private boolean hookViewGroup(ViewGroup idHolder) {
        if (idHolder instanceof AdapterView) {
            hookAdapterView(idHolder);
            // AdapterView 不继续遍历子 view
            return false;
        } else if (idHolder instanceof RecyclerView) {
            // 是 RecyclerView 单独处理
            hookRecyclerView(idHolder);
            return false;
        }
        return true;
    }

    /**
     * Depth-first walk that hooks only AdapterView and RecyclerView containers; plain views and
     * their click listeners are not touched here.
     */
    private void hookViewTree(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            boolean children = hookViewGroup(viewGroup);
            if (children) {
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    hookViewTree(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * A click listener takes precedence. When a view has an unwrapped one, it is wrapped and its
     * check listener is left alone; only otherwise is a RadioGroup or CompoundButton check
     * listener wrapped. Children are visited recursively except inside AdapterView and
     * RecyclerView, and an exception at a view is printed and skips that view's children.
     */
    protected void hookView(Context context, View view) {
        if (context == null || view == null) {
            return;
        }

        try {
            View.OnClickListener listener = getOnClickListener(view);
            if (listener != null && !(listener instanceof ViewClickWrapper)) {
                view.setOnClickListener(new ViewClickWrapper(listener));
            } else {

                if (view instanceof RadioGroup) {
                    RadioGroup.OnCheckedChangeListener l = getRadioGroupListener(view);
                    if (l != null && !(l instanceof RadioGroupCheckWrapper)) {
                        ((RadioGroup) view).setOnCheckedChangeListener(new RadioGroupCheckWrapper(l));
                    }
                } else if (view instanceof CompoundButton) {
                    CompoundButton.OnCheckedChangeListener l = getCompoundButtonListener(view);
                    if (l != null && !(l instanceof CompoundButtonCheckWrapper)) {
                        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButtonCheckWrapper(l));
                    }
                }
            }


            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup instanceof AdapterView || viewGroup instanceof RecyclerView) {
                    // 不遍历子view
                } else {
                    int count = viewGroup.getChildCount();
                    for (int i = 0; i < count; i++) {
                        hookView(context, viewGroup.getChildAt(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the shared touch listener from every RecyclerView hooked since the last call, then
     * drops all references so the next hookActivity creates a fresh listener.
     */
    void unhookAll() {
        for (RecyclerView recyclerView : recyclerViews) {
            if (recyclerView != null && recyclerClickListener != null) {
                recyclerView.removeOnItemTouchListener(recyclerClickListener);
            }
        }
        recyclerViews.clear();
        recyclerClickListener = null;
        itemClickWrapper = null;
        itemSelectWrapper = null;
    }

    // 通过反射从 View 的 ListenerInfo 读取 OnClickListener
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    protected View.OnClickListener getOnClickListener(View view) {
        // hasOnClickListeners skips the reflection when no listener is set. Otherwise the method
        // calls the private getListenerInfo method and reads mOnClickListener from the result; any
        // reflection failure is printed and returns null, so the view is treated as having no
        // listener.
        Class<?> clazz;
        if (view.hasOnClickListeners()) {
            try {
                clazz = Class.forName("android.view.View");
                Method method = clazz.getDeclaredMethod("getListenerInfo");
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                Object listenerInfo = method.invoke(view);
                Class<?> listenerInfoClz = Class.forName("android.view.View$ListenerInfo");
                Field field = listenerInfoClz.getDeclaredField("mOnClickListener");
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return (View.OnClickListener) field.get(listenerInfo);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * useDecorView selects the window's decor view; otherwise the android.R.id.content frame that
     * holds the activity's own layout.
     */
    protected ViewGroup getRootView(Activity activity, boolean useDecorView) {
        ViewGroup viewGroup;
        if (useDecorView) {
            viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            viewGroup = activity.findViewById(android.R.id.content);
        }
        return viewGroup;
    }

    /**
     * The walk always starts from the decor view, so the whole window is walked and not just the
     * content layout. Errors are printed and swallowed so the lifecycle callback keeps running.
     */
    void hookActivity(Activity activity) {
        try {
            ViewGroup decorView = getRootView(activity, true);
            if (activity == null || decorView == null) {
                return;
            }
            hookViewTree(decorView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
