/*
 * Passes a decoded frame on to the model's preview only while its session is still current.
 */
package unnamed;

public final class ModelEventForwarder implements Transform
{
		public final int generation;
		public final MainViewModel model;
	
		public ModelEventForwarder(int generation, MainViewModel model)
		{
				this.generation = generation;
				this.model = model;
		}
	
		@Override
		public final Object apply(Object obj)
		{
				final DecodedFrame frame = (DecodedFrame) obj;

				// The generation is fixed at construction; once sessionCounter moves on, say from
				// 3 to 4, frames for session 3 are dropped.
				if (generation == model.sessionCounter) 
				{
						model.previewState.setValue(frame);
				}
				return MultiCallback.UNIT;
		}
}
