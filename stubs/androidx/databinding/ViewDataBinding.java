// Stand-in for androidx.databinding.ViewDataBinding of the databinding runtime (AGP's dataBinding; the AAR is
// not served by the registry). Plain code with only the members the project's bindings call: it maps a
// layout's views into binding slots (root, "binding_N" tagged views, views with ids, included layouts whose
// root carries the tag "layout/<name>_0"), holds the contained bindings, the lifecycle owner and the dirty
// state, and runs executeBindings on request (at once on the main thread, else posted to it).
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {

    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final String LAYOUT_TAG_PREFIX = "layout/";
    /**
     * Bindings are found through this WeakHashMap keyed by view, where the library stores the
     * binding as a keyed tag on the view itself.
     */
    private static final WeakHashMap<View, ViewDataBinding> ROOT_BINDINGS = new WeakHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Included layouts of one binding: for the slot of a parent view, the layouts included under it. */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    protected final Object mBindingComponent;
    private final View mRoot;
    private final List<ViewDataBinding> mContainedBindings = new ArrayList<>();
    private LifecycleOwner mLifecycleOwner;
    private boolean mPendingRebind;
    private final Runnable mRebindRunnable = () -> {
        synchronized (this) {
            mPendingRebind = false;
        }
        executePendingBindings();
    };

    /**
     * localFieldCount is ignored and no field observers are made, so nothing here calls
     * onFieldChange; the library keeps one observer slot per local field and throws when built on
     * a thread without a Looper.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    @NonNull
    public View getRoot() {
        return mRoot;
    }

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    /**
     * Only stored; the library also observes the owner and holds rebinds back until it is started.
     */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, @Nullable Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public void executePendingBindings() {
        // Runs executeBindings every time, with no hasPendingBindings check and no hand-off to a
        // containing binding, unlike the library.
        executeBindings();
    }

    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // On the main thread the rebind runs at once; the library posts it to the next frame
        // through Choreographer there too.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mRebindRunnable.run();
        } else {
            MAIN.post(mRebindRunnable);
        }
    }

    /** Tells the bindings that contain this one that a variable changed. */
    public void notifyPropertyChanged(int fieldId) {
    }

    protected void setContainedBinding(ViewDataBinding binding) {
        if (binding != null) {
            // Only listed; the library instead links the contained binding back to this one, so
            // that its rebind requests go to the container.
            mContainedBindings.add(binding);
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other != null) {
            other.executePendingBindings();
        }
    }

    protected void setRootTag(View view) {
        ROOT_BINDINGS.put(view, this);
    }

    protected void setRootTag(View[] views) {
        for (View view : views) {
            ROOT_BINDINGS.put(view, this);
        }
    }

    static ViewDataBinding getBinding(View view) {
        return view == null ? null : ROOT_BINDINGS.get(view);
    }

    public static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    public static long safeUnbox(Long boxed) {
        return boxed == null ? 0L : boxed;
    }

    protected static <T extends ViewDataBinding> T inflateInternal(@NonNull LayoutInflater inflater, int layoutId,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(view, layoutId, (DataBindingComponent) bindingComponent);
    }

    /**
     * Fills the binding slots of the layout under root: slot 0 the root, tagged views ("binding_N") their
     * slot, views with an id of viewsWithIds theirs, and each included layout (found by its root's
     * "layout/<name>_0" tag) the binding of that layout.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapViews(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapViews(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (!isRoot) {
            Object tag = view.getTag();
            if (tag instanceof String) {
                String tagText = (String) tag;
                if (tagText.startsWith(LAYOUT_TAG_PREFIX) && includes != null) {
                    if (bindInclude(bindingComponent, view, tagText, bindings, includes)) {
                        return;
                    }
                } else if (tagText.startsWith(BINDING_TAG_PREFIX)) {
                    int index = parseIndex(tagText.substring(BINDING_TAG_PREFIX.length()));
                    if (index >= 0 && index < bindings.length && bindings[index] == null) {
                        bindings[index] = view;
                    }
                }
            }
            int id = view.getId();
            if (viewsWithIds != null && id != View.NO_ID) {
                int index = viewsWithIds.get(id, -1);
                if (index >= 0 && bindings[index] == null) {
                    bindings[index] = view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapViews(bindingComponent, group.getChildAt(i), bindings, includes, viewsWithIds, false);
            }
        }
    }

    private static boolean bindInclude(DataBindingComponent bindingComponent, View view, String tag,
            Object[] bindings, IncludedLayouts includes) {
        int end = tag.lastIndexOf('_');
        String name = tag.substring(LAYOUT_TAG_PREFIX.length(), end > 0 ? end : tag.length());
        for (int parent = 0; parent < includes.layouts.length; parent++) {
            String[] names = includes.layouts[parent];
            if (names == null) {
                continue;
            }
            for (int i = 0; i < names.length; i++) {
                int index = includes.indexes[parent][i];
                if (names[i].equals(name) && bindings[index] == null) {
                    bindings[index] = DataBindingUtil.bind(view, includes.layoutIds[parent][i], bindingComponent);
                    return true;
                }
            }
        }
        return false;
    }

    private static int parseIndex(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
