// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import net.neevek.android.lib.paginize.anim.PageAnimator;
import net.neevek.android.lib.paginize.annotation.InjectPageAnimator;
import net.neevek.android.lib.paginize.exception.InjectFailedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page stack of one {@link PageActivity}: the pages' views are children of the activity's
 * container, the top one visible.
 *
 * The app calls paginize under two spellings; each member keeps the one that needed fewer
 * changed lines, and the other callers were mended to it:
 * <pre>
 * member                         kept here               mended from
 * ViewWrapper getContext         getContext()            Z()
 * ViewWrapper getView            c0()                    getView(), InnerPage D()
 * onActivityResult               onActivityResult        g0
 * onBackPressed                  h0()                    onBackPressed()
 * onConfigurationChanged         i0(Configuration)       onConfigurationChanged
 * onCover (push starts)          onCover()               k0()
 * onCovered (push ended)         onCovered()             j0()
 * onDestroy                      onDestroy()             l0()
 * onHidden (pop ended)           m0()                    onHidden(), InnerPage g()
 * onHide (pop starts)            n0()                    InnerPage f()
 * onKeyDown                      onKeyDown               o0
 * onKeyUp                        p0                      onKeyUp
 * onMenuPressed                  q0()                    -
 * onPause / onResume             onPause() / onResume()  r0() / t0()
 * onShow (push starts)           onShow()                v0(), InnerPage d()
 * onShown (push ended)           w0()                    onShown(), InnerPage e()
 * onTouchEvent                   x0(MotionEvent)         onTouchEvent
 * onUncover (pop starts)         y0(Object)              -
 * onUncovered (pop ended)        z0(Object)              -
 * Page getPageManager/show/hide  G0() / M0(b) / J0(b)    -
 * PageActivity getPageManager    c()                     -
 * PageManager count/top/pop/push f() / h() / w(n, b) / y(page)
 * InnerPageEventNotifier         c(old) / e(new)         b(old) / a(new)
 * annotation attributes          value / parent          a / b
 * </pre>
 * Order of the calls. Push of B over A: A.onCover, B.onShow, (animation), A.onCovered, B.w0.
 * Pop of B off A: B.n0, A.y0(null), (animation), B.m0, A.z0(null); a popped page that is not
 * pushed again gets onDestroy once the current main-thread message is done. The activity's
 * onPause/onResume/onActivityResult/keys/touch go to the top page; back asks the top page (h0),
 * then pops it, and lets the activity finish when one page is left; pages still on the stack get
 * onDestroy with the activity.
 */
public class PageManager {
    private final PageActivity mActivity;
    private final ViewGroup mContainer;
    private final List<Page> mPages = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, PageAnimator> mAnimators = new HashMap<>();

    PageManager(PageActivity activity, ViewGroup container) {
        mActivity = activity;
        mContainer = container;
    }

    /** getPageCount. */
    public int f() {
        return mPages.size();
    }

    /** getTopPage: null when the stack is empty. */
    public Page h() {
        return mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
    }

    /** pushPage, animated. */
    public void y(Page page) {
        push(page, true);
    }

    /** popPages: takes the top {@code count} pages off the stack (at most all of them). */
    public void w(int count, boolean animated) {
        count = Math.min(count, mPages.size());
        if (count <= 0) {
            return;
        }
        final Page top = mPages.remove(mPages.size() - 1);
        List<Page> between = new ArrayList<>();
        for (int i = 1; i < count; i++) {
            between.add(mPages.remove(mPages.size() - 1));
        }
        final Page below = h();

        top.n0();
        for (Page page : between) {
            page.n0();
            detach(page);
            page.m0();
            destroyLater(page);
        }
        if (below != null) {
            showView(below);
            top.c0().bringToFront();
            below.y0(null);
        }
        int duration = 0;
        PageAnimator animator = animated && below != null ? animatorFor(top) : null;
        if (animator != null) {
            duration = animator.onPopPageAnimation(top.c0(), below.c0());
        }
        Runnable end = () -> {
            detach(top);
            top.m0();
            if (below != null) {
                below.z0(null);
            }
            destroyLater(top);
        };
        finish(end, duration);
    }

    void push(final Page page, boolean animated) {
        final Page old = h();
        if (old == page) {
            return;
        }
        mPages.remove(page);
        mPages.add(page);
        showView(page);

        if (old != null) {
            old.onCover();
        }
        page.onShow();
        int duration = 0;
        PageAnimator animator = animated && old != null ? animatorFor(page) : null;
        if (animator != null) {
            duration = animator.onPushPageAnimation(old.c0(), page.c0());
        }
        Runnable end = () -> {
            if (old != null) {
                if (h() != old) {
                    old.c0().setVisibility(View.GONE);
                }
                old.onCovered();
            }
            page.w0();
        };
        finish(end, duration);
    }

    void remove(Page page, boolean animated) {
        int index = mPages.indexOf(page);
        if (index < 0) {
            return;
        }
        if (index == mPages.size() - 1) {
            w(1, animated);
            return;
        }
        mPages.remove(index);
        page.n0();
        detach(page);
        page.m0();
        destroyLater(page);
    }

    boolean onBackPressed() {
        Page top = h();
        if (top == null) {
            return false;
        }
        if (top.h0()) {
            return true;
        }
        if (mPages.size() > 1) {
            w(1, true);
            return true;
        }
        return false;
    }

    void onPause() {
        Page top = h();
        if (top != null) {
            top.onPause();
        }
    }

    void onResume() {
        Page top = h();
        if (top != null) {
            top.onResume();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Page top = h();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    void onConfigurationChanged(Configuration newConfig) {
        for (Page page : new ArrayList<>(mPages)) {
            page.i0(newConfig);
        }
    }

    void onDestroy() {
        List<Page> pages = new ArrayList<>(mPages);
        mPages.clear();
        for (int i = pages.size() - 1; i >= 0; i--) {
            pages.get(i).onDestroy();
        }
    }

    private void showView(Page page) {
        View view = page.c0();
        if (view == null) {
            throw new InjectFailedException(page.getClass().getName() + " has no @PageLayout");
        }
        if (view.getParent() != mContainer) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mContainer.addView(view);
        }
        view.bringToFront();
        view.setVisibility(View.VISIBLE);
    }

    private void detach(Page page) {
        View view = page.c0();
        if (!mPages.contains(page) && view.getParent() == mContainer) {
            view.clearAnimation();
            mContainer.removeView(view);
        }
    }

    private void destroyLater(final Page page) {
        mHandler.post(() -> {
            if (!mPages.contains(page)) {
                page.onDestroy();
            }
        });
    }

    private void finish(Runnable end, int duration) {
        if (duration > 0) {
            mHandler.postDelayed(end, duration);
        } else {
            end.run();
        }
    }

    /**
     * The page's {@code @InjectPageAnimator} (its class or a superclass), else the activity's;
     * null when neither names one.
     */
    private PageAnimator animatorFor(Page page) {
        InjectPageAnimator inject = findAnimator(page.getClass());
        if (inject == null) {
            inject = findAnimator(mActivity.getClass());
        }
        if (inject == null) {
            return null;
        }
        PageAnimator animator = mAnimators.get(inject.value());
        if (animator == null) {
            try {
                animator = inject.value().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new InjectFailedException(e);
            }
            mAnimators.put(inject.value(), animator);
        }
        return animator;
    }

    private static InjectPageAnimator findAnimator(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            InjectPageAnimator inject = c.getAnnotation(InjectPageAnimator.class);
            if (inject != null) {
                return inject;
            }
        }
        return null;
    }
}
