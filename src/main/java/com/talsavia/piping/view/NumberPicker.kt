/*
 * A horizontal pager shows one page for each integer from min to max, and the left and right
 * buttons step one page at a time. Each page change reports the number to the listener. A page
 * position maps to its number by adding min, so position 0 shows min. setup must run before
 * setTextColor or setTypeface: both return without storing anything while no adapter is set, and
 * otherwise store the value and rebuild the pages.
 */
package com.talsavia.piping.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ss.aris.R

class NumberPicker(context: Context, attributeSet: AttributeSet): FrameLayout(context, attributeSet){

    private val viewPager: ViewPager
    private val leftButton: View
    private val rightButton: View

    private val leftArrow: Drawable
    private val rightArrow: Drawable

    private var typeface: Typeface? = null
    private var textColor = Color.WHITE

    init {
        leftArrow = context.getResources().getDrawable(R.drawable.ic_arrow_left)
        rightArrow = context.getResources().getDrawable(R.drawable.ic_arrow_right)

        // The layout is inflated without attaching and then added by addView, so the pager and
        // buttons become a child of this FrameLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_number_picker, this, false)
        viewPager = view.findViewById(R.id.viewPager)
        leftButton = view.findViewById(R.id.btn_left)
        rightButton = view.findViewById(R.id.btn_right)

        addView(view)
    }

    fun setup(min: Int, max: Int, current: Int, listener: OnNumberSelectListener){
        val pagerAdapter = object: PagerAdapter(){
            // Page views are cached by position. destroyItem only detaches a view, so each number
            // inflates its TextView at most once per setup call.
            val views = SparseArray<View>()

            // With min 1 and max 10 this gives 10 pages, positions 0 to 9.
            override fun getCount() = max - min + 1

            override fun instantiateItem(group: ViewGroup?, position: Int): Any {
                var view : View? = views.get(position)
                if (view == null){
                    view = LayoutInflater.from(context).inflate(R.layout.layout_number, group, false)
                    views.put(position, view)
                }

                (view as TextView).text = "${min + position}"
                view.setTextColor(textColor)
                if (typeface != null){ view.typeface = typeface }
                group?.addView(view)

                return view
            }

            override fun destroyItem(group: ViewGroup?, position: Int, obj: Any?) {
                val view = views.get(position)
                if (view != null){
                    group?.removeView(view)
                }
            }

            override fun isViewFromObject(view: View, obj: Any?) = view == obj

            // pages are made again on notifyDataSetChanged, so they take a new colour and typeface
            override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE

        }
        viewPager.adapter = pagerAdapter
        // With current 5 and min 1 this selects page 4. It runs before the page listener is added,
        // so the starting value is not reported.
        viewPager.currentItem = current - min

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Position 4 with min 1 reports 5.
                listener.onNumberSelected(min + position)
            }
        })

        leftButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Stops at page 0 so the pager is never sent to a negative position.
                if (viewPager.currentItem > 0){
                    viewPager.setCurrentItem(viewPager.currentItem - 1, true)
                }
            }
        })

        rightButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Stops at the last page, count - 1, which shows max.
                if (viewPager.currentItem < pagerAdapter.count - 1){
                    viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                }
            }
        })
    }

    fun setTextColor(color: Int) {
        // With no adapter the colour is dropped, not saved for a later setup.
        if (viewPager.adapter != null){
            textColor = color
            viewPager.adapter!!.notifyDataSetChanged()

            // MULTIPLY tints the arrow drawables with the text colour, and they are then set as
            // the button backgrounds.
            leftArrow.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY)
            rightArrow.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY)
            leftButton.setBackgroundDrawable(leftArrow)
            rightButton.setBackgroundDrawable(rightArrow)
        }
    }

    fun setTypeface(typeface: Typeface) {
        if (viewPager.adapter != null){
            this.typeface = typeface
            viewPager.adapter!!.notifyDataSetChanged()
        }
    }

    interface OnNumberSelectListener{
        fun onNumberSelected(value: Int)
    }

}
