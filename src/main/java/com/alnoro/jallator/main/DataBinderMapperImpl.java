/*
 * Supplies the data-binding framework with the six binder mappers of the libraries this module
 * depends on, so that their generated bindings can be resolved alongside this module's own.
 */
package com.alnoro.jallator.main;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    static {
        new SparseIntArray(0);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // The capacity of 6 matches the six mappers added below, so the list never grows.
        ArrayList<DataBinderMapper> ret = new ArrayList<>(6);
        ret.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        ret.add(new com.chad.library.DataBinderMapperImpl());
        ret.add(new com.alnoro.wrenda.commonlibrary.DataBinderMapperImpl());
        ret.add(new com.zalrolix.calendar.DataBinderMapperImpl());
        ret.add(new com.zalrolix.fplib.DataBinderMapperImpl());
        ret.add(new com.zalrolix.mydeaslib.DataBinderMapperImpl());
        return ret;
    }
}
