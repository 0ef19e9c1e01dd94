/*
 * Creates AbstractStore instances by kind: 1 gives a MemoryStore, 0 a ScopedStore(true), and any
 * other value calls the requested class's no-argument constructor through reflection.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ComponentFactory implements ObjectFactory
{
		public final byte kind;
		public static ComponentFactory instance;
		
		public ComponentFactory(byte kind)
		{
				this.kind = kind;
		}
		
		@Override
		public AbstractStore create(Class cls)
		{
				switch (kind) 
				{
						case 1:
								return new MemoryStore();
						case 0:
								return new ScopedStore(true);
						default:
								AbstractStore instance = null;
		
								try {
										// A null parameter array selects the no-argument
										// constructor. It is not made accessible, so a private
										// constructor ends in IllegalAccessException.
										Constructor declaredConstructor = cls.getDeclaredConstructor((Class[])null);
										Object newInstance = declaredConstructor.newInstance();
										instance = (AbstractStore) newInstance;
										
								}
								catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
										// If wrapFailure returns, the caller gets null.
										Errors.wrapFailure("Cannot create an instance of ", cls, e);
										return instance;
								}
								catch (InvocationTargetException e) {
										// The InvocationTargetException itself is rethrown
										// unchecked, not its cause.
										throw sneakyThrow(e);
								}
								return instance;
		}
		}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
		{
				throw (T) thrown;
		}
}
