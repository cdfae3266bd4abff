package com.zalrolix.calendar.workflow.pages.changelayout

import com.zalrolix.calendar.mode.CALPage

/** The frame a cover thumbnail is drawn in: the layout's frame art when showFrame is set. */
class CoverFrame(@JvmField val showFrame: Boolean, @JvmField val page: CALPage)
