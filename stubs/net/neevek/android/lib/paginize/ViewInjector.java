// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;
import net.neevek.android.lib.paginize.annotation.PageLayout;
import net.neevek.android.lib.paginize.exception.InjectFailedException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a view from the {@link PageLayout} and {@link InsertPageLayout} annotations of a class
 * chain and fills the {@link InjectView} fields of an object from a view. Pages use it when they
 * are built; plain objects (title bar helpers and the like) call {@link #inject} themselves.
 */
public final class ViewInjector {
    private ViewInjector() {
    }

    /**
     * Sets every {@code @InjectView} field declared in {@code clazz} and its superclasses on
     * {@code target} to the view with that id under {@code root} (null when there is none).
     */
    public static void inject(Object target, Class<?> clazz, View root) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            injectDeclared(target, c, root);
        }
    }

    static void injectDeclared(Object target, Class<?> clazz, View root) {
        for (Field field : clazz.getDeclaredFields()) {
            InjectView injectView = field.getAnnotation(InjectView.class);
            if (injectView == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            View view = root.findViewById(injectView.value());
            if (view != null && !field.getType().isInstance(view)) {
                throw new InjectFailedException("View 0x" + Integer.toHexString(injectView.value())
                        + " is a " + view.getClass().getName() + ", not the "
                        + field.getType().getName() + " of " + clazz.getName() + "." + field.getName());
            }
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new InjectFailedException(e);
            }
        }
    }

    /**
     * The classes from {@code clazz} up to (not including) {@code top}, most derived last.
     */
    static List<Class<?>> chain(Class<?> clazz, Class<?> top) {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != top; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        return classes;
    }

    /**
     * Inflates the layout of the most derived {@code @PageLayout} in the chain, inserts the
     * {@code @InsertPageLayout} layouts of the classes below it in order, then injects the views.
     * Returns null when no class of the chain names a layout.
     */
    static View buildView(Object target, Context context, Class<?> top) {
        List<Class<?>> classes = chain(target.getClass(), top);
        int first = -1;
        for (int i = classes.size() - 1; i >= 0; i--) {
            if (classes.get(i).isAnnotationPresent(PageLayout.class)) {
                first = i;
                break;
            }
        }
        if (first < 0) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflated against a FrameLayout so that the root keeps its layout_width/height
        View root = inflater.inflate(classes.get(first).getAnnotation(PageLayout.class).value(),
                new FrameLayout(context), false);
        for (int i = first + 1; i < classes.size(); i++) {
            InsertPageLayout insert = classes.get(i).getAnnotation(InsertPageLayout.class);
            if (insert == null) {
                continue;
            }
            View parent = root.findViewById(insert.parent());
            if (!(parent instanceof ViewGroup)) {
                throw new InjectFailedException("No view group with id 0x" + Integer.toHexString(insert.parent())
                        + " to insert the layout of " + classes.get(i).getName() + " into");
            }
            inflater.inflate(insert.value(), (ViewGroup) parent, true);
        }
        for (Class<?> c : classes) {
            injectDeclared(target, c, root);
        }
        return root;
    }
}
