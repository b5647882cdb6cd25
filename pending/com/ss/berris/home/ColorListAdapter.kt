/*
 * Shows each ColorOption as a layout_item_color row that serves as a plain color swatch.
 */
package com.ss.berris.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.aris.R
import com.ss.berris.configs.ColorOption

class ColorListAdapter(list: MutableList<ColorOption>) : BaseQuickAdapter<ColorOption, BaseViewHolder>(R.layout.layout_item_color, list) {
    override fun convert(helper: BaseViewHolder, item: ColorOption) {
        // Painting the item view itself fills the entire row with the color.
        helper.itemView.setBackgroundColor(item.color)
    }
}
