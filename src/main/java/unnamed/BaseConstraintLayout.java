/*
 * Abstract ConstraintLayout that also implements ConstraintHost; subclasses are built with a null
 * Context passed to the superclass.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseConstraintLayout extends ConstraintLayout implements ConstraintHost
{
	public static final int DEFAULT_VALUE;

    static 
    {
	      DEFAULT_VALUE = 0;
    }
	
	protected BaseConstraintLayout() 
	{
        super(null);
  }
}
