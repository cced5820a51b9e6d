/*
 * Runnable that finishes the IntroTag activity it was given when it runs.
 */
package com.mivavex.mfotogem;

class IntroFinishRunnable implements Runnable {

  final IntroTag introTag;

  IntroFinishRunnable(IntroTag splash) {
    introTag = splash;
  }

  @Override
  public void run() {
    introTag.finish();
  }

}
