package com.chad.library;

import androidx.databinding.DataBinderMapper;

/**
 * Stand-in for the mapper data binding generates for BaseRecyclerViewAdapterHelper (its AAR ships
 * none; it has no bound layouts of its own).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
