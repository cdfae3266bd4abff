package templatemodel

/** Where a preview's view settings come from: the template alone, or the user's design. */
enum class ParamsSource { TEMPLATE, ITEM }
