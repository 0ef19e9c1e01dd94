/*
 * Runnable whose action byte picks the work: 0 calls MenuOwnerSupport.onBackPressedFallback on the
 * owner, and any other value invalidates the owner's options menu.
 */
package unnamed;

public final class MenuInvalidateRunnable implements Runnable
{
		public final byte action;
		public final MenuOwner owner;
		
		public MenuInvalidateRunnable(MenuOwner owner, byte action)
		{
				this.action = action;
				this.owner = owner;
		}
		
		@Override
		public final void run() 
		{
				switch (action) 
				{
						case 0:
								MenuOwnerSupport.onBackPressedFallback(owner);
								break;
						default:
								owner.invalidateOptionsMenu();
								break;
				}
		}
}
