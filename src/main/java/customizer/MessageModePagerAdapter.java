package customizer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalrolix.screens.mydeals.upsell.product.custommessage.BlankFragment;
import com.zalrolix.screens.mydeals.upsell.product.custommessage.CustomizerMenuView;

/** The pages behind a strip of the message menu, one per tab: the message modes (Write My Own, Suggest for Me); only their titles are shown. */
public class MessageModePagerAdapter extends FragmentPagerAdapter {
    public MessageModePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return new BlankFragment();
    }

    @Override
    public int getCount() {
        return CustomizerMenuView.MESSAGE_MODE_NAMES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CustomizerMenuView.MESSAGE_MODE_NAMES[position];
    }
}
