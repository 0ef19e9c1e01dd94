/*
 * LinearLayout.LayoutParams subclass that adds no state; each constructor passes its arguments
 * unchanged to the matching superclass constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CustomLinearLayoutParams extends LinearLayout.LayoutParams
{
		public CustomLinearLayoutParams(int width, int height)
		{
				super(width, height);
		}
	
		public CustomLinearLayoutParams(Context context, AttributeSet attrs)
		{
				super(context, attrs);
		}
		
		public CustomLinearLayoutParams(ViewGroup.LayoutParams layoutParams)
		{
				super(layoutParams);
		}

		/**
		 * Unlike the plain LayoutParams overload, this one also copies the source's margins.
		 */
		public CustomLinearLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams)
		{
				super(marginLayoutParams);
		}
}
