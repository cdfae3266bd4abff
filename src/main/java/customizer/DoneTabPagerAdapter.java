package customizer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalrolix.screens.mydeals.upsell.product.custommessage.BlankFragment;
import com.zalrolix.screens.mydeals.upsell.product.custommessage.CustomizerMenuView;

/** The pages behind a strip of the message menu, one per tab: the done strip's buttons (Clear ... Done); only their titles are shown. */
public class DoneTabPagerAdapter extends FragmentPagerAdapter {
    public DoneTabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return new BlankFragment();
    }

    @Override
    public int getCount() {
        return CustomizerMenuView.DONE_BUTTON_LABELS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CustomizerMenuView.DONE_BUTTON_LABELS[position];
    }
}
