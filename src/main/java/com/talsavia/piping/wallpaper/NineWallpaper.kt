package com.talsavia.piping.wallpaper

import android.content.Context
import android.util.AttributeSet
import android.view.View

//TODO change name: NineView
class NineWallpaper(context: Context, attributeSet: AttributeSet?): View(context, attributeSet)
