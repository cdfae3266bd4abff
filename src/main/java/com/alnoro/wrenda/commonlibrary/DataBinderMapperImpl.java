/*
 * Data-binding mapper for this module that maps no layouts of its own. Through collectDependencies
 * it hands the framework the mappers of the base adapters library and one other library, so their
 * bindings can be resolved.
 */
package com.alnoro.wrenda.commonlibrary;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl
        extends DataBinderMapper {
    static {
        new SparseIntArray(0);

    }


    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // The initial capacity matches the two mappers added below.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<DataBinderMapper>(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.chad.library.DataBinderMapperImpl());
        return arrayList;
    }
}
