/*
 * Runnable that scrolls down by the container target's scrollOffset, moving the target's
 * scrollView if set or else its parent view; a negative offset leaves both unmoved.
 */
package cn.landania.passguard;

import android.view.View;

final class ScrollDownTask implements Runnable
{
  private ScrollableContainer container;

  ScrollDownTask(ScrollableContainer container)
  {
    this.container = container;
  }

  @Override
  public final void run()
  {
    if (this.container.target.scrollOffset >= 0){
      if(container.target.scrollView != null){
        container.target.scrollView.scrollBy(0, this.container.target.scrollOffset);
      }else {
        ((View) this.container.target.getParent()).scrollBy(0, this.container.target.scrollOffset);
      }
    }
  }
}
