/*
 * Declares a Runnable whose run method does nothing when called.
 */
package com.renrotor.nowconferlite.utils;

final class NoOpRunnable46
  implements Runnable
{
  @Override
  public void run() {}
}
