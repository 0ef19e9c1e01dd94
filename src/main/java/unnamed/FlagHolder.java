/*
 * Mutable serializable boolean box; toString prints only the flag, as "true" or "false".
 */
package unnamed;

import java.io.Serializable;

public final class FlagHolder implements Serializable
{
		public boolean enabled;
		public FlagHolder()
	 {
		  super();
	 }

@Override
public final String toString()
{
			return String.valueOf(enabled);
		}
}
