package com.zalrolix.screens

/** Base of the product screens' pages that edit a text. */
open class MDBaseEditTextFragment : MDBaseFragment()
