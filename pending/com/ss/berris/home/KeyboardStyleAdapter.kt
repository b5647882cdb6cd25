/*
 * Shows each KeyboardStyle as a layout_keyboard_style row whose only bound content is a preview
 * image.
 */
package com.ss.berris.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talsavia.piping.keyboard.KeyboardStyle
import com.ss.aris.R

class KeyboardStyleAdapter(list: MutableList<KeyboardStyle>) : BaseQuickAdapter<KeyboardStyle, BaseViewHolder>(R.layout.layout_keyboard_style, list) {
    override fun convert(helper: BaseViewHolder, item: KeyboardStyle) {
        // previewRes must be a valid drawable resource id.
        helper.setImageResource(R.id.keyboard_preview, item.previewRes)
    }

}
