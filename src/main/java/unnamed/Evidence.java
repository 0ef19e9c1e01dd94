/*
 * Immutable result of an APK check whose equality and hash both cover all four fields, so equal
 * objects hash alike.
 */
package unnamed;

public final class Evidence
{
		public final boolean validApk;
		public final boolean sdkCompatible;
		public final String sha256;
		public final String detail;
		
		public Evidence(boolean validApk,boolean sdkCompatible,String sha256,String detail)
		{
				this.validApk = validApk;
				this.sdkCompatible = sdkCompatible;
				this.sha256 = sha256;
				this.detail = detail;
		}
		
	 @Override
	 public final boolean equals(Object other)
		{
				// sha256 and detail are compared with equals, so both are expected to be non-null.
				return this == other || other instanceof Evidence 
							 && validApk == ((Evidence) other).validApk 
					     && sdkCompatible == ((Evidence) other).sdkCompatible 
							 && sha256.equals(((Evidence) other).sha256) 
							 && detail.equals(((Evidence) other).detail);
		}
		
		@Override
		public final int hashCode()
		{
				// Each boolean hashes to 1231 or 1237, and the 31 multipliers mix the fields in a
				// fixed order before sha256 and detail are added.
				final int hash = (Boolean.hashCode(validApk) * 31 + Boolean.hashCode(sdkCompatible)) * 31;
				return detail.hashCode() + HashCombiner.hashCombineString(sha256, hash, 31);
		}

	 @Override
	 public final String toString()
		{
				return "Evidence(validApk=" + validApk + ", sdkCompatible=" + sdkCompatible + ", sha256=" + sha256 + ", detail=" + detail + ')';
		}
}
