package com.zalrolix.screens

import com.alnoro.wrenda.commonlibrary.base.BaseFragment

/** Base of the product screens' pages. */
open class MDBaseFragment : BaseFragment()
