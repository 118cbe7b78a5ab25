/*
 * A named AppCompatTextView subclass with no behaviour of its own.
 */
package app.velrabex.amazing.statussaver.textstyle

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class RegularStyleTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
