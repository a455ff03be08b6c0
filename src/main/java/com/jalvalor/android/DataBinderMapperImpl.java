/*
 * Data binding mapper that contributes no layouts of its own: its tag-required table and layout-id
 * map are empty, so its layout lookups return 0 or null. It maps binding resource ids to property
 * names and lists two dependency mappers for the data binding framework to consult.
 */
package com.jalvalor.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Created with capacity 0 and never filled, so get returns the default 0 for every id and both
     * getDataBinder overloads return null.
     */
    private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

    private static class BrIds {
        static final SparseArray<String> BR_NAMES;

        static {
            // Id 0 is _all, and ids 1 to 13 are the bindable property names that
            // convertBrIdToString looks up.
            SparseArray<String> sparseArray = new SparseArray<>(14);
            BR_NAMES = sparseArray;
            sparseArray.put(0, "_all");
            BR_NAMES.put(1, "acceptedTerms");
            BR_NAMES.put(2, "bag");
            BR_NAMES.put(3, "bagCheckInState");
            BR_NAMES.put(4, "checkBoxChecked");
            BR_NAMES.put(5, "description");
            BR_NAMES.put(6, "emailAddress");
            BR_NAMES.put(7, "nfcSupported");
            BR_NAMES.put(8, "nfcSupportedByEbt");
            BR_NAMES.put(9, "nfcSupportedByPhone");
            BR_NAMES.put(10, "showNfcInstructionAnimation");
            BR_NAMES.put(11, "showProfile");
            BR_NAMES.put(12, "showStateIndicators");
            BR_NAMES.put(13, "title");
        }
    }

    private static class LayoutIds {
        /**
         * Empty map, so getLayoutId returns 0 for every name.
         */
        static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<>(0);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        ArrayList arrayList = new ArrayList(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.bridavia.ebtframework.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int i) {
        // SparseArray.get returns null for an id that is not in the table, such as 14.
        return BrIds.BR_NAMES.get(i);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int i) {
        // A positive entry would mark a layout that needs a tag. A view without a tag would then
        // hit the exception below.
        int i2 = tagRequiredIds.get(i);
        if (i2 <= 0) {
            return null;
        }
        if (view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String str) {
        Integer num;
        // A null name and an unknown name both map to 0.
        if (str == null || (num = LayoutIds.LAYOUT_IDS.get(str)) == null) {
            return 0;
        }
        return num.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] viewArr, int i) {
        // The array form checks only the first view's tag, and a null or empty array returns null.
        if (viewArr == null || viewArr.length == 0 || tagRequiredIds.get(i) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
