package model;

import android.os.Bundle;

/** One page of a pager: the fragment class, its arguments and its tab title. */
public final class PageInfo {
    public final Bundle args;
    public final Class<?> clazz;
    public final String title;

    public PageInfo(Bundle args, Class<?> clazz, String title) {
        this.args = args;
        this.clazz = clazz;
        this.title = title;
    }
}
