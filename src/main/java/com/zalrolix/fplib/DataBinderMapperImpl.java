/*
 * A data binding mapper whose one dependency is the common library's mapper, so binding lookups go
 * there.
 */
package com.zalrolix.fplib;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<DataBinderMapper>(1);
        arrayList.add(new com.alnoro.wrenda.commonlibrary.DataBinderMapperImpl());
        return arrayList;
    }
}
