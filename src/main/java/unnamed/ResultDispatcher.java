/*
 * Delivers a StatusResult in one of two ways chosen by kind. Kind 0 hands it to an AnimatorHolder
 * target. Any other kind treats the target as a key into PendingCallbacks.PENDING and notifies
 * each callback queued under that key.
 */
package unnamed;

import java.util.ArrayList;

public final class ResultDispatcher implements ResultCallback 
{
		public final byte kind;
		public final Object target;
	
		public ResultDispatcher(Object target, byte kind)
		{
				this.kind = kind;
				this.target = target;
		}
		
		@Override
		public final void accept(Object result)
		{
				StatusResult statusResult;
				switch (kind) 
				{
						case 0:
								statusResult = (StatusResult) result;
								if (statusResult == null)
								{
										// A null result is replaced by a StatusResult with code
										// -3, so deliver always gets a value.
										statusResult = new StatusResult(-3);
								}
								((AnimatorHolder) target).deliver(statusResult);
								return;
						default: 
								statusResult = (StatusResult) result;
								final ArrayList<ResultCallback> callbacks;
								synchronized (PendingCallbacks.LOCK) 
								{
										callbacks = (ArrayList<ResultCallback>) PendingCallbacks.PENDING.get((String) target);
										if (callbacks == null) 
										{
												return;
										}
										// The list is taken and removed under the lock, so a
										// second delivery for the same key finds nothing; the
										// callbacks then run outside the lock.
										PendingCallbacks.PENDING.remove((String) target);
								}
								for (int i = 0; i < callbacks.size(); i++) 
								{
										callbacks.get(i).accept(statusResult);
								}
								return;
				}
		}
}
