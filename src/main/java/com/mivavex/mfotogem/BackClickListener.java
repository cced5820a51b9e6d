/*
 * Click listener that forwards any click to the Support activity's back handling.
 */
package com.mivavex.mfotogem;

import android.view.View;

class BackClickListener implements View.OnClickListener {

  final Support support;

  BackClickListener(Support support) {
    this.support = support;
  }

  @Override
  public void onClick(View v) {
    support.onBackPressed();
  }

}
