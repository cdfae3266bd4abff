package menus

import android.view.Menu
import android.view.MenuItem
import com.zalrolix.easytiles.ww.R

object MenuUtils {
    /** Adds the "next" action titled [titleRes], with icon [iconRes] unless it is -1. */
    @JvmStatic
    fun CommonMenuCreation(menu: Menu, titleRes: Int, iconRes: Int): MenuItem {
        val item = menu.add(Menu.NONE, R.id.navigate_next, Menu.NONE, titleRes)
        if (iconRes != -1) item.setIcon(iconRes)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return item
    }
}
