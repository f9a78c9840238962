/*
 * Card view that inflates its own layout and fills an icon, title and value from attributes given
 * in XML; both constructors require an AttributeSet and pass it to init.
 */
package no.lanvalia.android.ui.shared.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import no.lanvalia.android.R

/**
 *
 * Custom View which represents information about event
 */
class EventDetailsInfoCard: FrameLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet){
        val array = context.obtainStyledAttributes(attrs, R.styleable.EventDetailsInfoCard)
        val icon = array.getDrawable(R.styleable.EventDetailsInfoCard_android_icon)
        val title = array.getString(R.styleable.EventDetailsInfoCard_title)
        val value = array.getString(R.styleable.EventDetailsInfoCard_value)
        // Inflated with this FrameLayout as parent, so the child views exist before the
        // findViewById calls below; a missing attribute leaves that child with null content.
        LayoutInflater.from(context).inflate(R.layout.com_event_details_info_card, this)
        findViewById<ImageView>(R.id.ivIcon).setImageDrawable(icon)
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvValue).text = value
        // Recycled only after all three reads, since the TypedArray cannot be used afterwards.
        array.recycle()
    }
}
