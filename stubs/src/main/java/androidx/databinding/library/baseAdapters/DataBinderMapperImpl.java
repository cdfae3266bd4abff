package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

/** Stand-in for the mapper data binding generates for its base adapters (no layouts of its own). */
public class DataBinderMapperImpl extends DataBinderMapper {
}
