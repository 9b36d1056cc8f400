/*
 * Shows a key and value side by side. Init reads the styled attributes once, inflates view_info
 * into this layout and styles the two text views. Later calls only change or read the value text,
 * and the valueClickable flag decides who receives touches.
 */
package com.garrodex.invoice_web.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.garrodex.invoice_web.R

import kotlinx.android.synthetic.main.view_info.view.*

/**
 * 信息展示
 * 左侧Key  右侧Value
 */
class InfoTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // The initial false is always replaced in init, where a missing attribute gives true; when
    // false, this layout takes every touch away from its child views.
    private var valueClickable: Boolean = false

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.InfoTextView)
        val keyText = array.getString(R.styleable.InfoTextView_keyText)
        val valueColor = array.getColor(
            R.styleable.InfoTextView_valueColor,
            ContextCompat.getColor(context, R.color.black)
        )
        val valueTextSize =
            array.getDimension(
                R.styleable.InfoTextView_valueTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
            )
        val isMultiLine =
            array.getBoolean(
                R.styleable.InfoTextView_multiLine,
                false
            )
        valueClickable =
            array.getBoolean(
                R.styleable.InfoTextView_valueClickable,
                true
            )
        // Every attribute is read before recycle, because the TypedArray can't be used after it.
        array.recycle()
        // This must come before tv_key and tv_value are used, since those views exist only after
        // inflation.
        LayoutInflater.from(context).inflate(R.layout.view_info, this, true)
        tv_key.text = keyText
        tv_value.setTextColor(valueColor)
        // The unit is pixels because getDimension already returns pixels, and the 14sp default was
        // converted the same way.
        tv_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize)
        if (isMultiLine)
            tv_value.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    }

    fun setValueText(string: String?) {
        setValueText(string, true)
    }

    /**
     * string 信息
     * autoHide true 内容为空时不主动显示View
     * false 始终显示
     */
    fun setValueText(string: String?, autoHide: Boolean) {
        // This only ever shows the view and never hides it: null with autoHide true leaves
        // visibility unchanged, while null with autoHide false shows the row.
        if (!string.isNullOrEmpty() || !autoHide) visibility = View.VISIBLE
        tv_value.setText(string)
    }

    fun getText(): String {
        return tv_value.text.toString()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true takes touches from the child views, so the value field can't be focused
        // or clicked.
        return !valueClickable
    }
}
