package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for data binding's runtime mapper (androidx.databinding:databinding-runtime, which the
 * registry does not serve): the member the generated mappers override.
 */
public abstract class DataBinderMapper {

    /** The mappers of the libraries this module's bindings rest on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
