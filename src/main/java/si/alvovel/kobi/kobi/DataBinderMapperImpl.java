/*
 * A data-binding mapper whose layout map is empty, so neither getDataBinder overload ever produces
 * a binding: each returns null. collectDependencies returns two other mappers, built fresh on each
 * call.
 */
package si.alvovel.kobi.kobi;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Empty, and SparseIntArray.get returns 0 for a missing key, so localizedLayoutId is 0 and the
     * "> 0" branches below are not taken.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 2 matches the two mappers added.
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new carbon.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null)
                throw new RuntimeException("view must have a tag");
            return null;
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before the map is read, so views[0] below is never
        // out of bounds.
        if (views == null || views.length == 0)
            return null;
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = views[0].getTag();
            if (tag == null)
                throw new RuntimeException("view must have a tag");
            return null;
        }
        return null;
    }
}
