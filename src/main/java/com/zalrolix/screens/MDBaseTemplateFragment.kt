package com.zalrolix.screens

/** Base of the pages that pick or show a product template. */
abstract class MDBaseTemplateFragment : MDBaseFragment()
