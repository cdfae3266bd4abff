/*
 * An enum of three page kinds: root, secondary and sign-in.
 */
package model

enum class PageType { PAGE_ROOT, PAGE_SECONDARY, PAGE_SIGN_IN }
