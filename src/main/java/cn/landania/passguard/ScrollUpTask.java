/*
 * Runnable that undoes ScrollDownTask by scrolling the target's scrollView, or its parent when
 * none is set, up by scrollOffset, with no check on the offset's sign.
 */
package cn.landania.passguard;

import android.view.View;

final class ScrollUpTask implements Runnable
{
  private ScrollableContainer container;

  ScrollUpTask(ScrollableContainer container)
  {
    this.container = container;
  }

  @Override
  public final void run()
  {
    if(container.target.scrollView != null){
      container.target.scrollView.scrollBy(0, -this.container.target.scrollOffset);
    }else {
      ((View) this.container.target.getParent()).scrollBy(0, -this.container.target.scrollOffset);
    }

  }
}
