package com.zalrolix.gallerylib.widget

import android.content.Context

/** The gallery list of the paging pages; a long press does not start a drag selection on it. */
class ZalroLixRecyclerView2(context: Context) : ZalroLixRecyclerView(context)
