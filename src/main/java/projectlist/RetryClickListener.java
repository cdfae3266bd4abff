package projectlist;

import android.content.DialogInterface;

import com.alnoro.jallator.info.Price;
import com.alnoro.jallator.workflow.pages.account.PTMyInProgressProjectsFragment;

/** "Try again" after the prices could not be had: asks for them again; the list shows again when they are in. */
public final class RetryClickListener implements DialogInterface.OnClickListener {
    private final PTMyInProgressProjectsFragment fragment;

    public RetryClickListener(PTMyInProgressProjectsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Price.getInstance().fetchPriceTable(true, () -> {
            if (fragment.getActivity() != null) fragment.getActivity().runOnUiThread(fragment::refreshList);
        });
    }
}
