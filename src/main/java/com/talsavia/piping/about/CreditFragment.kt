/*
 * Plays the credits as an automatic crawl. Touches are swallowed, and after a 500 ms delay a
 * handler scrolls the root ScrollView down 4 pixels every 15 ms, about 267 pixels per second. When
 * the view can no longer move, a PostCreditSceneFragment is added to the host activity and the
 * loop stops.
 */
package com.talsavia.piping.about

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import com.talsavia.piping.utils.Methods
import com.ss.aris.R
import com.ss.common.base.BaseFragment
import com.ss.common.base.BaseTerminalActivity

class CreditFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_credits, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout root must be a ScrollView, because the same view is cast below.
        view!!.findViewById<TextView>(talsavia.indi.piping.R.id.text_app_name)
            .text = "${getString(R.string.app_name)} ${Methods.getVersionName()}"

        val scrollView = view as ScrollView
        // swallow touches so the user cannot scroll manually
        scrollView.setOnTouchListener { _, _ -> true }

        var currentPos = 0
        val handler = Handler()
        val scroller = object : Runnable {
            override fun run() {
                // The destroyed flag halts the loop so it does not keep reposting after the view is
                // gone.
                if (!destroyed) {
                    // currentPos is the requested offset and runs ahead of scrollY once the bottom
                    // clamps it. With a maximum scroll of 1000, the step to 1004 leaves scrollY at
                    // 1000, so the scene is added after 251 steps, about 3.8 seconds. It is added
                    // only once, because reposting happens only in the else branch.
                    currentPos += 4
                    scrollView.scrollTo(0, currentPos)
                    // the scroll position stops following once the bottom is reached
                    if (scrollView.scrollY != currentPos) {
                       (activity as BaseTerminalActivity)
                           .addFragment(PostCreditSceneFragment())
                    } else {
                        handler.postDelayed(this, 15)
                    }
                }

            }
        }

        handler.postDelayed(scroller, 500)
    }
}
