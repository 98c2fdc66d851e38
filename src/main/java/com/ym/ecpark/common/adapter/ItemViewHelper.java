/*
 * Wraps one item view so binders can find its children by id and set text, images, clicks and
 * visibility in one call. Every lookup goes through findView, which caches each found view by id
 * in a SparseArray so later calls skip findViewById. setText and setImageResource call the view's
 * method through the reflection helper, so they work on any view class with a matching public
 * method, and their failures are printed and swallowed. The id-based setters return the view they
 * found, or null when the id is absent, so calls can be chained safely on missing views.
 */
package com.ym.ecpark.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;

import java.lang.reflect.Method;

import com.ym.ecpark.common.utils.ReflectHelper;

/**
 * 一个RecyclerView.Adapter的ItemView帮助类，
 * 主要是整合一些常用功能到一个方法
 * 用来减少 findViewById,setText,setImageResource..等向码
 */
public class ItemViewHelper {

    private Activity activity = null;
    private View rootView = null;
    /*一个反射引用*/
    private ReflectHelper reflector = null;
    /*一个缓存，避免重复调用findViewById*/
    private SparseArray<View> views;

    /**
     * A null root throws at once; rootView is only set here, so it is never null afterward and
     * getContext always answers from it.
     */
    public ItemViewHelper(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("layout is null ");
        }
        this.rootView = rootView;
        this.initialize();

    }

    private void initialize() {
        this.views = new SparseArray<>();
        // The reflector object also serves as the lock in findView.
        this.reflector = ReflectHelper.getInstance();
    }

    /**
     * 查找View,会先查找当前加载View的Rootview,如果没有,
     * 则查找Activity,如果没有返回null
     *
     * @param id
     * @param <T>
     * @return 返回与id匹配的View, 如果没有则返回null
     */
    public <T extends View> T findView(@IdRes int id) {

        T view = null;
        // Lookups lock on the reflector object, so any helpers holding the same object serialize
        // their lookups.
        synchronized (this.reflector) {
            if (this.views != null) {


                // The cache is checked first, then the root view, then the activity field if it is
                // non-null.
                View viewCached = this.views.get(id);

                if (viewCached == null) {
                    if (this.rootView != null) {

                        viewCached = this.rootView.findViewById(id);
                    }
                    if (this.activity != null) {
                        if (viewCached == null) {
                            viewCached = this.activity.findViewById(id);
                        }

                    }
                    // Only hits are cached, so a missing id is searched again on every call, while
                    // a found view stays cached for the helper's lifetime.
                    if (viewCached != null) {

                        this.views.put(id, viewCached);
                    }

                }
                // The unchecked cast means a wrong T shows up as a ClassCastException at the
                // caller's assignment, not here.
                view = (T) viewCached;
            }
        }
        return view;
    }

    /**
     * 获取创建rootView所使用的Context
     *
     * @return
     */
    public Context getContext() {

        if (this.rootView != null) {
            return this.rootView.getContext();
        } else if (this.activity != null) {
            return this.activity;
        }

        return null;
    }

    /**
     * 设置某一View监听器
     *
     * @param <T>
     * @param view
     * @param onClickListener
     * @return
     */
    public <T extends View> T setClickListener(T view, OnClickListener onClickListener) {
        // A null view is ignored and returned as null, which lets id-based callers pass a failed
        // lookup straight through.
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
        return view;

    }

    /**
     * 设置View的ImageResource属性
     *
     * @param viewId
     * @param resId
     * @return
     */
    public <T extends View> T setImageResource(@IdRes int viewId, @DrawableRes int resId) {

        T view = this.findView(viewId);
        if (view != null) {
            try {

                Class<? extends View> clazz = view.getClass();
                // The method is looked up on the runtime class, so any view with a public
                // setImageResource(int) works; a failed lookup or invocation is printed and the
                // view is returned unchanged.
                Method method = this.reflector.getMethod(clazz, "setImageResource", new Class[]{int.class});
                method.invoke(view, resId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return view;
    }

    /**
     * 设置View的onClickListener
     *
     * @param id
     * @param onClickListener
     */
    public <T extends View> T setClick(@IdRes int id, OnClickListener onClickListener) {

        // If the id is not found the view is null and setClickListener does nothing.
        T view = this.findView(id);
        this.setClickListener(view, onClickListener);
        return view;
    }

    /**
     * 设置目标View 的text属性，会进行异常处理
     *
     * @param viewId
     * @param text
     * @return
     */
    public <T extends View> T setText(@IdRes int viewId, String text) {

        T view = this.findView(viewId);
        if (view != null) {
            try {

                Class<? extends View> clazz = view.getClass();
                // The lookup uses CharSequence as parameter type, so a String argument matches
                // TextView-style setText; a null text is passed through as null.
                Method method = this.reflector.getMethod(clazz, "setText", new Class[]{CharSequence.class});
                method.invoke(view, text);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return view;
    }

    /**
     * 设置目标View的Text属性，同时设置其OnClickListener属性
     *
     * @param viewId
     * @param charSequence
     * @param onClickListener
     */
    public <T extends View> T setTextAndClick(@IdRes int viewId, String charSequence,
                                              OnClickListener onClickListener) {


        // When the id is missing setText returns null, and the listener step is then skipped.
        T view = this.setText(viewId, charSequence);

        this.setClickListener(view, onClickListener);

        return view;
    }

    /**
     * 设置View的显示隐藏属性,只在VISIBLE状态与isVisiable不一致时改变为VISIBLE或GONE
     *
     * @param viewId
     * @param isVisiable true 显示(VISIBLE)，false 隐藏(GONE)
     * @return
     */
    public <T extends View> T setVisible(@IdRes int viewId, boolean isVisiable) {

        // A missing id makes applyVisibility a no-op and returns null.
        T view = this.findView(viewId);
        this.applyVisibility(view, isVisiable);
        return view;
    }

    /**
     * 根据boolean前后值来改变View的VISIBLE与GONE的显示隐藏关系
     *
     * @param view
     * @param isVisiable
     */
    public void applyVisibility(View view, boolean isVisiable) {

        if (view != null) {
            // Hiding uses GONE, also for an INVISIBLE view; the visibility is only written when it
            // changes.
            int target = isVisiable ? View.VISIBLE : View.GONE;
            if (view.getVisibility() != target) {
                view.setVisibility(target);
            }

        }

    }

}
