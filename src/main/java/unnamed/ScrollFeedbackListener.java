/*
 * Listener for scroll progress and scroll-limit events, each given a delta, an orientation and the
 * accumulated scroll.
 */
package unnamed;

public interface ScrollFeedbackListener
{		
		abstract void onScrollProgress(int scrollDelta, int orientation,int accumulatedScroll, int remainingScroll);
	
		abstract void onScrollLimit(int scrollDelta, int orientation,int accumulatedScroll,boolean axis);	
}
