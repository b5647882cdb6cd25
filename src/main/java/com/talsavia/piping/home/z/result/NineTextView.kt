/*
 * Meets IResultTextView with a plain text view. setup ignores its colour, fill and type arguments,
 * and getView hands back the view itself.
 */
package com.talsavia.piping.home.z.result

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View

import com.ss.aris.open.results.IResultTextView

class NineTextView : AppCompatTextView, IResultTextView {
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet){



    }


    override fun setup(color: Int, filled: Boolean, type: IResultTextView.Type?) {

    }

    override fun getView(): View {
        return this
    }
}
