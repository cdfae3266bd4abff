package com.alnoro.jallator.workflow.pages.help

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnoro.wrenda.commonlibrary.model.LiveChatParams
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrolix.easytiles.ww.R

/**
 * The tiles screens' help sheet: live chat (when the params allow it) and cancel. Live chat opens
 * the common contact screen for the params' screen name.
 */
class HelpBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tiles_help_sheet, container, false)
        val params = arguments?.getParcelable<LiveChatParams>("liveChatParams")
        view.findViewById<TextView>(R.id.live_help).apply {
            visibility = if (params?.showLiveChat == true) View.VISIBLE else View.GONE
            setOnClickListener {
                startActivity(Intent().setClassName(requireContext(), LIVE_CHAT_SCREEN)
                    .putExtra("screen_name", params?.screenName)
                    .putExtra("is_popup_from_livehelp", true))
                dismiss()
            }
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        return view
    }

    companion object {
        private const val LIVE_CHAT_SCREEN = "com.zalrolix.fp.commonbusiness.livechat.FeedbackInitScreenActivity"
    }
}
