/*
 * Pairs a permission name with its status string; either may be null.
 */
package com.zalrolix.gallerylib.facebook.bean

data class Permission(val permission: String?, val status: String?) {
    override fun toString(): String {
        return "Permission(permission=$permission, status=$status)"
    }
}
